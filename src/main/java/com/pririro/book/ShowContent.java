/*
 * Loads the item named by the "id" extra and shows its title and its content, decrypted when
 * coded. The font, text size and keep-screen-on settings are applied to the content view. The
 * favorite button reads and writes the database on every tap and redraws its icon from what is
 * stored. With a search extra, highlight spans every match and scrolls to the first one once the
 * text has a layout. decrypt is static so that other screens can also use it, as Favorites does
 * for its status string.
 */
package com.pririro.book;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririro.book.lib.App;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book.model.BookItem;
import com.pririro.book4inapp.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reader: shows the title and the decrypted content of the item given by the extra "id", in the
 * font and size chosen in the settings. The extra "search_in_text" is highlighted.
 */
public class ShowContent extends AppCompatActivity {

    /**
     * Indexed by the font setting: for example, setting 2 gives fonts/sahel.ttf; a value outside 0
     * to 2 keeps the layout's own typeface.
     */
    private static final String[] fontFiles = {"fonts/vazir.ttf", "fonts/shabnam.ttf", "fonts/sahel.ttf"};

    TextViewPlus titleText;
    TextView contentText;
    ImageView backArrow, favButton;
    NestedScrollView scrollView;
    DatabaseHelper dbHelper;
    int bookId;
    int themeMode = 0;
    /**
     * Set only by back here; onPause hands it to App.pauseBackgroundSound.
     */
    boolean itemOpened = false;

    /**
     * Text that starts with "code==" is the Base64 of AES-encrypted UTF-8 text, the format that
     * Purchease.encryptText writes; any other text is returned as it is.
     */
    public static String decrypt(String text, Context context) {
        // Only text carrying the six-character prefix "code==" is decrypted; substring(6) below
        // strips exactly that prefix before the Base64 decode.
        if (!text.startsWith("code==")) return text;
        try {
            // The 16 characters of encryptionKey give a 16-byte, 128-bit AES key; plain "AES"
            // leaves the mode and padding to the provider's default, which has to match the side
            // that encrypted the text.
            SecretKeySpec secretKey = new SecretKeySpec(MainActivity.encryptionKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The Base64 payload is decoded, decrypted in one doFinal call and read back as UTF-8.
            return new String(cipher.doFinal(Base64.decode(text.substring(6), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            App.showAlert(context, "خطا", "متن رمزگشایی نشد: " + e.getMessage());
            return "";
        }
    }

    private void showFavorite() {
        // Icon follows the stored state, not a field, so it stays right after each toggle.
        if (dbHelper.isFavorite(bookId)) favButton.setImageResource(R.drawable.fav_on);
        else favButton.setImageResource(R.drawable.fav_off);
    }

    /**
     * Marks every occurrence of the query and scrolls to the first one.
     */
    private void highlight(String query) {
        // The spans are built on a copy of the text already set, so highlight has to run after the
        // content is shown.
        SpannableString ss = new SpannableString(contentText.getText());
        // The highlight colour depends on whether the light or dark layout is in use.
        int color = getResources().getColor(themeMode == 0 ? R.color.search_highlight_color : R.color.search_highlight_color_dark);
        final int first = ss.toString().indexOf(query);
        // Each search restarts after the end of the last match, so matches never overlap: in
        // "aaa", the query "aa" is marked once, at 0, and the next search starts at 2 and finds
        // nothing.
        for (int oc = first; oc > -1; oc = ss.toString().indexOf(query, oc + query.length())) {
            ss.setSpan(new BackgroundColorSpan(color), oc, oc + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setText(ss);
        // With no match, the text is set again but the scroll position is left alone.
        if (first < 0) return;
        // Posted because getLayout stays null until the view has been laid out; by the time run
        // executes, the line for the offset can be found.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                int line = contentText.getLayout().getLineForOffset(first);
                // The line's top within the text view plus the view's own top gives the scroll
                // offset that brings the first match to the top.
                scrollView.scrollTo(0, contentText.getTop() + contentText.getLayout().getLineTop(line));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Settings_Activity.isNightMode(this)) {
            setContentView(R.layout.show_content);
            themeMode = 0;
        } else {
            App.applyStatusBarColor(this);
            setContentView(R.layout.show_content_dark);
            themeMode = 1;
        }
        // The flag is only ever added here, and only when the keep-on setting is true.
        if (Settings_Activity.isKeepOn(this)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleText = (TextViewPlus) findViewById(R.id.screentitle);
        contentText = (TextView) findViewById(R.id.content);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        favButton = (ImageView) findViewById(R.id.fav);
        scrollView = (NestedScrollView) findViewById(R.id.scroll);

        dbHelper = new DatabaseHelper(this);
        // A missing extra reads as id 0.
        bookId = getIntent().getIntExtra("id", 0);
        BookItem book = dbHelper.getBook(bookId);
        titleText.setText(book.getTitle());
        // Text without the "code==" prefix is shown exactly as stored.
        contentText.setText(decrypt(book.getContent(), this));
        int font = Settings_Activity.getFont(this);
        // The bounds check keeps a bad font setting from indexing past fontFiles.
        if (font >= 0 && font < fontFiles.length) contentText.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[font]));
        // setTextSize(float) takes sp units, so size 20 is scaled by the display density, as
        // ReaderTest checks.
        contentText.setTextSize(Settings_Activity.getSize(this));
        showFavorite();
        // Must follow setText, since highlight copies the text from the view.
        if (getIntent().hasExtra("search_in_text")) highlight(getIntent().getStringExtra("search_in_text"));

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored state on each click, so two taps add and then remove the
                // favorite.
                if (dbHelper.isFavorite(bookId)) dbHelper.removeFavorite(bookId);
                else dbHelper.addFavorite(bookId);
                showFavorite();
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marks the way back as a move inside the app before the activity finishes.
        itemOpened = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.pauseBackgroundSound(itemOpened, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.resumeBackgroundSound(this);
    }
}
