/*
 * Static helpers that the screens call directly. The colour and time helpers are pure conversions.
 * Adding a song runs addToPlaylist, then showNewPlaylistDialog when the user asks for a new
 * playlist, then addSong. addSong turns the playlist name into an id through Playlist and calls
 * resetPlaylist when Mp3PlayerActivity is the host. The ringtone helper goes through the content
 * resolver, the sleep timer through the shared G.serviceMusic, and rating through an outside app.
 * Each reports back in a toast.
 */
package com.pelnotra.mp3player.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers shared by the screens: colour shades, duration text, album art URIs, and the song
 * actions add to playlist, set as ringtone, sleep timer and rate app.
 */
public class Utilities {

    /**
     * Dialog rows and values line up by index, so the tapped row picks its minutes directly.
     */
    private static final int[] TIMER_MINUTES = {5, 10, 15, 30, 45, 60, 90, 120};

    /**
     * Returns the colour with each channel multiplied by factor and clamped to 0..255: below 1
     * darker, above 1 lighter. The result is opaque.
     */
    public static int getBrightness(String color, double factor) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        int c = Color.parseColor(color);
        // Example: a channel of 200 times 1.4 is 280, which is clamped to 255, and times 0.5 gives
        // 100. The cast drops fractions, and Color.rgb drops any alpha the input had.
        int r = (int) Math.min(255, Math.max(0, Color.red(c) * factor));
        int g = (int) Math.min(255, Math.max(0, Color.green(c) * factor));
        int b = (int) Math.min(255, Math.max(0, Color.blue(c) * factor));
        return Color.rgb(r, g, b);
    }

    /**
     * Formats milliseconds as "mm:ss"; minutes go past 59 for long tracks, and 0 gives "00:00".
     */
    public static String getDuration(long milliseconds) {
        // Integer division drops the leftover milliseconds, so 125999 ms gives 02:05 and 3725000
        // ms gives 62:05. Locale.US keeps ASCII digits on every device locale.
        long totalSeconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    public static String getAlbumArt(long albumId, Context context) {
        // The album id is appended to the media store's album-art base URI. Whether art exists for
        // that album is not checked.
        Uri path = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(path, albumId).toString();
    }

    /**
     * Lets the user pick a playlist, or name a new one, and adds the song at pos to it.
     */
    public static void addToPlaylist(final Activity activity, ArrayList<Song> songs, int pos) {
        // pos must index songs, or get throws IndexOutOfBoundsException. The song is captured
        // before the dialog so its listeners use it.
        final Song song = songs.get(pos);
        final ArrayAdapter<String> playlists = Playlist.listAllPlaylistsByName(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Add to playlist")
                .setAdapter(playlists, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter holds playlist names only, so addSong looks the tapped name
                        // up again to get its id.
                        addSong(activity, song, playlists.getItem(which));
                    }
                })
                .setPositiveButton("New playlist", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNewPlaylistDialog(activity, song);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void showNewPlaylistDialog(final Activity activity, final Song song) {
        View promptsView = LayoutInflater.from(activity).inflate(R.layout.prompts, null);
        ((TextView) promptsView.findViewById(R.id.textView)).setText("New playlist name");
        final EditText userInput = (EditText) promptsView.findViewById(R.id.userInput);
        new AlertDialog.Builder(activity)
                .setView(promptsView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = userInput.getText().toString().trim();
                        // A name that is blank after trimming closes the dialog without creating a
                        // playlist.
                        if (name.isEmpty()) {
                            return;
                        }
                        // The playlist is created first so that the name lookup in addSong can
                        // find its id.
                        Playlist.createCustomList(activity, name);
                        addSong(activity, song, name);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void addSong(Activity activity, Song song, String playlistName) {
        long playlistId = Playlist.getPlaylistIdByName(activity, playlistName);
        // If the lookup fails, the user sees a toast and nothing is added.
        if (playlistId == Playlist.NO_PLAYLIST_FOUND) {
            Toast.makeText(activity, "Playlist not found", Toast.LENGTH_SHORT).show();
            return;
        }
        Playlist.addToPlaylist(activity.getContentResolver(), song.getSongId(), playlistId);
        Toast.makeText(activity, "Added to " + playlistName, Toast.LENGTH_SHORT).show();
        // Only Mp3PlayerActivity has resetPlaylist, so other host activities skip the refresh.
        if (activity instanceof Mp3PlayerActivity) {
            ((Mp3PlayerActivity) activity).resetPlaylist();
        }
    }

    /**
     * Makes the song at pos the phone's ringtone. Where the system asks for the write-settings
     * permission and it is not granted yet, its settings screen opens instead.
     */
    public static void setRingTone(Context context, ArrayList<Song> songs, int pos) {
        // From API 23 on, writing system settings needs the user's grant. Without it, the grant
        // screen for this package opens and nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Toast.makeText(context, "Allow modifying system settings, then try again", Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            return;
        }
        Song song = songs.get(pos);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // The media store marks the file as a ringtone before it becomes the default ringtone.
        context.getContentResolver().update(song.getSongUri(), values, null, null);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, song.getSongUri());
        Toast.makeText(context, song.getSongName() + " is set as ringtone", Toast.LENGTH_SHORT).show();
    }

    /**
     * The sleep timer: the user picks a number of minutes, after which the music pauses.
     */
    public static void showRateTimerDialog(final Context context) {
        String[] labels = new String[TIMER_MINUTES.length];
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            // Labels follow TIMER_MINUTES order, so index 3 reads "30 minutes".
            labels[i] = TIMER_MINUTES[i] + " minutes";
        }
        new AlertDialog.Builder(context)
                .setTitle("Sleep Timer")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // G.serviceMusic stays null until a screen binds the service, and then no
                        // timer is set.
                        if (G.serviceMusic == null) {
                            Toast.makeText(context, "The music service is not running", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Minutes become milliseconds in long arithmetic, so 120 minutes gives
                        // 7200000.
                        G.serviceMusic.setTimer(TIMER_MINUTES[which] * 60000L);
                        Toast.makeText(context, "Music pauses in " + TIMER_MINUTES[which] + " minutes", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Opens the app's page in the store app, or in the browser where no store app is installed.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market scheme opens the store app. ActivityNotFoundException means nothing
            // handles it, so the store web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
