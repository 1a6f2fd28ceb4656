package com.pelnotra.mp3player;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.pelnotra.mp3player.PlaybackTest.PREFS;
import static com.pelnotra.mp3player.PlaybackTest.addSensor;
import static com.pelnotra.mp3player.PlaybackTest.click;
import static com.pelnotra.mp3player.PlaybackTest.hover;
import static com.pelnotra.mp3player.PlaybackTest.idle;
import static com.pelnotra.mp3player.PlaybackTest.later;
import static com.pelnotra.mp3player.PlaybackTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private MusicService service;
    private Uri[] uris;
    private Mp3PlayerActivity main;

    @Before
    public void setUp() {
        G.serviceMusic = null;
    }

    /** Starts the app on n songs of the given length, listed in order, and plays the first. */
    private void startPlaying(int n, long durationMs) throws Exception {
        service = Host.setUp();
        uris = new Uri[n];
        for (int i = 0; i < n; i++) {
            uris[i] = Host.addSong("/music/" + i + ".mp3", "Song " + i, "Artist", "Album", durationMs);
        }
        main = Host.start();
        tapRow(main, 0);
    }

    private int playing() {
        for (int i = 0; i < uris.length; i++) {
            if (DataSource.toDataSource(Host.app(), uris[i]).equals(shadowOf(service.getMediaPlayer()).getDataSource())) return i;
        }
        return -1;
    }

    private static void save(String key, Object value) {
        android.content.SharedPreferences.Editor editor = Host.app().getSharedPreferences(
                Host.app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) editor.putBoolean(PREFS + key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(PREFS + key, (Float) value);
        else editor.putInt(PREFS + key, (Integer) value);
        editor.commit();
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        startPlaying(3, 600000);
        click(main, R.id.btnPrevious);
        assertEquals(2, playing());
        click(main, R.id.btnNext);
        assertEquals(0, playing());
    }

    @Test
    public void shuffleNeverRepeatsTheSongWithTwoOrMore() throws Exception {
        startPlaying(3, 600000);
        click(main, R.id.btnShuffle);
        boolean leftOrder = false;
        for (int i = 0; i < 30; i++) {
            int before = playing();
            click(main, i % 2 == 0 ? R.id.btnNext : R.id.btnPrevious);
            assertNotEquals(before, playing());
            leftOrder |= playing() != (before + (i % 2 == 0 ? 1 : 2)) % 3;
        }
        assertTrue(leftOrder);
    }

    @Test
    public void shuffleAlternatesTwoSongs() throws Exception {
        startPlaying(2, 600000);
        click(main, R.id.btnShuffle);
        for (int i = 1; i <= 6; i++) {
            click(main, R.id.btnNext);
            assertEquals(i % 2, playing());
        }
    }

    private Mp3PlayerFragment songsTab() {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Mp3PlayerFragment) return (Mp3PlayerFragment) f;
        }
        throw new AssertionError("no Songs tab");
    }

    @Test
    public void aCompletedSongIsFollowedByTheNextOrRepeatedWhenRepeatIsOn() throws Exception {
        startPlaying(3, 20000);
        later(Duration.ofMillis(20500));
        assertEquals(1, playing());
        assertTrue(service.isPlaying());

        click(main, R.id.btnRepeat);
        later(Duration.ofMillis(20500));
        assertEquals(1, playing());
        assertTrue(service.isPlaying());
        assertTrue(service.getMediaPosition() < 1000);
    }

    @Test
    public void aShakeSkipsOnlyOverTheSavedLevelAndNotTwiceWithinHalfASecond() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 80);
        save("sensor_on", true);
        save("sensor_shake_level", 3.0f);
        startPlaying(3, 600000);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);

        shake(sensors, accelerometer, 2.9f);
        assertEquals(0, playing());
        shake(sensors, accelerometer, 3.1f);
        assertEquals(1, playing());
        later(Duration.ofMillis(300));
        shake(sensors, accelerometer, 3.1f);
        assertEquals(1, playing());
        later(Duration.ofMillis(300));
        shake(sensors, accelerometer, 3.1f);
        assertEquals(2, playing());

        // Switched off on the Sensor screen: back on the main screen, shakes are no longer heard.
        Host.tapDrawer(main, "Sensor");
        save("sensor_on", false);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        later(Duration.ofMillis(600));
        shake(sensors, accelerometer, 3.1f);
        assertEquals(2, playing());
    }

    private static void shake(SensorManager sensors, Sensor accelerometer, float g) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, g * SensorManager.GRAVITY_EARTH}).build(), accelerometer);
        idle();
    }

    @Test
    @Config(instrumentedPackages = "com.pelnotra.mp3player.services") // its clock follows the test's
    public void onlyAWaveBackToFullRangeWithin800msSkips() throws Exception {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY, 5);
        save("sensor_on", true);
        startPlaying(3, 600000);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);

        hover(sensors, proximity, 0f);
        later(Duration.ofMillis(700));
        hover(sensors, proximity, 5f);
        assertEquals(1, playing());

        hover(sensors, proximity, 0f);
        later(Duration.ofMillis(900));
        hover(sensors, proximity, 5f);
        assertEquals(1, playing());

        // A reading short of the full range changes nothing, and a full-range one skips only once.
        hover(sensors, proximity, 0f);
        boolean playingNow = service.isPlaying();
        hover(sensors, proximity, 3f);
        assertEquals(1, playing());
        assertEquals(playingNow, service.isPlaying());
        hover(sensors, proximity, 5f);
        hover(sensors, proximity, 5f);
        assertEquals(2, playing());
    }

    @Test
    public void callStatesPauseAndResumeOnlyWhatTheCallPaused() throws Exception {
        startPlaying(2, 600000);
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

        // Answered call: ringing pauses, off-hook keeps it paused, idle resumes.
        callState(phone, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        callState(phone, TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isPlaying());
        callState(phone, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());

        // Outgoing call: off-hook without ringing pauses, idle resumes.
        callState(phone, TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isPlaying());
        callState(phone, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());

        // Paused by the user: a call leaves it paused.
        click(main, R.id.btnPause);
        callState(phone, TelephonyManager.CALL_STATE_RINGING);
        callState(phone, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.isPlaying());
    }

    private static void callState(TelephonyManager phone, int state) {
        shadowOf(phone).setCallState(state);
        idle();
    }

    @Test
    public void recentlyPlayedKeepsThe200Latest() throws Exception {
        service = Host.setUp();
        Context context = Host.app();
        Playlist.createRecentlyPlayList(context);
        long recent = Playlist.getPlaylistIdByName(context, Playlist.RECENTLY_PLAYED);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", recent);
        for (int i = 1; i <= 200; i++) { // short songs the lists leave out
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, "old " + i);
            song.put(MediaStore.Audio.Media.DURATION, 1000);
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song)));
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            context.getContentResolver().insert(members, member);
        }
        uris = new Uri[]{Host.addSong("/music/new.mp3", "New", "Artist", "Album", 600000)};
        main = Host.start();
        tapRow(main, 0);

        int newId = (int) ContentUris.parseId(uris[0]);
        for (int i = 0; i < 100 && !(Playlist.isExists(context.getContentResolver(), newId, recent) && count(members) == 200); i++) {
            Thread.sleep(50);
        }
        assertTrue(Playlist.isExists(context.getContentResolver(), newId, recent));
        assertEquals(200, count(members));
        assertFalse(Playlist.isExists(context.getContentResolver(), 1, recent));
        assertTrue(Playlist.isExists(context.getContentResolver(), 2, recent));
    }

    private static int count(Uri uri) {
        Cursor c = Host.app().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aSongThePlayerCannotOpenRestartsTheApp() throws Exception {
        service = Host.setUp();
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Unreadable");
        song.put(MediaStore.Audio.Media.DURATION, 600000);
        Host.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        main = Host.start();
        while (shadowOf(Host.app()).getNextStartedActivity() != null) ;

        tapRow(main, 0);
        Intent restart = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Mp3PlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(service.isPlaying());
    }

    @Test
    public void aSavedBassOfZeroLeavesBassBoostOff() throws Exception {
        save("is_equalizer", true);
        save("bass_boost", 0);
        startPlaying(1, 600000);
        BassBoost bass = ReflectionHelpers.getField(songsTab(), "bassBoost");
        assertFalse(bass.getEnabled());
    }

    @Test
    public void playbackGoesOnAfterTheLastScreenUnbinds() throws Exception {
        startPlaying(2, 600000);
        // As on Android, a released player throws.
        shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // What Android does when the last screen unbinds and the started service runs on.
        service.onUnbind(new Intent(Host.app(), MusicService.class));
        click(main, R.id.btnNext);
        assertEquals(1, playing());
        assertTrue(service.isPlaying());
    }
}
