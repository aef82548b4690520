/*
 * Robolectric tests of the search screen: each one types a query into Search_all, chooses the
 * title or text tab, presses done and reads the result list. They cover result titles and order,
 * highlighting, per-word hit counts, rejected input and the intent a tapped result sends.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book4inapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static RecyclerView search(Search_all screen, boolean inText, String query) {
        if (inText) screen.findViewById(R.id.left_l).performClick();
        ((EditText) screen.findViewById(R.id.inputSearch)).setText(query);
        screen.findViewById(R.id.done).performClick();
        // Advances the clock 10 ms so any work the search posted with up to that delay has run
        // before the list is read.
        Screens.idleFor(10);
        return screen.findViewById(R.id.recylerview);
    }

    @Test
    public void titleTabFindsTitlesAndHighlightsTheQuery() {
        RecyclerView results = search(Screens.open(Search_all.class), false, "درس");
        assertEquals(Arrays.asList("درس یکم: کتاب", "درس دوم: باغ", "درس سوم: راه", "درس چهارم: دریا", "درس پنجم: بازگشت"), Screens.titles(results));
        Spanned title = (Spanned) ((TextView) Screens.row(results, 0).findViewById(R.id.Title_of_lv_items)).getText();
        BackgroundColorSpan span = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        // The query has 3 letters and every expected title starts with it, so the highlight on the
        // first title covers characters 0 to 3.
        assertEquals(0, title.getSpanStart(span));
        assertEquals(3, title.getSpanEnd(span));
    }

    @Test
    public void textTabSearchesPlainAndCodedTextWithCounts() {
        RecyclerView results = search(Screens.open(Search_all.class), true, "باران");
        assertEquals(Arrays.asList("گفتار دوم: باران"), Screens.titles(results));
        // The one hit holds the word twice; a one-word query reports its count in
        // search_res_exact.
        assertEquals("2 بار \"باران\" یافت شد", ((TextView) Screens.row(results, 0).findViewById(R.id.search_res_exact)).getText().toString());

        results = search(Screens.open(Search_all.class), true, "باغ بزرگ");
        assertEquals(Arrays.asList("گفتار یکم: درخت", "درس چهارم: دریا"), Screens.titles(results));
        // With two words, the second row gives one count per word, one per line, in search_res
        // instead.
        assertEquals("1 بار \"باغ\" یافت شد\n1 بار \"بزرگ\" یافت شد",
                ((TextView) Screens.row(results, 1).findViewById(R.id.search_res)).getText().toString());
    }

    @Test
    public void aScrolledLooseHitShowsNoExactPhraseCount() {
        SQLiteDatabase db = new DatabaseHelper(Screens.app()).getWritableDatabase();
        // Adds 24 sections under level1 4: rows 1 to 12 hold the exact phrase, and rows 13 to 24
        // hold both words with others between them.
        for (int i = 0; i < 24; i++) {
            ContentValues row = new ContentValues();
            row.put("level1", "4");
            row.put("level2", String.valueOf(i + 1));
            row.put("level3", "-");
            row.put("level4", "-");
            row.put("title", "بند " + (i + 1));
            row.put("content", i < 12 ? "آب روان" : "آب سرد و روان");
            db.insert("contenttb", null, row);
        }
        db.close();
        RecyclerView results = search(Screens.open(Search_all.class), true, "آب روان");
        while (results.canScrollVertically(1)) results.scrollBy(0, 100);
        View lastRow = Screens.row(results, results.getAdapter().getItemCount() - 1);
        assertEquals("بند 24", ((TextView) lastRow.findViewById(R.id.Title_of_lv_items)).getText().toString());
        assertFalse(Screens.shown(lastRow, R.id.search_res_exact));
    }

    @Test
    public void inputIsCheckedBeforeSearching() {
        Search_all screen = Screens.open(Search_all.class);
        search(screen, false, "  ");
        assertEquals("لطفا متن جستجو را وارد کنید", ShadowToast.getTextOfLatestToast());
        search(screen, false, "اب");
        assertEquals("ورود حداقل 3 حرف برای جستجو لازم است", ShadowToast.getTextOfLatestToast());
        search(screen, false, "ا ب ج");
        // This input passes the 3-character check by length, yet every word in it is a single
        // letter.
        assertEquals("لطفا حداقل یه کلمه بامعنی وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void tapOpensASectionThePurchaseOrTheReader() {
        Search_all screen = Screens.open(Search_all.class);
        RecyclerView results = search(screen, false, "بخش");
        Screens.tap(results, 0);
        Intent section = Screens.next(SeasonMenu.class);
        // Row 0 is a section, so the tap opens its menu with the section's number and name.
        assertEquals("1", section.getStringExtra("arrenge"));
        assertEquals("بخش نخست: آغاز", section.getStringExtra("arrenge_name"));
        // Row 2 is locked, so its tap goes to the purchase screen with section 3 instead.
        assertTrue(Screens.shown(Screens.row(results, 2), R.id.lockimage));
        Screens.tap(results, 2);
        assertEquals("3", Screens.next(Purchease.class).getStringExtra("arrenge"));

        results = search(screen, true, "درخت");
        Screens.tap(results, 0);
        Intent reader = Screens.next(ShowContent.class);
        // getIntExtra falls back to 0, so a missing id fails here; the reader also receives the
        // query itself.
        assertEquals(4, reader.getIntExtra("id", 0));
        assertEquals("درخت", reader.getStringExtra("search_in_text"));
    }
}
