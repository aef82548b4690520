/*
 * Robolectric tests of the home screen: each row starts its screen, the about row shows the book's
 * about text in an alert, and back finishes the app and stops the music service.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book4inapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity home = Screens.open(MainActivity.class);
        home.findViewById(R.id.contents).performClick();
        // Contents opens without an "arrenge" extra, so the menu starts at the root.
        assertFalse(Screens.next(SeasonMenu.class).hasExtra("arrenge"));
        home.findViewById(R.id.search_all).performClick();
        Screens.next(Search_all.class);
        home.findViewById(R.id.favorites).performClick();
        Screens.next(Favorites.class);
        home.findViewById(R.id.settings).performClick();
        Screens.next(Settings_Activity.class);
    }

    @Test
    public void aboutShowsTheBooksAboutText() {
        Screens.open(MainActivity.class).findViewById(R.id.about).performClick();
        // The expected message is the sample book's about text.
        assertEquals("این کتاب نمونه‌ای کوچک برای برنامه کتاب‌خوان است.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backLeavesTheAppAndStopsTheMusic() {
        MainActivity home = Screens.open(MainActivity.class);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Robolectric records the stopService call, and the recorded intent names the music
        // service.
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
    }
}
