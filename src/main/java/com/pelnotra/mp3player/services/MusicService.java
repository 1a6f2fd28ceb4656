/*
 * Runs music playback as an Android service that keeps going after its screens unbind. Bound
 * clients hand it a song list through PlayerBinder and setSongList, then pick songs with
 * setSelectedSong, which posts a custom notification and prepares the MediaPlayer asynchronously
 * so that onPrepared starts the sound. Playback is steered from four places that funnel into
 * playSong, pauseSong, nextSong and previousSong: bound callers, notification buttons arriving as
 * start commands, the proximity and shake sensors, and call-state changes. SONG_POS, mState and
 * the notification's RemoteViews are the state these paths share. A handler loop broadcasts
 * progress each second while sound plays, and every play or pause button change broadcasts the
 * play state and position.
 */
package com.pelnotra.mp3player.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.helper.ShakeDetector;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * The player's prepared, completion and error callbacks are registered on this service, so the
 * single player reports straight back into the service's own playlist logic.
 */
public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Action of the once-per-second progress broadcast sent by LogMediaPosition; the one
     * seekIntent built in onCreate is reused for every send.
     */
    public static final String BROADCAST_ACTION = "com.mp3player.sensormusicplayer.musicplayer.seekprogress";
    /**
     * Action of the play-state broadcast from sendState, carrying the show_playing and song_pos
     * extras.
     */
    public static final String BROADCAST_ACTION_STATE = "com.mp3player.sensormusicplayer.musicplayer.state";

    private Intent seekIntent;
    private Intent stateIntent;

    private boolean isShuffle;
    private boolean isRepeat;
    private boolean isSensorOn;
    private boolean isSensorProximityOn;
    private boolean isSensorShakeOn;

    private float shakeSensorLevel;
    /**
     * Index into mListSongs of the current song; the navigation methods wrap it around the list
     * ends, and setSelectedSong writes it before loading.
     */
    private int SONG_POS = 0;

    private MediaPlayer mPlayer;
    private ArrayList<Song> mListSongs;
    private Random rand;
    private final IBinder musicBind = new PlayerBinder();
    private SharedPreferences sp;
    private Uri mSongUri;

    private NotificationManager mManager;
    /**
     * Public and mutable: setSelectedSong overwrites it with the id its caller passes, and every
     * later notify and cancel uses the current value, so the service's own calls pass this field
     * back to keep one id.
     */
    public static int NOTIFICATION_ID = 11;
    private Notification mNotification;
    Notification.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * One request code per notification button, used when building that button's service
     * PendingIntent.
     */
    private static final int REQUEST_CODE_PAUSE = 101;
    private static final int REQUEST_CODE_PREVIOUS = 102;
    private static final int REQUEST_CODE_NEXT = 103;
    private static final int REQUEST_CODE_STOP = 104;
    private static final int REQUEST_CODE_PLAY = 105;

    /**
     * Actions sent back to onStartCommand when a notification button fires; each one must match a
     * branch there.
     */
    private final String ACTION_STOP = "com.mp3player.sensormusicplayer.musicplayer.STOP";
    private final String ACTION_NEXT = "com.mp3player.sensormusicplayer.musicplayer.NEXT";
    private final String ACTION_PREVIOUS = "com.mp3player.sensormusicplayer.musicplayer.PREVIOUS";
    private final String ACTION_PAUSE = "com.mp3player.sensormusicplayer.musicplayer.PAUSE";
    private final String ACTION_PLAY = "com.mp3player.sensormusicplayer.musicplayer.PLAY";

    private RemoteViews notificationView;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;
    /**
     * Stays 0 until a song is first started; playSong and seekTo treat 0 as nothing loaded and
     * select position 0 first, and the proximity toggle checks for STATE_PLAYING.
     */
    private int mState = 0;

    private final Handler handler = new Handler();
    private ShakeDetector mShakeDetector;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mProximity;

    /**
     * Timing of a proximity cover-and-uncover gesture in milliseconds from
     * System.currentTimeMillis; all three are reset to zero after each timed uncover.
     */
    private long estimatedTime;
    private long startTime, endTime;
    /**
     * True after a near reading, so each cover is timed only once by the next far reading.
     */
    private boolean prevSensorState;

    /**
     * isCalling is set on ringing and cleared on idle, so an off-hook event that follows a ringing
     * call leaves wasPlaying alone; wasPlaying records whether the call paused the music and so
     * whether idle resumes it.
     */
    private boolean isCalling;
    private boolean wasPlaying;
    private TeleListener phoneStateListener;


    /**
     * Filled by LogMediaPosition only while sound plays; getMediaMax returns the last stored
     * duration, which is 0 until the first such tick.
     */
    private int mediaPosition, mediaMax;

    private String bodyColor;

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    /**
     * Queries the player directly, with no IllegalStateException guard, unlike getMediaPosition
     * and isPlaying.
     */
    public int getDuration() {
        return mPlayer.getDuration();
    }

    public int getSongPos() {
        return SONG_POS;
    }

    /**
     * Returns 0 when the player's state does not allow a position query, for example before any
     * data source is set.
     */
    public int getMediaPosition() {
        try {
            return mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return 0;
    }

    public int getMediaMax() {
        return mediaMax;
    }

    public boolean isPlaying() {
        try {
            return mPlayer.isPlaying();
        } catch (IllegalStateException e) {
        }
        return false;
    }

    /**
     * Needs setSongList to have been called first, or mListSongs is null.
     */
    public int getSongCount() {
        return mListSongs.size();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Shuffle, repeat and the sensor master switch default to off; both sensor kinds default
        // to on and the shake level to 3.0.
        sp = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        isShuffle = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.is_shuffle", false);
        isRepeat = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.is_repeat", false);

        isSensorOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_on", false);
        isSensorShakeOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_on", true);
        isSensorProximityOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_proximity_on", true);
        shakeSensorLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_level", 3.0f);

        rand = new Random();

        seekIntent = new Intent(BROADCAST_ACTION);
        stateIntent = new Intent(BROADCAST_ACTION_STATE);
        wasPlaying = false;
        isCalling = false;

        // The listeners are attached once here; startSong attaches only the prepared listener
        // again after each reset.
        mPlayer = new MediaPlayer();
        initPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);

        notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationView = new RemoteViews(getPackageName(), R.layout.notification_mediacontroller);
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
        // would make service creation fail.
        if (notificationView != null && bodyColor != null)
            notificationView.setInt(R.id.notification_layout, "setBackgroundColor", Color.parseColor(bodyColor));

        prevSensorState = false;
        estimatedTime = startTime = endTime = 0L;

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                nextSong();
            }
        });
        // A static threshold on ShakeDetector, so it holds for every detector instance; each
        // detected shake skips to the next song.
        ShakeDetector.SHAKE_THRESHOLD_GRAVITY = shakeSensorLevel;
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A sensor is listened to only when both the master switch and its own switch are on;
        // checkSensor makes the same choice again later.
        if (isSensorOn && isSensorProximityOn)
            mSensorManager.registerListener(proximitySensorEventListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        if (isSensorOn && isSensorShakeOn)
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        // Call-state events pause and resume playback through TeleListener; onDestroy removes this
        // listener.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new TeleListener();
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Re-reads the body color and re-posts the notification so the new background shows; before
     * showNotification first runs, only the RemoteViews is changed.
     */
    public void setTheme() {
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
        if (notificationView != null)
            notificationView.setInt(R.id.notification_layout, "setBackgroundColor", Color.parseColor(bodyColor));
        if (mNotification != null)
            notificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Meant to run after the sensor settings change: registers or unregisters each listener to
     * match the stored flags and updates the shake threshold for every detector.
     */
    public void checkSensor() {
        isSensorOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_on", false);
        isSensorShakeOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_on", true);
        isSensorProximityOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_proximity_on", true);
        shakeSensorLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_level", 3.0f);
        ShakeDetector.SHAKE_THRESHOLD_GRAVITY = shakeSensorLevel;
        if (isSensorOn && isSensorProximityOn)
            mSensorManager.registerListener(proximitySensorEventListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        else
            mSensorManager.unregisterListener(proximitySensorEventListener);
        if (isSensorOn && isSensorShakeOn)
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        else
            mSensorManager.unregisterListener(mShakeDetector);
    }

    /**
     * Sleep timer: posts one pause after duration milliseconds on the calling thread's looper;
     * each call posts its own independent pause.
     */
    public void setTimer(long duration) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseSong();
            }
        }, duration);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty action skips all branches and just returns the default result.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PAUSE)) {
                    pauseSong();
                } else if (action.equals(ACTION_NEXT)) {
                    nextSong();
                } else if (action.equals(ACTION_PREVIOUS)) {
                    previousSong();
                } else if (action.equals(ACTION_STOP)) {
                    stopSong();
                    stopSelf();
                } else if (action.equals(ACTION_PLAY)) {
                    playSong();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The service is also started, so it goes on playing (notification buttons, sensors) after the
     * last screen unbinds; the player is released in onDestroy.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Also reached after a player error, because onError returns false; repeat reloads the same
     * position, otherwise the list advances by the shuffle or wrap rules.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (isRepeat)
            repeatSong();
        else
            nextSong();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Start waits until here because startSong uses prepareAsync, and starting an unprepared
        // player would fail.
        mPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion.
        return false;
    }

    private void initPlayer() {
        // A partial wake lock keeps the CPU running for playback with the screen off; the platform
        // requires the WAKE_LOCK permission for it.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * reset returns the player to idle so a new source can be set from any earlier state, and
     * prepareAsync returns at once, leaving onPrepared to start the sound. mState becomes playing
     * before preparation finishes. updateNotification needs mNotification to exist, which is why
     * setSelectedSong calls showNotification first. Any failure, such as an unreadable URI, is
     * logged and relaunches the main activity.
     */
    public void startSong(Uri songURI, String songName) {
        mState = STATE_PLAYING;
        mSongUri = songURI;
        try {
            mPlayer.reset();
            mPlayer.setDataSource(getApplicationContext(), mSongUri);
            mPlayer.setOnPreparedListener(this);
            mPlayer.prepareAsync();
            updateNotification(songName);
            setupHandler();
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            restartApp();
        }
    }

    private void setupHandler() {
        // Removing before posting keeps exactly one progress loop running, however many songs are
        // started.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000);
    }

    /**
     * Posts itself again every 1000 ms until onDestroy removes it; ticks while nothing plays send
     * nothing.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            LogMediaPosition();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The intent carries only is_playing, while position and duration are kept in fields.
     * Exceptions from a player in a bad state are swallowed so the loop keeps running.
     */
    private void LogMediaPosition() {
        try {
            if (mPlayer.isPlaying()) {
                mediaPosition = mPlayer.getCurrentPosition();
                mediaMax = mPlayer.getDuration();
                seekIntent.putExtra("is_playing", mPlayer.isPlaying());
                sendBroadcast(seekIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * show_playing is true when the play button is shown, that is, when playback is paused;
     * song_pos is the current SONG_POS.
     */
    private void sendState(boolean isPlaying) {
        stateIntent.putExtra("show_playing", isPlaying);
        stateIntent.putExtra("song_pos", SONG_POS);
        sendBroadcast(stateIntent);
    }

    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * Flips the flag and writes it synchronously with commit, so the next onCreate reads the same
     * value; returns the new state.
     */
    public boolean turnShuffleOnOff() {
        if (isShuffle)
            isShuffle = false;
        else
            isShuffle = true;
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.is_shuffle", isShuffle);
        editor.commit();
        return isShuffle;
    }

    /**
     * Works like turnShuffleOnOff for the repeat flag, which onCompletion reads.
     */
    public boolean turnRepeatOnOff() {
        if (isRepeat)
            isRepeat = false;
        else
            isRepeat = true;
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.is_repeat", isRepeat);
        editor.commit();
        return isRepeat;
    }

    /**
     * A player that cannot stop in its current state throws, and that is ignored so the
     * notification is still removed; System.exit then ends the whole process.
     */
    public void stopSong() {
        try {
            mPlayer.stop();
        } catch (RuntimeException e) {

        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(NOTIFICATION_ID);
        System.exit(0);
    }

    /**
     * Reloads the current position from its start; with no song list set, it relaunches the main
     * activity instead.
     */
    public void repeatSong() {
        if (mListSongs != null) {
            setSelectedSong(SONG_POS, MusicService.NOTIFICATION_ID);
            updateRemoteView(false);
        } else
            restartApp();
    }

    /**
     * Shuffle picks a different random index; otherwise the index steps forward and wraps. With 3
     * songs, index 2 goes to 0 and index 1 goes to 2. The second bound check sends an index
     * already past the end back to 0, for example 5 in a list that has shrunk to 3.
     */
    public void nextSong() {
        if (mListSongs != null) {
            if (isShuffle)
                SONG_POS = getRandomSongPosition(SONG_POS);
            else {
                if (SONG_POS == mListSongs.size() - 1)
                    SONG_POS = 0;
                else {
                    SONG_POS++;
                    if (SONG_POS >= mListSongs.size())
                        SONG_POS = 0;
                }
            }

            setSelectedSong(SONG_POS, MusicService.NOTIFICATION_ID);
            updateRemoteView(false);
        } else
            restartApp();
    }

    /**
     * Looks the playlist up by name, creating it and looking it up again when it is missing, then
     * adds the song at songPos. It runs on a worker thread from setSelectedSong, and an index no
     * longer in the list is ignored.
     */
    private void addToRecentlyPlayList(int songPos) {
        long playlistId = Playlist.getPlaylistIdByName(this, "Recently Played");
        if (playlistId == Playlist.NO_PLAYLIST_FOUND) {
            Playlist.createRecentlyPlayList(this);
            playlistId = Playlist.getPlaylistIdByName(this, "Recently Played");
        }
        try {
            Playlist.addToRecentlyPlayList(getContentResolver(), mListSongs.get(songPos).getSongId(), playlistId);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * Mirrors nextSong: with 3 songs, index 0 wraps to 2 and index 2 goes to 1. An index still
     * past the end after the decrement, such as 5 becoming 4 in a 3-song list, is pulled back to
     * the last index, 2.
     */
    public void previousSong() {
        if (mListSongs != null) {
            if (isShuffle)
                SONG_POS = getRandomSongPosition(SONG_POS);
            else {
                if (SONG_POS == 0)
                    SONG_POS = mListSongs.size() - 1;
                else {
                    SONG_POS--;
                    if (SONG_POS >= mListSongs.size())
                        SONG_POS = mListSongs.size() - 1;
                }
            }
            setSelectedSong(SONG_POS, MusicService.NOTIFICATION_ID);
            updateRemoteView(false);
        } else
            restartApp();
    }

    /**
     * Called whenever service state is missing; FLAG_ACTIVITY_NEW_TASK is needed to start an
     * activity from a service context.
     */
    public void restartApp() {
        Intent mStartActivity = new Intent(MusicService.this, Mp3PlayerActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    /**
     * Draws until the index differs from the current one, so shuffle never plays the same song
     * twice in a row; with one song or none it returns the input unchanged. With 4 songs and
     * current 2, draws of 2 are retried until 0, 1 or 3 comes up.
     */
    private int getRandomSongPosition(int currentSongPos) {
        if (mListSongs.size() > 1) {
            int newSongPos = currentSongPos;
            while (newSongPos == currentSongPos) {
                newSongPos = rand.nextInt(mListSongs.size());
            }
            return newSongPos;
        }
        return currentSongPos;
    }

    /**
     * The position is in milliseconds. Before any song is loaded, position 0 of the list is
     * selected first; exceptions from the player are ignored.
     */
    public void seekTo(int position) {
        if (mState == 0)
            setSelectedSong(0, MusicService.NOTIFICATION_ID);
        try {
            mPlayer.seekTo(position);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the play button and marks the state paused even if the player's pause threw; the
     * null-player branch relaunches the activity.
     */
    public void pauseSong() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
            }
            updateRemoteView(true);
            mState = STATE_PAUSED;
        } else {
            Log.d("restart_pauseSong", "mPlayer = null");
            restartApp();
        }
    }

    /**
     * With nothing loaded yet, selecting position 0 starts playback through preparation; otherwise
     * the paused player resumes at its current position. The pause button is shown either way.
     */
    public void playSong() {
        if (mState == 0)
            setSelectedSong(0, MusicService.NOTIFICATION_ID);
        else {
            try {
                mPlayer.seekTo(mPlayer.getCurrentPosition());
                mPlayer.start();
                mState = STATE_PLAYING;
            } catch (IllegalStateException e) {
            }
        }
        updateRemoteView(false);
    }

    public void setSongURI(Uri songUri) {
        mSongUri = songUri;
    }

    /**
     * Stores the position and notification id, then needs a song list and does nothing if it is
     * null. An index past the end relaunches the activity, and so does any non-negative index on
     * an empty list. showNotification runs before startSong because startSong's updateNotification
     * relaunches the app when no notification exists yet.
     */
    public void setSelectedSong(int songPosition, int notificationId) {
        SONG_POS = songPosition;
        NOTIFICATION_ID = notificationId;
        if (mListSongs != null) {
            if (SONG_POS <= mListSongs.size() - 1) {
                if (mListSongs.size() > 0) {
                    try {
                        setSongURI(mListSongs.get(SONG_POS).getSongUri());
                        showNotification();
                        startSong(mListSongs.get(SONG_POS).getSongUri(),
                                mListSongs.get(SONG_POS).getSongName());
                        updateRemoteView(false);
                        // The Recently Played insert runs on its own thread, so the content
                        // resolver work stays off the calling thread. It takes the position chosen
                        // here, not SONG_POS as it is when the thread runs.
                        final int playedPos = SONG_POS;
                        new Thread() {
                            @Override
                            public void run() {
                                addToRecentlyPlayList(playedPos);
                            }
                        }.start();
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }
                } else {
                    restartApp();
                }
            } else {
                restartApp();
            }
        }
    }

    /**
     * Holds the caller's list object itself, so later changes made through the caller's reference
     * are seen by the navigation methods.
     */
    public void setSongList(ArrayList<Song> songs) {
        mListSongs = songs;
    }

    /**
     * Builds the media notification from the shared RemoteViews. On Android O and later a
     * low-importance channel is created first, because notifications there need one. Each button
     * gets a service PendingIntent carrying one ACTION constant for onStartCommand, and tapping
     * the body opens the main activity. It reads the song at SONG_POS, so the list and index must
     * be set.
     */
    public void showNotification() {
        NotificationManager channelManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel
                    = new NotificationChannel("music_player", "Play Music",
                    NotificationManager.IMPORTANCE_LOW);
            channelManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId("music_player");
        }

        notificationView.setTextViewText(R.id.notify_song_name, mListSongs.get(SONG_POS).getSongName());

        Intent stopIntent = new Intent(ACTION_STOP);
        PendingIntent pStopIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_stop, pStopIntent);

        Intent previousIntent = new Intent(ACTION_PREVIOUS);
        PendingIntent pPreviousIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PREVIOUS, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_previous, pPreviousIntent);

        Intent nextIntent = new Intent(ACTION_NEXT);
        PendingIntent pNextIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_NEXT, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_next, pNextIntent);

        Intent pauseIntent = new Intent(ACTION_PAUSE);
        PendingIntent pPauseIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PAUSE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_pause, pPauseIntent);

        Intent playIntent = new Intent(ACTION_PLAY);
        PendingIntent pPlayIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_play, pPlayIntent);

        Intent notificationIntent = new Intent(this, Mp3PlayerActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // setOngoing stops the user from swiping the notification away.
        mNotification = notificationBuilder
                .setSmallIcon(R.drawable.app_ic)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContent(notificationView)
                .setDefaults(Notification.FLAG_NO_CLEAR)
                .build();
        notificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Changes only the title in the existing notification's content view and re-posts it under the
     * same id; with no notification built yet, it relaunches the activity.
     */
    private void updateNotification(String songName) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotification != null) {
            mNotification.contentView.setTextViewText(R.id.notify_song_name, songName);
            notificationManager.notify(NOTIFICATION_ID, mNotification);
        } else {
            Log.d("restart_updatenotif", "mNotification = null");
            restartApp();
        }
    }

    /**
     * Swaps which of play and pause is visible, with true showing play for the paused state, then
     * re-posts the notification and broadcasts that state. It needs showNotification to have run
     * at least once.
     */
    private void updateRemoteView(boolean isShowPlay) {
        if (isShowPlay) {
            notificationView.setViewVisibility(R.id.notify_btn_play, View.VISIBLE);
            notificationView.setViewVisibility(R.id.notify_btn_pause, View.GONE);
        } else {
            notificationView.setViewVisibility(R.id.notify_btn_play, View.GONE);
            notificationView.setViewVisibility(R.id.notify_btn_pause, View.VISIBLE);
        }
        if (mNotification != null) {
            notificationManager.notify(NOTIFICATION_ID, mNotification);
            sendState(isShowPlay);
        } else {
            Log.d("restart_updateRemote", "mNotification = null");
            restartApp();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the update loop, the call listener and the player, which outlive every screen.
        handler.removeCallbacks(sendUpdatesToUI);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Each sensor is unregistered under the same flag test that registers it.
        mPlayer.release();
        if (isSensorOn && isSensorProximityOn)
            mSensorManager.unregisterListener(proximitySensorEventListener);
        if (isSensorOn && isSensorShakeOn)
            mSensorManager.unregisterListener(mShakeDetector);
    }

    /**
     * Returned from onBind; a client in the same process casts the binder and calls getService to
     * use the service's public methods directly.
     */
    public class PlayerBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Pauses playback when a call starts and, on idle, resumes it only if the call paused it.
     */
    private class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // The call has ended or none is active: resume if a call interrupted playback,
                // then clear both flags.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (wasPlaying)
                        playSong();
                    wasPlaying = false;
                    isCalling = false;
                    break;
                // Incoming call: record whether music was playing, then pause it.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        pauseSong();
                        wasPlaying = true;
                    } else
                        wasPlaying = false;
                    isCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                    if (!isCalling) {
                        // Only a call with no ringing before it, such as an outgoing one, gets
                        // here, so the pause decision is made once per call.
                        if (isPlaying()) {
                            pauseSong();
                            wasPlaying = true;
                        } else
                            wasPlaying = false;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Covering the sensor toggles play and pause, and uncovering it within 800 ms also skips to
     * the next song. For example, covered at 1000 ms and uncovered at 1500 ms gives 500, which is
     * under 800, so the song advances; uncovered at 2000 ms gives 1000, and only the toggle stays.
     */
    SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading of exactly 0 is taken as near.
                if (sensorEvent.values[0] == 0) {
                    startTime = System.currentTimeMillis();
                    if (mState == STATE_PLAYING)
                        pauseSong();
                    else
                        playSong();
                    prevSensorState = true;
                } else {
                    // Far counts only at exactly the sensor's maximum range and only after a near
                    // reading, so a far event without a cover before it is ignored.
                    if (sensorEvent.values[0] == sensorEvent.sensor.getMaximumRange() && prevSensorState) {
                        endTime = System.currentTimeMillis();
                        estimatedTime = endTime - startTime;
                        if (estimatedTime < 800)
                            nextSong();
                        prevSensorState = false;
                        startTime = endTime = estimatedTime = 0;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
