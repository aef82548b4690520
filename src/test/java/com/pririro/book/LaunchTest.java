/*
 * Robolectric tests of the Welcome splash screen. They check that it ignores back, opens home
 * after the splash delay and finishes, and that it starts or stops the music service according to
 * the music setting. They also check that forcing night mode at launch is saved in the stored
 * setting.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashIgnoresBackThenOpensHomeAndFinishes() {
        Welcome welcome = Screens.open(Welcome.class);
        // During the splash, back neither finishes the screen nor starts anything.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
        assertEquals(null, shadowOf(Screens.app()).peekNextStartedActivity());

        // Advancing the clock by App.splashDelayMillis lets the delayed start of MainActivity run.
        Screens.idleFor(App.splashDelayMillis);
        Screens.next(MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void musicServiceFollowsTheMusicSetting() {
        Screens.open(Welcome.class);
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());

        // With music off, opening Welcome again starts nothing and stops the service instead.
        Settings_Activity.setMusic(false, Screens.app());
        Screens.open(Welcome.class);
        assertEquals(null, shadowOf(Screens.app()).getNextStartedService());
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void forcedNightModeIsStoredForEveryLaterScreen() {
        assertFalse(Settings_Activity.isNightMode(Screens.app()));
        // forceNightMode is a static flag; the finally block clears it, yet the stored setting it
        // caused still reads night mode afterward.
        App.forceNightMode = true;
        try {
            Screens.open(Welcome.class);
        } finally {
            App.forceNightMode = false;
        }
        assertTrue(Settings_Activity.isNightMode(Screens.app()));
    }
}
