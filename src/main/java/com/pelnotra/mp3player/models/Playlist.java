/*
 * Keeps the device media store's audio playlists through a ContentResolver: each instance pairs a
 * playlist name with its store id, and static helpers list, look up, create and edit playlists and
 * their member rows on the "external" volume. Creation first looks the name up, so a name already
 * present is never inserted again. Recently Played is kept near its cap: each add is followed by a
 * trim. Most store errors are caught and dropped, so callers get partial lists, NO_PLAYLIST_FOUND
 * or no change rather than an exception.
 */
package com.pelnotra.mp3player.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import com.pelnotra.mp3player.R;

import java.util.ArrayList;

import static android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID;

public class Playlist {

    public static final String FAVORITES = "My Favorite";

    public static final String RECENTLY_PLAYED = "Recently Played";

    public static final String RECENTLY_ADDED = "Recently Added";

    /**
     * Returned by getPlaylistIdByName when no name matches or the query fails; createCustomList
     * creates a playlist only when it gets this value.
     */
    public static final int NO_PLAYLIST_FOUND = 0;

    /**
     * Negative id for the Recently Added entry that listAllPlaylists builds itself, since that
     * entry has no media store row of its own.
     */
    public static final int RECENTLY_ADDED_ID = -2;

    public static final int RECENTLY_ADDED_SIZE = 200;

    /**
     * Once Recently Played holds more than this many members,
     * removeFromRecentlyPlayedListIfExceedLimit deletes one audio id's rows.
     */
    public static final int RECENTLY_PLAYED_SIZE = 200;

    private String name;

    private long playlistId;

    public Playlist() {
    }

