/*
 * Drives the music app end to end under Robolectric. Each test calls start() to create the
 * service, register three ten-minute songs and open the main screen. It then acts as a user would,
 * through list taps, button clicks, notification buttons, swipes, sensor events, phone-state
 * changes and dialog choices, and checks the shared MusicService and the visible controls. The
 * main looper is paused, so every action is followed by idle() to run posted work, and timed
 * behavior is reached by advancing the clock with later(). Preferences and sensors a test depends
 * on are set before start(), so the screens and service read them when created.
 */
package com.pelnotra.mp3player;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.MusicPlayerActivity;
import com.pelnotra.mp3player.activities.MusicPlayerFragment;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.activities.SensorActivity;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Key prefix put in front of every preference name below and of each notification action
     * string.
     */
    static final String PREFS = "com.mp3player.sensormusicplayer.musicplayer.";

    /**
     * Assigned in start(); playing() and every service assertion need start() to have run first.
     */
    private MusicService service;
    private Uri[] uris;

    @Before
    public void setUp() {
        // The static reference outlives a single test in the same JVM, so it is cleared before
        // each test to keep one test's service from leaking into the next.
        G.serviceMusic = null;
    }

    /** The service and three ten-minute songs (listed by title: Alpha, Bravo, Charlie). */
    private Mp3PlayerActivity start() throws Exception {
        service = Host.setUp();
        // The titles are alphabetical in insertion order, so uris[i] is also row i of the list,
        // which is how tapRow(main, 1) is matched against uris[1].
        uris = new Uri[]{
                Host.addSong("/music/a.mp3", "Alpha", "Ann", "One", 600000),
                Host.addSong("/music/b.mp3", "Bravo", "Bob", "Two", 600000),
                Host.addSong("/music/c.mp3", "Charlie", "Cid", "Three", 600000)};
        return Host.start();
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(Duration time) {
        // Moves the looper clock forward by time and runs each task that falls due, so delayed
        // posts such as progress refreshes and timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void tapRow(Activity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.list_songs);
        // A fresh row view is built for the click, and the same index is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the full-screen button, as the user does, and opens the full player it starts. */
    static MusicPlayerActivity openFullPlayer(Activity screen) {
        click(screen, R.id.btnFullScreen);
        // getNextStartedActivityForResult takes the recorded intent off the queue, so it can be
        // read once, and this line fails with a NullPointerException if the click started nothing
        // for a result.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return player;
    }

    /** The song the media player was last given. */
    private Uri playing() {
        // Gives null when the media player holds none of the three songs, for example before
        // anything was played.
        for (Uri uri : uris) {
            if (DataSource.toDataSource(Host.app(), uri).equals(shadowOf(service.getMediaPlayer()).getDataSource())) return uri;
        }
        return null;
    }

    private static String customToast() {
        // The app's toggles use a toast with its own layout, so the text is read from that view
        // rather than from the toast's plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }


    @Test
    public void aTapOnASongPlaysItAndTheControlsFollowTheProgress() throws Exception {
        Mp3PlayerActivity main = start();
        assertTrue(shows(main, R.id.btnPlay));

        tapRow(main, 1);
        // 2.5 s of looper time gives an expected progress of 2000 rather than 2500: per the
        // once-a-second refresh noted in a later test, the bar shows the position from the last
        // whole-second tick.
        later(Duration.ofMillis(2500));

        assertEquals(uris[1], playing());
        assertTrue(service.isPlaying());
        ListView list = (ListView) main.findViewById(R.id.list_songs);
        // Only the playing row shows the equalizer image, while other rows have it GONE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.image_equalizer_effect).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_equalizer_effect).getVisibility());
        assertTrue(shows(main, R.id.btnPause));
        assertFalse(shows(main, R.id.btnPlay));
        SeekBar seek = (SeekBar) main.findViewById(R.id.seekBar);
        assertEquals(600000, seek.getMax());
        assertEquals(2000, seek.getProgress());
        // Only the prefix is checked, with any non-zero value in 00:01 to 00:09 accepted, so the
        // test does not hang on the exact tick.
        assertTrue(text(main, R.id.txtStart).startsWith("00:0"));
        assertFalse("00:00".equals(text(main, R.id.txtStart)));
        assertEquals("10:00", text(main, R.id.txtEnd));
    }

    @Test
    public void playPauseNextPreviousAndSeekDriveThePlayer() throws Exception {
        Mp3PlayerActivity main = start();
        click(main, R.id.btnPlay);
        assertEquals(uris[0], playing());
        assertTrue(service.isPlaying());

        click(main, R.id.btnPause);
        assertFalse(service.isPlaying());
        assertTrue(shows(main, R.id.btnPlay));
        click(main, R.id.btnPlay);
        assertTrue(service.isPlaying());

        click(main, R.id.btnNext);
        assertEquals(uris[1], playing());
        click(main, R.id.btnPrevious);
        assertEquals(uris[0], playing());

        SeekBar seek = (SeekBar) main.findViewById(R.id.seekBar);
        later(Duration.ofSeconds(2));
        // The listener is called directly with fromUser true, as a user drag would, and 300000 ms
        // is the 5:00 point of the ten-minute song.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 300000, true);
        idle();
        assertEquals(300000, service.getMediaPosition());
    }

    @Test
    public void shuffleAndRepeatTogglesShowAToastAndAreSaved() throws Exception {
        Mp3PlayerActivity main = start();
        // The preference file name comes from a string resource, and each key is PREFS plus the
        // setting name.
        android.content.SharedPreferences sp = main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        click(main, R.id.btnShuffle);
        assertEquals("Shuffle On", customToast());
        assertTrue(sp.getBoolean(PREFS + "is_shuffle", false));
        click(main, R.id.btnRepeat);
        assertEquals("Repeat On", customToast());
        assertTrue(sp.getBoolean(PREFS + "is_repeat", false));
        click(main, R.id.btnRepeat);
        assertEquals("Repeat Off", customToast());
        // The default passed here is true, so the check passes only if false was really stored,
        // not merely if the key is missing.
        assertFalse(sp.getBoolean(PREFS + "is_repeat", true));

    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsReachTheService() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 0);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's contentView is a RemoteViews, so it is applied into a throwaway
        // FrameLayout to get real views whose text can be read.
        View shown = shadowOf(nm).getNotification(MusicService.NOTIFICATION_ID).contentView
                .apply(main, new FrameLayout(main));
        assertEquals("Alpha", ((TextView) shown.findViewById(R.id.notify_song_name)).getText().toString());

        // Request codes and action names must match those the service used when it built the
        // notification buttons, otherwise the lookup with FLAG_NO_CREATE finds nothing.
        pressNotificationButton(103, "NEXT");
        assertEquals(uris[1], playing());
        pressNotificationButton(101, "PAUSE");
        assertFalse(service.isPlaying());
        pressNotificationButton(105, "PLAY");
        assertTrue(service.isPlaying());
        pressNotificationButton(102, "PREVIOUS");
        assertEquals(uris[0], playing());
        // The notification is read again to prove it was refreshed after the song changed twice.
        shown = shadowOf(nm).getNotification(MusicService.NOTIFICATION_ID).contentView.apply(main, new FrameLayout(main));
        assertEquals("Alpha", ((TextView) shown.findViewById(R.id.notify_song_name)).getText().toString());

        // STOP ends the app (System.exit); only its routing is checked.
        PendingIntent stop = PendingIntent.getService(Host.app(), 104, new Intent(PREFS + "STOP"), PendingIntent.FLAG_NO_CREATE);
        // The STOP intent is never delivered; it is only resolved to confirm it would reach
        // MusicService.
        assertEquals(MusicService.class.getName(), Host.app().getPackageManager()
                .resolveService(shadowOf(stop).getSavedIntent(), 0).serviceInfo.name);
    }

    /**
     * Android resolves the button's implicit intent through the manifest's intent-filter and delivers
     * it to the running service; Robolectric refuses implicit service intents, so the test does that.
     */
    private void pressNotificationButton(int requestCode, String action) {
        // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent, so a
        // non-null result proves the service registered this exact request code and action.
        PendingIntent button = PendingIntent.getService(Host.app(), requestCode,
                new Intent("com.mp3player.sensormusicplayer.musicplayer." + action), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(action, button);
        Intent sent = shadowOf(button).getSavedIntent();
        assertEquals(MusicService.class.getName(),
                Host.app().getPackageManager().resolveService(sent, 0).serviceInfo.name);
        // The resolved intent is handed straight to the running service instance, with flags 0 and
        // startId 1, and the looper is idled so the reaction is visible.
        service.onStartCommand(sent, 0, 1);
        idle();
    }

    @Test
    public void eachPlayedSongLandsInRecentlyPlayed() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 2);
        // The first insert is awaited before skipping, so the second wait can tell the two inserts
        // apart.
        waitForPlaylist(main, Playlist.RECENTLY_PLAYED, 1);
        // Next from row 2, the last song, wraps around to uris[0], as the final assertion shows.
        click(main, R.id.btnNext);

        long recent = waitForPlaylist(main, Playlist.RECENTLY_PLAYED, 2);
        assertTrue(Playlist.isExists(main.getContentResolver(), (int) android.content.ContentUris.parseId(uris[2]), recent));
        assertTrue(Playlist.isExists(main.getContentResolver(), (int) android.content.ContentUris.parseId(uris[0]), recent));
    }

    /** The Recently Played insert runs on its own thread; waits for the playlist to hold n songs. */
    static long waitForPlaylist(Context context, String name, int n) throws InterruptedException {
        // Waits in real time, not looper time, because the insert runs on another thread: 100
        // tries of 50 ms give up after about 5 seconds.
        for (int i = 0; i < 100; i++) {
            long id = Playlist.getPlaylistIdByName(context, name);
            // An id of 0 is treated as the playlist not existing yet.
            if (id != 0) {
                android.database.Cursor c = context.getContentResolver().query(
                        android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", id), null, null, null, null);
                int count = c.getCount();
                c.close();
                // At least n members are needed, so extra entries from earlier plays don't fail
                // the wait.
                if (count >= n) return id;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " never held " + n + " songs");
    }

    @Test
    public void theFullScreenPlayerShowsTheSongAndFollowsSwipesAndTaps() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 1);
        MusicPlayerActivity player = openFullPlayer(main);

        assertEquals("Bravo", text(player, R.id.txtSongTitle));
        // The full player shows the title in its own text view and the artist as the action bar
        // title.
        assertEquals("Bob", player.getSupportActionBar().getTitle());
        View art = player.findViewById(R.id.image_album_art);
        assertNotNull(((android.widget.ImageView) art).getDrawable());

        // A 300-pixel move to the left goes to the next song (Bravo to Charlie), and the same move
        // to the right goes back.
        swipe(art, -300);
        assertEquals(uris[2], playing());
        // The title view changes only after a refresh, so the clock is moved just past one second
        // before reading it.
        later(Duration.ofMillis(1100));
        assertEquals("Charlie", text(player, R.id.txtSongTitle));
        swipe(art, 300);
        assertEquals(uris[1], playing());

        // A tap with no movement toggles playback: the first pauses and the second resumes.
        swipe(art, 0);
        assertFalse(service.isPlaying());
        assertTrue(shows(player, R.id.btnPlay));
        swipe(art, 0);
        assertTrue(service.isPlaying());
    }

    /** A finger on the album art moving dx pixels (0 is a tap). */
    static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        // A swipe gets one MOVE at half the distance between DOWN and UP. A tap sends only DOWN
        // and UP at the same point, (400, 300).
        if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
        idle();
    }

    @Test
    public void theFavouriteActionAddsAndRemovesAndItsIconFollows() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 0);
        MusicPlayerActivity player = openFullPlayer(main);
        android.view.MenuItem favorite = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorites);
        // Before the song is added, the action's icon is created from ic_favorites_remove, and it
        // switches to ic_favorites once the song is in the playlist.
        assertEquals(R.drawable.ic_favorites_remove, shadowOf(favorite.getIcon()).getCreatedFromResId());
        // The numeric song id is the last segment of its content Uri, the form Playlist.isExists
        // takes.
        int alpha = (int) android.content.ContentUris.parseId(uris[0]);

        // The first selection adds the song and the second, below, removes it again.
        player.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, favorite);
        long favorites = Playlist.getPlaylistIdByName(player, Playlist.FAVORITES);
        assertTrue(Playlist.isExists(player.getContentResolver(), alpha, favorites));
        assertEquals(R.drawable.ic_favorites, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertEquals("Added to My Favorite", customToast());

        player.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, favorite);
        assertFalse(Playlist.isExists(player.getContentResolver(), alpha, favorites));
        assertEquals(R.drawable.ic_favorites_remove, shadowOf(favorite.getIcon()).getCreatedFromResId());
    }

    @Test
    public void aTapOpensAndPlaysInTheFullPlayerWhenTheMusicControlIsHidden() throws Exception {
        // commit() writes at once, so the main screen reads the hidden setting when it is created.
        Host.app().getSharedPreferences(Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(PREFS + "show_music_control", false).commit();
        Mp3PlayerActivity main = start();
        assertFalse(shows(main, R.id.musicControlLayout));

        // With the control hidden, the tap opens the full player instead, and the song is only
        // checked as playing after that activity has been built and idled.
        tapRow(main, 2);
        Robolectric.buildActivity(MusicPlayerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        idle();
        assertEquals(uris[2], playing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theSleepTimerPausesPlaybackAfterTheChosenTime() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 0);
        Host.tapDrawer(main, "Sleep Timer");
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the first duration in the dialog, which the toast confirms as 5 minutes.
        shadowOf(timer).clickOnItem(0);
        idle();
        assertEquals("Music pauses in 5 minutes", ShadowToast.getTextOfLatestToast());

        // After 4 minutes playback continues, and after one more minute, 5 in all, the timer has
        // paused it.
        later(Duration.ofMinutes(4));
        assertTrue(service.isPlaying());
        later(Duration.ofMinutes(1));
        assertFalse(service.isPlaying());
        assertTrue(shows(main, R.id.btnPlay));
    }

    @Test
    public void aRingingCallPausesPlaybackAndIdleResumesIt() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 0);
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

        // Setting the call state on the shadow notifies registered phone-state listeners. Ringing
        // pauses the song, and going back to idle resumes the same song.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(service.isPlaying());
        assertTrue(shows(main, R.id.btnPlay));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(uris[0], playing());
    }

    /** Sensors must exist before MusicService is created (Host.setUp). */
    static Sensor addSensor(int type, float maxRange) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // The maximum range is set because the tests send values relative to it: 5 is also the far
        // reading used for the proximity sensor.
        shadowOf(sensor).setMaximumRange(maxRange);
        shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    @Test
    public void aShakeSkipsToTheNextSongAtTheLevelSetOnTheSensorScreen() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 40);
        Mp3PlayerActivity main = start();
        tapRow(main, 0);

        Host.tapDrawer(main, "Sensor");
        Intent toSensor = shadowOf(main).getNextStartedActivityForResult().intent;
        SensorActivity screen = Robolectric.buildActivity(SensorActivity.class, toSensor).setup().get();
        idle();
        ((Switch) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_switch).getActionView()).setChecked(true);
        ((Switch) screen.findViewById(R.id.sensorShakeSwitch)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.seek_shake_sensor_level)).setProgress(10); // level 2.0
        // Handing RESULT_OK back to the main screen with the same intent is what makes it pick up
        // the settings just changed on the sensor screen.
        shadowOf(main).receiveResult(toSensor, Activity.RESULT_OK, null);

        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // 25 m/s² divided by standard gravity (9.81) is about 2.55 g, above the 2.0 level set by
        // the seek bar, so the shake counts and skips from Alpha to Bravo.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{25f, 0, 0}).build(), accelerometer); // 2.5 g
        idle();
        assertEquals(uris[1], playing());
    }

    @Test
    @Config(instrumentedPackages = "com.pelnotra.mp3player.services") // its clock follows the test's
    public void theProximitySensorTogglesPlayPauseAndAQuickWaveSkips() throws Exception {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY, 5);
        Host.app().getSharedPreferences(Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(PREFS + "sensor_on", true).commit();
        Mp3PlayerActivity main = start();
        tapRow(main, 0);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);

        // A reading of 0 means near and 5 means far. The first near pauses, and far after two
        // seconds is too slow to count as a wave, so the song stays Alpha.
        hover(sensors, proximity, 0f);
        assertFalse(service.isPlaying());
        later(Duration.ofSeconds(2));
        hover(sensors, proximity, 5f);
        assertEquals(uris[0], playing());
        // Near again resumes playback. Far only 300 ms later counts as a quick wave and skips to
        // Bravo.
        hover(sensors, proximity, 0f);
        assertTrue(service.isPlaying());
        later(Duration.ofMillis(300));
        hover(sensors, proximity, 5f);
        assertEquals(uris[1], playing());
    }

    static void hover(SensorManager sensors, Sensor proximity, float distance) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{distance}).build(), proximity);
        idle();
    }

    @Test
    public void theSavedEqualizerAndBassBoostAreAppliedWhenTheSongsListOpens() throws Exception {
        // Saved before start() so the Songs tab finds these values when it sets up its effects,
        // with only band1 given a level.
        Host.app().getSharedPreferences(Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(PREFS + "is_equalizer", true).putInt(PREFS + "bass_boost", 600)
                .putInt(PREFS + "band1", 75).commit();
        Mp3PlayerActivity main = start();

        // Robolectric keeps no list of the effects made on SDK 35: the Songs tab's own are read.
        Object songs = null;
        // The Songs tab is found by type among the main screen's fragments, and if there were
        // several, the last one found would be used.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof Mp3PlayerFragment) songs = f;
        // The effects are read from private fields by name, so renaming those fields in the
        // fragment breaks this test.
        Equalizer equalizer = ReflectionHelpers.getField(songs, "equalizer");
        BassBoost bass = ReflectionHelpers.getField(songs, "bassBoost");
        assertTrue(equalizer.getEnabled());
        // Position 75 of 0..100 on the device's -1500..1500 millibels; band 2 was never saved.
        assertEquals(750, equalizer.getBandLevel((short) 0));
        assertEquals(0, equalizer.getBandLevel((short) 1));
        assertTrue(bass.getEnabled());
        assertEquals(600, bass.getRoundedStrength());
    }

    @Test
    public void aSongListScreenLetsGoOfTheServiceAndItsEffectsWhenItCloses() throws Exception {
        Host.app().getSharedPreferences(Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(PREFS + "is_equalizer", true).commit();
        Mp3PlayerActivity main = start();
        ActivityController<PlayMusicActivity> list = Robolectric.buildActivity(PlayMusicActivity.class,
                Host.openRecentlyAdded(main)).setup();
        idle();
        Object songs = list.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Equalizer equalizer = ReflectionHelpers.getField(songs, "equalizer");
        BassBoost bass = ReflectionHelpers.getField(songs, "bassBoost");

        // A full teardown of only the list screen, while the main screen stays open and keeps its
        // own binding.
        list.pause().stop().destroy();
        // Exactly one unbind has happened so far, the list screen's.
        assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
        assertTrue(SettingsRulesTest.released(equalizer));
        assertTrue(SettingsRulesTest.released(bass));
    }

    @Test
    public void theFullPlayerScrollsOneTitleAtATimeAndOpensWithoutAList() throws Exception {
        Mp3PlayerActivity main = start();
        tapRow(main, 0);
        MusicPlayerActivity player = openFullPlayer(main);
        MusicPlayerFragment screen = (MusicPlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Robolectric runs an animation to its end whenever the looper idles: the songs change
        // between two of the screen's once-a-second refreshes, without idling.
        int before = AnimationHandler.getAnimationCount();
        for (int i = 0; i < 3; i++) {
            service.nextSong();
            screen.setupViews();
        }
        assertEquals(before + 1, AnimationHandler.getAnimationCount());

        // Opened without a song list while the service plays: nothing to show or share, and no crash.
        MusicPlayerActivity bare = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        assertFalse(shows(bare, R.id.btnNext));
        // Share is selected with no song list to prove the action completes without throwing.
        bare.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                ((Toolbar) bare.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share_file));
    }
}
