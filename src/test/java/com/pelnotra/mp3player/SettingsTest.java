/*
 * Drives the app end to end under Robolectric through the Host helpers, which set up, start the
 * main activity and tap drawer entries. Each test follows the same pattern. The intent the main
 * screen started is turned into a built activity, the activity is used, and for screens opened for
 * a result, the result is handed back with receiveResult so the opener reapplies the changes.
 * Assertions then read the saved preferences, the view state, the registered sensor listeners,
 * notifications and the next started intents. The static helpers at the end are shared with
 * SettingsRulesTest: the preference file, the songs page, the toolbar switch, a fake pager drag,
 * and depth-first searches for a colour swatch or a text.
 */
package com.pelnotra.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.CustomErrorActivity;
import com.pelnotra.mp3player.activities.EqualizerActivity;
import com.pelnotra.mp3player.activities.FeedbackFragment;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.OpenSourceLibrariesActivity;
import com.pelnotra.mp3player.activities.SensorActivity;
import com.pelnotra.mp3player.activities.SettingsActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.ShakeDetector;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer, Themes, Settings, startup page, animate effects, Sensor, Equalizer, app rater and crash screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void resetStatics() {
        // Static state persists across tests in one JVM, so it is reset before each test.
        G.serviceMusic = null;
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndDialogs() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        ShadowActivity shadow = shadowOf(main);

        Host.tapDrawer(main, "Settings");
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started with request code 1 and Sensor with request code 0, so the main
        // screen can tell the two results apart.
        assertEquals(1, settings.requestCode);

        Host.tapDrawer(main, "Sensor");
        ShadowActivity.IntentForResult sensor = shadow.getNextStartedActivityForResult();
        assertEquals(SensorActivity.class.getName(), sensor.intent.getComponent().getClassName());
        assertEquals(0, sensor.requestCode);

        Host.tapDrawer(main, "Equalizer");
        assertEquals(EqualizerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        Host.tapDrawer(main, "Ringtone Cutter");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Press any music for 2 seconds then select Ringtone Cutter", ShadowToast.getTextOfLatestToast());

        Host.tapDrawer(main, "Sleep Timer");
        assertEquals("Sleep Timer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Host.tapDrawer(main, "Share App");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a store link built from the app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));

        Host.tapDrawer(main, "Themes");
        assertNotNull(main.getFragmentManager().findFragmentByTag("colorpicker"));
    }

    @Test
    public void themesPickRecoloursMainScreenTabsDrawerAndNotificationAndIsSaved() throws Exception {
        Host.setUp();
        Host.addSong("/sdcard/Music/a.mp3", "A", "Artist", "Album", 60000);
        Mp3PlayerActivity main = Host.start();
        ListView songs = (ListView) main.findViewById(R.id.list_songs);
        // Tapping the first song starts playback, so there is a playing notification whose colour
        // can be checked later.
        songs.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Host.tapDrawer(main, "Themes");
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("colorpicker");
        // The swatch is found by colour inside the picker dialog's view tree and clicked.
        clickSwatch(picker.getDialog().getWindow().getDecorView(), 0xFF3F51B5);
        shadowOf(Looper.getMainLooper()).idle();

        // The theme colour is stored as an uppercase "#RRGGBB" string.
        assertEquals("#3F51B5", prefs().getString(SettingsFragment.THEME_COLOR_BODY, null));
        // The gradient's first colour carries the theme on the main layout, the drawer header and
        // the songs page.
        assertEquals(0xFF3F51B5, ((GradientDrawable) main.findViewById(R.id.main_layout).getBackground()).getColors()[0]);
        assertEquals(0xFF3F51B5, ((GradientDrawable) main.findViewById(R.id.nav_header_container).getBackground()).getColors()[0]);
        assertEquals(0xFF3F51B5, ((GradientDrawable) songsPage(main).findViewById(R.id.main_layout).getBackground()).getColors()[0]);
        Notification playing = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MusicService.NOTIFICATION_ID);
        // Applying the notification's RemoteViews into a throwaway parent inflates it so its
        // background colour can be read.
        View shown = playing.contentView.apply(main, new FrameLayout(main));
        assertEquals(0xFF3F51B5, ((ColorDrawable) shown.getBackground()).getColor());
    }

    @Test
    public void settingsChangesAreSavedAndReappliedBackOnTheMainScreen() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        Host.tapDrawer(main, "Settings");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();

        ((EditText) settings.findViewById(R.id.txt_duration)).setText("20");
        settings.findViewById(R.id.imageBackgroundColor).performClick();
        clickSwatch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0xFF4CAF50);
        settings.findViewById(R.id.imageHeaderColor).performClick();
        clickSwatch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0xFFF44336);
        // Each checkbox click toggles its option. After the gradient click the main background is
        // a plain ColorDrawable, not a GradientDrawable.
        settings.findViewById(R.id.chkGradient).performClick();
        settings.findViewById(R.id.chkMusicControl).performClick();
        settings.findViewById(R.id.chkIncludeSubFolder).performClick();
        settings.findViewById(R.id.level_bright).performClick();
        // The settings toolbar takes the header colour at once, before the user leaves the screen.
        assertEquals(0xFFF44336, ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());

        settings.onBackPressed();
        // The result is handed back as cancelled, and the main screen still reapplies the saved
        // settings.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences sp = prefs();
        assertEquals(20000L, sp.getLong(SettingsFragment.DURATION_FILTER, 0));
        assertTrue(sp.getBoolean(SettingsFragment.INCLUDE_SUBFOLDER, false));
        assertEquals(2.5f, sp.getFloat(SettingsFragment.SEEK_BAR_COLOR_LEVEL, 0), 0f);
        assertEquals(0xFFF44336, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF4CAF50, ((ColorDrawable) main.findViewById(R.id.main_layout).getBackground()).getColor());
        // Toggling the music-control option hides the player controls on the songs page.
        assertEquals(View.GONE, songsPage(main).findViewById(R.id.player_control_layout).getVisibility());
    }

    @Test
    public void durationFilterFromSettingsHidesShorterSongsFromTheList() throws Exception {
        Host.setUp();
        Host.addSong("/sdcard/Music/short.mp3", "Short", "Artist", "Album", 18000);
        Host.addSong("/sdcard/Music/long.mp3", "Long", "Artist", "Album", 25000);
        Mp3PlayerActivity main = Host.start();
        // Before the filter is set, both songs are listed.
        assertEquals(2, ((ListView) main.findViewById(R.id.list_songs)).getCount());

        SettingsActivity settings = openSettings(main);
        ((EditText) settings.findViewById(R.id.txt_duration)).setText("20");
        settings.onBackPressed();

        // A fresh start rebuilds the list from the stored filter: the 18 s song falls under 20 s
        // and only the 25 s one remains.
        ListView songs = (ListView) Host.start().findViewById(R.id.list_songs);
        assertEquals(1, songs.getCount());
        assertEquals("Long", ((Song) songs.getItemAtPosition(0)).getSongName());
    }

    @Test
    public void startupPagePickedInSettingsIsWhereTheMainScreenOpens() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.txtStartup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.startup_albums).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        settings.onBackPressed();

        Mp3PlayerActivity again = Host.start();
        // Albums maps to page 3, and the tab selection follows the pager.
        assertEquals(3, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(3, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void animateEffectsTurnsThePagerTransitionOnAndOff() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        View songs = songsPage(main);
        // With animate effects on by default, a drag shrinks the page.
        assertTrue(scaleWhileDragging(pager, songs) < 1f);

        Host.tapDrawer(main, "Settings");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.chkAnimateEffects).performClick();
        settings.onBackPressed();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // After the option is turned off, the same drag leaves the scale at 1.
        assertEquals(1f, scaleWhileDragging(pager, songs), 0f);
    }

    @Test
    public void openSourceLibrariesScreenOpensFromSettings() throws Exception {
        Host.setUp();
        SettingsActivity settings = openSettings(Host.start());
        settings.findViewById(R.id.txtOpenSourceLibraries).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpenSourceLibrariesActivity.class.getName(), next.getComponent().getClassName());

        OpenSourceLibrariesActivity libraries = Robolectric.buildActivity(OpenSourceLibrariesActivity.class, next).setup().get();
        assertTrue(libraries.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FeedbackFragment);
        // The screen's fragment is a FeedbackFragment that lists each library by name and licence.
        assertTrue(hasText(libraries.findViewById(R.id.fragmentContainer), "mp3agic (MIT License)"));
    }

    @Test
    public void sensorScreenSavesSwitchesAndLevelAndTheServiceTakesThemBackOnMainOrSettings() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before the app starts, so both types exist when the sensor screen
        // and service look for them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        // With the sensor options off, nothing listens at startup.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Host.tapDrawer(main, "Sensor");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SensorActivity sensor = Robolectric.buildActivity(SensorActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main switch, the shake switch and the proximity switch are each clicked once,
        // turning all three on from their off state.
        menuSwitch(sensor).performClick();
        sensor.findViewById(R.id.sensorShakeSwitch).performClick();
        sensor.findViewById(R.id.sensorProximitySwitch).performClick();
        ((SeekBar) sensor.findViewById(R.id.seek_shake_sensor_level)).setProgress(25);
        sensor.onBackPressed();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // After the result comes back, the threshold is applied to ShakeDetector's static field.
        assertEquals(3.5f, ShakeDetector.SHAKE_THRESHOLD_GRAVITY, 0f);
        // One listener is registered for shake and one for proximity.
        assertEquals(2, shadowOf(sensors).getListeners().size());

        // The same screen opened through Settings must also make the listeners follow the
        // switches.
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.txtSensor).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        sensor = Robolectric.buildActivity(SensorActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sensor.findViewById(R.id.sensorShakeSwitch).performClick();
        sensor.onBackPressed();
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Turning shake off removes the ShakeDetector and leaves only the proximity listener.
        assertFalse(shadowOf(sensors).getListeners().get(0) instanceof ShakeDetector);
    }

    @Test
    public void equalizerSwitchPresetBandsAndBassBoostAreSavedAndRestored() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();
        Host.tapDrawer(main, "Equalizer");
        Intent open = shadowOf(main).getNextStartedActivity();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        menuSwitch(screen).performClick();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Preset 1 puts band 1 at position 66.
        assertEquals(66, ((SeekBar) screen.findViewById(R.id.slider_1)).getProgress());
        ((SeekBar) screen.findViewById(R.id.slider_3)).setProgress(20);
        ((SeekBar) screen.findViewById(R.id.bass_boost)).setProgress(400);

        // Building a second activity from the same intent shows that every value comes back from
        // storage and not from the first screen's views.
        EqualizerActivity reopened = Robolectric.buildActivity(EqualizerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menuSwitch(reopened).isChecked());
        assertEquals(66, ((SeekBar) reopened.findViewById(R.id.slider_1)).getProgress());
        assertEquals(20, ((SeekBar) reopened.findViewById(R.id.slider_3)).getProgress());
        assertEquals(400, ((SeekBar) reopened.findViewById(R.id.bass_boost)).getProgress());
        // The sixth band slider stays hidden on this device.
        assertEquals(View.GONE, reopened.findViewById(R.id.slider_6).getVisibility());
    }

    @Test
    public void appRaterAsksOnTheFourthLaunchAndRateEndsPromptsAndTheDrawerEntry() throws Exception {
        Host.setUp();
        // The first three starts raise no prompt.
        for (int i = 0; i < 3; i++) Host.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Mp3PlayerActivity fourth = Host.start();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Like App", shadowOf(ask).getTitle());
        assertTrue(AppStartTest.drawerEntries(fourth).contains("Like App"));
        // The positive button is the rate choice. It opens the store page through the application
        // context.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + Host.app().getPackageName(), store.getDataString());

        // Once the user has rated, later starts no longer list the drawer entry.
        assertFalse(AppStartTest.drawerEntries(Host.start()).contains("Like App"));
    }

    @Test
    public void uncaughtExceptionOpensTheCrashScreenWhichMailsTheReport() throws Exception {
        // Host.start replaces the process-wide default handler, so the previous one is saved and
        // restored in finally to keep later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Host.setUp();
            Host.start();
            // The handler is called directly, with no real thread dying.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

            Intent crash = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(CustomErrorActivity.class.getName(), crash.getComponent().getClassName());
            String report = crash.getStringExtra(CustomErrorActivity.ERROR_REPORT);
            // The report starts with the exception's toString, and the handler kills the process
            // as well as opening the crash screen.
            assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

            CustomErrorActivity screen = Robolectric.buildActivity(CustomErrorActivity.class, crash).setup().get();
            assertEquals(report, ((TextView) screen.findViewById(R.id.txtErrorReport)).getText().toString());
            screen.findViewById(R.id.btnEmailReport).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
            // The e-mail is a mailto SENDTO inside a chooser, with the same report text as its
            // body.
            assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    static SharedPreferences prefs() {
        // This is the same preference file the app uses, named by the preference_file_key
        // resource, so tests can seed it and read it back.
        return Host.app().getSharedPreferences(Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** Opens Settings from the drawer, as the user does. */
    static SettingsActivity openSettings(Mp3PlayerActivity main) {
        Host.tapDrawer(main, "Settings");
        // Settings is started for a result, so it is taken from the for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static View songsPage(Mp3PlayerActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The first Mp3PlayerFragment found supplies the page, and the test fails if none is
            // attached.
            if (f instanceof Mp3PlayerFragment) return f.getView();
        }
        throw new AssertionError("no songs page");
    }

    /** The on/off switch in the screen's toolbar. */
    static Switch menuSwitch(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The switch is the action view of the toolbar menu item menu_switch, so it only exists
        // once the menu has been created.
        return (Switch) toolbar.getMenu().findItem(R.id.menu_switch).getActionView();
    }

    /** Drags the pager a quarter page and returns the page's scale during the drag (1 before it). */
    static float scaleWhileDragging(ViewPager pager, View page) {
        // The pager gets a fixed 480 x 800 measure and layout so that drag offsets map to page
        // positions.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The scale is reset first, so the value read reflects only this drag.
        page.setScaleX(1f);
        pager.beginFakeDrag();
        // -120 px is a quarter of the 480 px width, leftward, which keeps the drag in progress
        // while the transform runs.
        pager.fakeDragBy(-120);
        float scale = page.getScaleX();
        // The fake drag is ended so the pager is not left mid-drag for the next call.
        pager.endFakeDrag();
        return scale;
    }

    static void clickSwatch(View root, int color) {
        View swatch = findSwatch(root, color);
        // A missing swatch fails the test and names the colour in hex.
        if (swatch == null) throw new AssertionError("no swatch " + Integer.toHexString(color));
        swatch.performClick();
    }

    private static View findSwatch(View v, int color) {
        // The search is depth-first and returns the first swatch whose background default colour
        // matches. It relies on swatch backgrounds being GradientDrawables.
        if (v instanceof ColorPickerSwatch
                && ((GradientDrawable) v.getBackground()).getColor().getDefaultColor() == color) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findSwatch(((ViewGroup) v).getChildAt(i), color);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // The text must match exactly, and the search walks the whole tree depth-first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
