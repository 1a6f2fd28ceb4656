/*
 * Checks the rules beneath the settings screens, using Robolectric to build activities and read
 * the shared preferences that SettingsTest.prefs opens. The tests cover when the "Like App" prompt
 * and drawer entry appear, colour brightness scaling, duration text, and how seek-bar positions
 * map to stored factors and equalizer levels. They also cover how the equalizer screen releases
 * its audio effects, and how the screens behave when the device cannot create an Equalizer or
 * BassBoost. The NoEqualizer and NoBassBoost shadows make those constructors throw, and two tests
 * switch them in through @Config. Several tests run the main looper until idle after a click so
 * that posted work finishes before anything is asserted.
 */
package com.pelnotra.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pelnotra.mp3player.activities.EqualizerActivity;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.activities.SensorActivity;
import com.pelnotra.mp3player.activities.SettingsActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.helper.AppRater;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the settings jobs rest on: rate entry and prompt, colours, durations, the level
 * mappings, and the equalizer's effects, on devices with and without them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /**
     * Static fields outlive a single test in the same JVM, so this one is cleared before each test
     * and one test's value cannot leak into the next.
     */
    @Before
    public void resetStatics() {
        G.serviceMusic = null;
    }

    @Test
    public void likeAppIsListedFromTheThirdLaunchUntilTheUserDeclines() throws Exception {
        Host.setUp();
        // With the stored count at 2, the next start shows no entry and the start after it does,
        // so the entry appears from the third launch on.
        SettingsTest.prefs().edit().putInt(SettingsFragment.COUNT_USAGE, 2).commit();
        assertFalse(AppStartTest.drawerEntries(Host.start()).contains("Like App"));

        assertTrue(AppStartTest.drawerEntries(Host.start()).contains("Like App"));
        // The negative button is the decline. After it, even a count that would otherwise prompt
        // (8) must bring neither the drawer entry nor a showing dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsTest.prefs().edit().putInt(SettingsFragment.COUNT_USAGE, 8).commit();
        assertFalse(AppStartTest.drawerEntries(Host.start()).contains("Like App"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void appRaterAsksAtTheThirdLaunchThenEveryFifthAndLaterKeepsAsking() {
        // A bare Activity is enough here, because AppRater.app_launched is called directly with
        // whatever count is stored.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> asked = new ArrayList<>();
        for (int launches = 0; launches <= 13; launches++) {
            SettingsTest.prefs().edit().putInt(SettingsFragment.COUNT_USAGE, launches).commit();
            AppRater.app_launched(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog can still return a dialog from an earlier pass, so only a
            // dialog that is showing counts as asked for this count.
            if (dialog != null && dialog.isShowing()) {
                asked.add(launches);
                // The neutral button dismisses without deciding, so later counts can still prompt.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Asking at 3 and then every fifth launch gives 3, 8 and 13 within 0..13.
        assertEquals(Arrays.asList(3, 8, 13), asked);
        // The default read is true, so this only proves that "later" never stored false.
        assertTrue(SettingsTest.prefs().getBoolean(SettingsFragment.LIKE_APP, true));
    }

    @Test
    public void brightnessScalesEachChannelClampedAndOpaque() {
        // Each channel is multiplied and the alpha is forced to FF. For example, 0x80 (128) times
        // 0.5 gives 64, which is 0x40.
        assertEquals(0xFF404040, Utilities.getBrightness("#808080", 0.5));
        // 0x10, 0x20 and 0x30 (16, 32, 48) times 1.5 give 24, 48 and 72, which are 0x18, 0x30 and
        // 0x48. A float factor works as well as a double.
        assertEquals(0xFF183048, Utilities.getBrightness("#102030", 1.5f));
        // 128 times 3.5 is 448, which is clamped to 255 per channel.
        assertEquals(0xFFFFFFFF, Utilities.getBrightness("#808080", 3.5));
        // Clamping is per channel: 255 times 2 clamps to FF, 0x40 times 2 is 0x80, and 0 stays 0.
        assertEquals(0xFFFF8000, Utilities.getBrightness("#FF4000", 2));
        assertEquals(0xFF000000, Utilities.getBrightness("#123456", 0));
    }

    @Test
    public void durationIsMinutesAndSecondsWithMinutesPastAnHour() {
        // The millisecond input is truncated, not rounded: 999 ms is still zero seconds.
        assertEquals("00:00", Utilities.getDuration(0));
        assertEquals("00:00", Utilities.getDuration(999));
        assertEquals("01:01", Utilities.getDuration(61000));
        // 3,725,000 ms is 3725 s, which is 62 minutes and 5 seconds. Minutes are not folded into
        // hours.
        assertEquals("62:05", Utilities.getDuration(3725000L));
    }

    @Test
    public void seekBarLevelRadiosMapToStoredFactorsAndBack() {
        SharedPreferences sp = SettingsTest.prefs();
        int[] radios = {R.id.level_dark, R.id.level_medium, R.id.level_bright, R.id.level_brighter};
        // Each radio is paired with the level at the same index.
        float[] levels = {0.9f, 1.5f, 2.5f, 5f};
        for (int i = 0; i < radios.length; i++) {
            // The stored level starts as the next index's value, wrapping around, so each click
            // must change the preference rather than re-save the same value. For example, at i = 3
            // the stored value is 0.9f and level_dark is checked, then clicking level_brighter
            // must store 5f.
            sp.edit().putFloat(SettingsFragment.SEEK_BAR_COLOR_LEVEL, levels[(i + 1) % levels.length]).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertTrue(((CompoundButton) settings.findViewById(radios[(i + 1) % radios.length])).isChecked());
            settings.findViewById(radios[i]).performClick();
            assertEquals(levels[i], sp.getFloat(SettingsFragment.SEEK_BAR_COLOR_LEVEL, 0), 0f);
        }
        // A level no radio stands for shows as medium.
        sp.edit().putFloat(SettingsFragment.SEEK_BAR_COLOR_LEVEL, 3f).commit();
        // 3f sits between the bright and brighter factors and matches no radio.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.level_medium)).isChecked());
    }

    @Test
    public void shakeLevelIsProgressPlusTenOverTenAndNeedsBothSwitches() {
        SharedPreferences sp = SettingsTest.prefs();
        sp.edit().putFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 3.04f).putBoolean(SettingsFragment.SENSOR_ON, true).commit();
        SensorActivity sensor = Robolectric.buildActivity(SensorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar level = (SeekBar) sensor.findViewById(R.id.seek_shake_sensor_level);
        // On load the stored 3.04 becomes progress 20 ((20 + 10) / 10 = 3.0), and that snapped
        // value is written back.
        assertEquals(20, level.getProgress());
        assertEquals(3.0f, sp.getFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 0), 0f);
        assertTrue(level.isEnabled());

        level.setProgress(0);
        // Progress 0 gives (0 + 10) / 10 = 1.0.
        assertEquals(1.0f, sp.getFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 0), 0f);
        level.setProgress(level.getMax());
        // A stored value of 5.0 at the maximum implies a maximum of 40. The tolerance absorbs
        // float division error.
        assertEquals(5.0f, sp.getFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 0), 1e-6f);

        // With the shake switch off, the level bar is disabled.
        sensor.findViewById(R.id.sensorShakeSwitch).performClick();
        assertFalse(level.isEnabled());
        // Turning the main switch off also disables the proximity switch and stores it as off.
        SettingsTest.menuSwitch(sensor).performClick();
        assertFalse(sp.getBoolean(SettingsFragment.SENSOR_ON, true));
        assertFalse(sensor.findViewById(R.id.sensorProximitySwitch).isEnabled());
        assertFalse(sp.getBoolean(SettingsFragment.SENSOR_PROXIMITY_ON, true));
    }

    @Test
    public void bandPositionMapsLinearlyOntoTheDeviceRangeAndPresetsMapBack() {
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The band levels are read back from the equalizer held in
        // DeviceAudioEffects.DeviceEqualizer.latest after the screen is set up.
        Equalizer equalizer = DeviceAudioEffects.DeviceEqualizer.latest;
        SeekBar band1 = (SeekBar) screen.findViewById(R.id.slider_1);
        int[] positions = {0, 50, 75, 100};
        // Position p maps to -1500 + 30 * p millibels, so 0, 50, 75 and 100 give -1500, 0, 750 and
        // 1500.
        int[] levels = {-1500, 0, 750, 1500};
        for (int i = 0; i < positions.length; i++) {
            band1.setProgress(positions[i]);
            assertEquals(levels[i], equalizer.getBandLevel((short) 0));
        }

        // The switch starts off and is turned on before the preset is picked.
        SettingsTest.menuSwitch(screen).performClick();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // "Normal": 300 mB on the outer bands, 0 on the others.
        assertEquals(60, band1.getProgress());
        // 300 mB maps to (300 + 1500) / 30 = 60, and 0 mB maps to 50.
        assertEquals(50, ((SeekBar) screen.findViewById(R.id.slider_2)).getProgress());
        // The outer band's position is also saved under BAND5.
        assertEquals(60, SettingsTest.prefs().getInt(SettingsFragment.BAND5, 0));
    }

    @Test
    public void theEqualizerScreenReleasesItsEffectsOnCloseAndANewViewKeepsTheSavedBands() {
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The equalizer made by the first view is kept so that its release can be checked after
        // the view is rebuilt.
        Equalizer first = DeviceAudioEffects.DeviceEqualizer.latest;
        ((SeekBar) screen.get().findViewById(R.id.slider_1)).setProgress(20);

        // The view is made again while the screen lives on, as when it comes back from the back stack.
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        Fragment equalizer = fragments.findFragmentById(R.id.fragmentContainer);
        // Detaching and then attaching with commitNow tears the fragment's view down and builds it
        // again synchronously.
        fragments.beginTransaction().detach(equalizer).commitNow();
        fragments.beginTransaction().attach(equalizer).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The band position survives in preferences and is put back on the new slider.
        assertEquals(20, SettingsTest.prefs().getInt(SettingsFragment.BAND1, 0));
        assertEquals(20, ((SeekBar) screen.get().findViewById(R.id.slider_1)).getProgress());
        // Tearing the view down releases the effect that view created.
        assertTrue(released(first));

        // The rebuilt view creates its own equalizer, and destroying the activity must release
        // that one too.
        Equalizer second = DeviceAudioEffects.DeviceEqualizer.latest;
        screen.pause().stop().destroy();
        assertTrue(released(second));
    }

    @Test
    @Config(shadows = {NoEqualizer.class, NoBassBoost.class})
    public void withoutDeviceEffectsTheEqualizerScreenAndSongListsOpenAndTheSwitchSaves() throws Exception {
        // Both effect constructors throw in this test, so neither the song list nor the equalizer
        // screen can get an equalizer or bass boost.
        Host.setUp();
        SettingsTest.prefs().edit().putBoolean(SettingsFragment.IS_EQUALIZER, true).commit();
        Mp3PlayerActivity main = Host.start();
        // Opening a song list with the equalizer stored as on must not crash when no effect can be
        // made.
        Robolectric.buildActivity(PlayMusicActivity.class, Host.openRecentlyAdded(main)).setup();

        Host.tapDrawer(main, "Equalizer");
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With no effects available, the band sliders and the bass boost bar are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.slider_1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bass_boost).getVisibility());
        // Clicking the switch still stores the flag as false, which the true default would
        // otherwise hide.
        SettingsTest.menuSwitch(screen).performClick();
        assertFalse(SettingsTest.prefs().getBoolean(SettingsFragment.IS_EQUALIZER, true));
    }

    @Test
    @Config(shadows = NoBassBoost.class)
    public void withoutBassBoostTheSongListsOpenWithTheEqualizerOn() throws Exception {
        Host.setUp();
        SettingsTest.prefs().edit().putBoolean(SettingsFragment.IS_EQUALIZER, true).commit();
        // Here only bass boost fails, and the list must still show.
        PlayMusicActivity list = Robolectric.buildActivity(PlayMusicActivity.class, Host.openRecentlyAdded(Host.start())).setup().get();
        assertTrue(list.findViewById(R.id.list_songs).isShown());
    }

    /**
     * A released effect throws IllegalStateException on getEnabled. A successful call means the
     * effect is still live, and any other exception propagates.
     */
    static boolean released(AudioEffect effect) {
        try {
            effect.getEnabled();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** A device without an equalizer: making one fails. */
    @Implements(Equalizer.class)
    public static class NoEqualizer extends ShadowAudioEffect {
        /**
         * In a Robolectric shadow, __constructor__ stands in for the real constructor, so creating
         * an Equalizer throws.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no equalizer");
        }
    }

    /** A device without bass boost: making one fails. */
    @Implements(BassBoost.class)
    public static class NoBassBoost extends ShadowAudioEffect {
        /**
         * Creating a BassBoost throws in the same way.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no bass boost");
        }
    }
}
