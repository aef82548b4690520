/*
 * Robolectric tests of the settings screen: each one clicks a row or control, then checks both the
 * value stored, read through Settings_Activity's static getters, and what the screen shows. Night
 * mode, font and size are also checked on a rebuilt screen.
 */
package com.pririro.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book4inapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(Settings_Activity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void nightModeRecreatesTheScreenDark() {
        // The controller is kept because recreating swaps the activity it holds; after the click,
        // get returns the new instance.
        ActivityController<Settings_Activity> controller = Robolectric.buildActivity(Settings_Activity.class).setup();
        Settings_Activity light = controller.get();
        light.findViewById(R.id.nightmode).performClick();
        // Advances 200 ms so the recreation has happened before get is called again.
        Screens.idleFor(200);
        assertTrue(Settings_Activity.isNightMode(light));
        Settings_Activity dark = controller.get();
        assertNotSame(light, dark);
        assertTrue(((SwitchCompat) dark.findViewById(R.id.nightmode)).isChecked());
        assertEquals(dark.getResources().getColor(R.color.night_maincolor_darker), dark.getWindow().getStatusBarColor());
    }

    @Test
    public void keepOnAndMusicRowsStoreTheirSwitch() {
        Settings_Activity settings = Screens.open(Settings_Activity.class);
        settings.findViewById(R.id.keepon).performClick();
        // One click turns keep-on off, so it starts on; the row click also clears the separate
        // screenon switch.
        assertFalse(Settings_Activity.isKeepOn(settings));
        assertFalse(((SwitchCompat) settings.findViewById(R.id.screenon)).isChecked());

        settings.findViewById(R.id.music).performClick();
        assertFalse(Settings_Activity.isMusic(settings));
        // Turning music off stops the background sound service; clicking the musict row turns it
        // back on and starts the service again.
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
        settings.findViewById(R.id.musict).performClick();
        assertTrue(Settings_Activity.isMusic(settings));
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void fontAndSizeAreStoredAndShownOnTheSample() {
        Settings_Activity settings = Screens.open(Settings_Activity.class);
        assertEquals("فونت فعلی: وزیر", text(settings, R.id.s2));
        settings.findViewById(R.id.spinner_font).performClick();
        // Picks the second entry of the drop-down the spinner opened; index 1 is stored as font 1
        // and named on the s2 label.
        shadowOf(Screens.app()).getLatestListPopupWindow().performItemClick(1);
        assertEquals(1, Settings_Activity.getFont(settings));
        assertEquals("فونت فعلی: شبنم", text(settings, R.id.s2));
        assertEquals("fonts/shabnam.ttf", shadowOf(((TextView) settings.findViewById(R.id.sample)).getTypeface()).getFontDescription().getFamilyName());

        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(40);
        // Progress 40 is stored as the large size and printed on the size label.
        assertEquals(App.fontSizeLarge, Settings_Activity.getSize(settings));
        assertEquals("سایز فعلی: " + App.fontSizeLarge, text(settings, R.id.size));

        // A new screen reads the saved choices back: the spinner shows the font2 string, and the
        // seek bar's progress equals the stored size.
        Settings_Activity again = Screens.open(Settings_Activity.class);
        assertEquals(again.getString(R.string.font2), text(again, R.id.spinner_font));
        assertEquals(App.fontSizeLarge, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void supportMailGoesThroughAChooser() {
        Screens.open(Settings_Activity.class).findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent rides inside the chooser as EXTRA_INTENT, addressed only to
        // App.supportEmail.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{App.supportEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void savedFontWinsOverTheDefaultFontMapping() {
        int defaultFont = App.defaultFont;
        // App.defaultFont is static and outlives this test, so it is restored in finally even when
        // an assertion fails.
        try {
            App.defaultFont = 3;
            // With no font saved, the default picks the index: 3 gives font 2 and 9 gives font 0;
            // once setFont stores 1, that saved value wins.
            assertEquals(2, Settings_Activity.getFont(Screens.app()));
            App.defaultFont = 9;
            assertEquals(0, Settings_Activity.getFont(Screens.app()));
            Settings_Activity.setFont(1, Screens.app());
            assertEquals(1, Settings_Activity.getFont(Screens.app()));
        } finally {
            App.defaultFont = defaultFont;
        }
    }
}
