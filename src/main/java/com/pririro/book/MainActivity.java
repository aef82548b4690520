/*
 * Home screen that wires each row to the screen it starts and shows the book's about text, read
 * from the database, in an alert. Row clicks set itemOpened before startActivity, so the onPause
 * that follows tells App.pauseBackgroundSound the app stays in front. onResume clears that flag,
 * recreates the activity if the night-mode setting changed since onCreate chose the layout, and
 * resumes the sound.
 */
package com.pririro.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book4inapp.R;

/**
 * Home screen: one row each for the contents, search, favorites, settings and about.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The AES key of "code==" content and of the status list; 16 ASCII characters.
     */
    public static String encryptionKey = "pririro-book-key";

    /**
     * Opened in onCreate, read each time the about row is tapped, and closed in onDestroy.
     */
    DatabaseHelper dbHelper;
    /**
     * Records which layout onCreate used (0 light, 1 dark), so onResume can spot a changed
     * setting.
     */
    int themeMode = 0;
    boolean itemOpened = false;

    /**
     * screen is final because the anonymous listener captures it; each click marks itemOpened and
     * then starts that activity.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOpened = true;
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Settings_Activity.isNightMode(this)) {
            setContentView(R.layout.main);
            themeMode = 0;
        } else {
            App.applyStatusBarColor(this);
            setContentView(R.layout.main_dark);
            themeMode = 1;
        }
        dbHelper = new DatabaseHelper(this);

        openOnClick(R.id.contents, SeasonMenu.class);
        openOnClick(R.id.search_all, Search_all.class);
        openOnClick(R.id.favorites, Favorites.class);
        openOnClick(R.id.settings, Settings_Activity.class);
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about text is fetched from the database on every tap, not stored once.
                App.showAlert(MainActivity.this, getResources().getString(R.string.about), dbHelper.getAbout());
            }
        });
    }

    /**
     * Back leaves the app and stops the music, as the contents screen's exit does.
     */
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and those below it in the task;
        // super.onBackPressed is never called.
        finishAffinity();
        stopService(new Intent(this, BackgroundSoundService.class));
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
        itemOpened = false;
        // Example: onCreate used the dark layout (themeMode 1) and night mode was then turned off
        // in settings, so currentMode is 0 and recreate rebuilds the screen with the light layout.
        int currentMode = Settings_Activity.isNightMode(this) ? 1 : 0;
        if (themeMode != currentMode) recreate();
        App.resumeBackgroundSound(this);
    }
}
