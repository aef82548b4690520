/*
 * Robolectric tests of the background music. The service loops and plays its sound, and a screen
 * pauses and resumes it through App. Pausing with itemOpened true, or with music turned off,
 * leaves the player as it is.
 */
package com.pririro.book;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private static MediaPlayer startMusic() {
        // The shadow player needs media info before it can prepare; every data source is given a
        // 1000 ms duration with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Creates the service and delivers one start command (flags 0, start id 1); the test then
        // reads the static player the service set.
        Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
        return BackgroundSoundService.player;
    }

    @Test
    public void serviceLoopsTheSoundAndScreensPauseItWhenTheAppLeaves() {
        MediaPlayer player = startMusic();
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());

        ActivityController<SeasonMenu> menu = Robolectric.buildActivity(SeasonMenu.class).setup();
        // The controller's pause runs with itemOpened false, which pauses the sound; resume plays
        // it again.
        menu.pause();
        assertFalse(player.isPlaying());
        menu.resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void openingAnotherScreenOrMusicOffKeepsItAsItIs() {
        MediaPlayer player = startMusic();
        // True means another screen of the app is opening, so the sound keeps playing.
        App.pauseBackgroundSound(true, Screens.app());
        assertTrue(player.isPlaying());

        // With music off, pause does not stop the player, and resume does not restart a player
        // paused by hand.
        Settings_Activity.setMusic(false, Screens.app());
        App.pauseBackgroundSound(false, Screens.app());
        assertTrue(player.isPlaying());
        player.pause();
        App.resumeBackgroundSound(Screens.app());
        assertFalse(player.isPlaying());
    }
}