    public Playlist(String name, long playlistId) {
        this.name = name;
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Adds a song to a playlist, with at most one row for that song afterwards. Nothing is
     * inserted if the member count query returns a null cursor.
     */
    public static void addToPlaylist(ContentResolver contentResolver, int audioId, long playlistId) {
        String[] projection = {"count(*)"};

        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection, null, null, null
        );
        if (cursor == null) {
            return;
        }
        // A count(*) query always yields exactly one row, so the first row holds the current
        // member count.
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();

        // Insert the song into the playlist
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, size + audioId);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        try {
            Uri uri = MediaStore.Audio.Playlists.Members
                    .getContentUri("external", playlistId);
            // Prevent playlist have duplicated song
            contentResolver.delete(uri, AUDIO_ID + " = " + audioId, null);
            contentResolver.insert(
                    uri,
                    values
            );
        } catch (SQLiteDiskIOException ignored) {
        }
    }

    /**
     * Deletes every member row holding this audio id from the playlist; an audio id that is not a
     * member deletes nothing.
     */
    public static void removeFromPlaylist(ContentResolver contentResolver, int audioId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        contentResolver.delete(uri, AUDIO_ID + " = " + audioId, null);
    }

    /**
     * Builds the playlist list for display, starting with the built-in Recently Added entry, then
     * adding each store playlist that has a non-empty name. A SecurityException from the query is
     * caught, so the caller then gets just the entries gathered so far.
     */
    public static ArrayList<Playlist> listAllPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
        Playlist playlist = new Playlist();
        playlist.setName(RECENTLY_ADDED);
        playlist.setPlaylistId(RECENTLY_ADDED_ID);
        playlists.add(playlist);

        try {
            Cursor playlistsCursor = contentResolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection,
                    null, null, "");

            if (playlistsCursor != null) {
                if (playlistsCursor.moveToFirst()) {
                    do {
                        playlist = new Playlist();
                        String name = playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                        // In a do-while, continue jumps to the moveToNext condition, so unnamed
                        // rows are skipped without ending the loop.
                        if (name == null || name.isEmpty()) continue;
                        playlist.setName(name);
                        playlist.setPlaylistId(Long.parseLong(playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID))));
                        // Favorites goes to index 0 and Recently Played to index 1. Example: rows
                        // Favorites then Recently Played give [Favorites, Recently Added] and then
                        // [Favorites, Recently Played, Recently Added]; the result depends on the
                        // order the store returns rows in.
                        if (name.equalsIgnoreCase(FAVORITES)) {
                            playlists.add(0, playlist);
                        } else if (name.equalsIgnoreCase(RECENTLY_PLAYED)) {
                            playlists.add(1, playlist);
                        } else {
                            playlists.add(playlist);
                        }
                    } while (playlistsCursor.moveToNext());
                }
                playlistsCursor.close();
            }
        } catch (SecurityException ignored) {
        }

        return playlists;
    }

    /**
     * Fills an adapter with every playlist name in the order the store returns them, with no
     * Recently Added entry. Unlike listAllPlaylists, it neither catches query exceptions nor skips
     * null names.
     */
    public static ArrayAdapter<String> listAllPlaylistsByName(Context context) {
        ArrayAdapter<String> playlistByNameAdapter = new ArrayAdapter<>(context, R.layout.dialog_add_to_playlist);
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};

            Cursor playlistsCursor = contentResolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection,
                    null, null, "");

            if (playlistsCursor != null) {
                if (playlistsCursor.moveToFirst()) {
                    do {
                        playlistByNameAdapter.add(playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
                    } while (playlistsCursor.moveToNext());
                }
                playlistsCursor.close();
            }

        return playlistByNameAdapter;
    }

    /**
     * Scans every playlist for a case-sensitive exact name match; the loop does not stop at a hit,
     * so when names repeat, the id of the last match is returned. Any RuntimeException, including
     * a failed id parse, is caught and the value found so far is returned.
     */
    public static long getPlaylistIdByName(Context context, String playlistName) {
        long playlistId = NO_PLAYLIST_FOUND;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};

        try {
            Cursor playlistsCursor = contentResolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection,
                    null, null, "");

            if (playlistsCursor != null) {
                if (playlistsCursor.moveToFirst()) {
                    do {
                        if (playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)) != null && playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)).equals(playlistName)) {
                            playlistId = Long.parseLong(playlistsCursor.getString(playlistsCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
                        }
                    } while (playlistsCursor.moveToNext());
                }
                playlistsCursor.close();
            }
        } catch (RuntimeException ignored) {
        }

        return playlistId;
    }

    /**
     * Creates a playlist only when getPlaylistIdByName returns NO_PLAYLIST_FOUND, so a name that
     * already exists, matched case-sensitively, is not added again.
     */
    public static void createCustomList(Context c, String playlistName) {
        if(Playlist.getPlaylistIdByName(c, playlistName) == NO_PLAYLIST_FOUND){
            String[] cursorCols = new String[]{MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};
            ContentResolver resolver = c.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, String.valueOf(playlistName));
            // The media store keeps both dates in seconds.
            values.put(MediaStore.Audio.Playlists.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED,
                    System.currentTimeMillis() / 1000);
            try {
                Uri newplUri = resolver.insert(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                // The new row is queried and the cursor is closed at once; nothing read from it is
                // used.
                if (newplUri != null) {
                    Cursor cursor = resolver.query(newplUri, cursorCols, null, null, null);
                    if (cursor != null) cursor.close();
                }

            } catch (RuntimeException ignored) {
            }
        }
    }

    public static void createFavoritePlaylist(Context context) {
        // add My Favorite playlist by default
        createCustomList(context, FAVORITES);
    }

    public static void createRecentlyPlayList(Context context) {
        createCustomList(context, RECENTLY_PLAYED);
    }

    /**
     * If the playlist holds more than RECENTLY_PLAYED_SIZE rows, deletes all rows sharing the
     * audio id of the first row in the provider's default order. Example: with 201 members, that
     * song's row is removed, leaving 200.
     */
    public static void removeFromRecentlyPlayedListIfExceedLimit(ContentResolver resolver , long recentlyPlayedPlaylistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", recentlyPlayedPlaylistId);
        Cursor cursor = resolver.query(uri, null,
                null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > RECENTLY_PLAYED_SIZE) {
                cursor.moveToFirst();
                resolver.delete(uri, AUDIO_ID + " = "
                        + cursor.getInt(cursor.getColumnIndex(AUDIO_ID)), null);
            }
            cursor.close();
        }
    }

    /**
     * The add comes first, so the trim counts the new song and brings the list back to the cap.
     */
    public static void addToRecentlyPlayList(ContentResolver resolver, int audioId, long recentlyPlayedPlaylistId) {
        addToPlaylist(resolver, audioId, recentlyPlayedPlaylistId);
        removeFromRecentlyPlayedListIfExceedLimit(resolver, recentlyPlayedPlaylistId);
    }

    /**
     * True when at least one member row of the playlist has this audio id; a null cursor gives
     * false.
     */
    public static boolean isExists(ContentResolver contentResolver, int audioId, long recentlyPlayedPlaylistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", recentlyPlayedPlaylistId);
        Cursor cursor = contentResolver.query(uri, new String[]{AUDIO_ID},
                AUDIO_ID + " = " + audioId, null, null, null);
        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }
}
