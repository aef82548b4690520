/*
 * Robolectric tests of the reader. They check the decrypted text in the chosen font and size, the
 * keep-screen-on setting, the stored favorite toggle, search highlighting, and decrypt on both
 * plain and coded text.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book4inapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private static ShowContent read(int id) {
        return Screens.open(ShowContent.class, new Intent(Screens.app(), ShowContent.class).putExtra("id", id));
    }

    @Test
    public void showsTheDecryptedTextInTheChosenFontAndSize() {
        // Font 2 selects fonts/sahel.ttf from the reader's font list; size 20 is in sp.
        Settings_Activity.setFont(2, Screens.app());
        Settings_Activity.setSize(20, Screens.app());
        ShowContent reader = read(5);
        TextView content = reader.findViewById(R.id.content);
        assertEquals("گفتار دوم: باران", ((TextView) reader.findViewById(R.id.screentitle)).getText().toString());
        assertEquals("باران بر باغ بارید و گل‌ها شاد شدند. باران پاییز آرام و خنک است.", content.getText().toString());
        assertEquals("fonts/sahel.ttf", shadowOf(content.getTypeface()).getFontDescription().getFamilyName());
        // The expected size is 20 sp converted to pixels with the test display's metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, reader.getResources().getDisplayMetrics());
        assertEquals(px, content.getTextSize(), 0.01);
        // The keep-on setting is left at its default here, and the flag is set.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void screenIsNotKeptOnWhenTheSettingIsOff() {
        // With the setting off, the flag bit stays 0.
        Settings_Activity.setKeepOn(false, Screens.app());
        assertEquals(0, read(2).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void favoriteToggleIsStoredAndShown() {
        ShowContent reader = read(4);
        ImageView fav = reader.findViewById(R.id.fav);
        assertEquals(R.drawable.fav_off, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        // A fresh helper reads the stored state, not the screen's.
        assertTrue(new DatabaseHelper(Screens.app()).isFavorite(4));
        assertEquals(R.drawable.fav_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertFalse(new DatabaseHelper(Screens.app()).isFavorite(4));
    }

    @Test
    public void searchedTextIsHighlightedEverywhere() {
        // The query occurs three times in item 4's text, first at offset 0.
        Intent intent = new Intent(Screens.app(), ShowContent.class).putExtra("id", 4).putExtra("search_in_text", "درخت");
        ShowContent reader = Screens.open(ShowContent.class, intent);
        Spanned text = (Spanned) ((TextView) reader.findViewById(R.id.content)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(3, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
    }

    @Test
    public void decryptKeepsPlainTextAndOpensCodedText() {
        assertEquals("متن ساده", ShowContent.decrypt("متن ساده", Screens.app()));
        // Item 8 is stored coded in the sample data; decrypt turns it back into readable text.
        String coded = new DatabaseHelper(Screens.app()).getBook(8).getContent();
        assertTrue(coded.startsWith("code=="));
        assertTrue(ShowContent.decrypt(coded, Screens.app()).startsWith("دریا آبی و بزرگ است."));
    }
}
