// Stand-in for the device's media provider (authority "media", android.provider.MediaStore),
// which Robolectric does not have. Register it with
// Robolectric.setupContentProvider(MediaProviderStandIn.class, "media").
// A song gets in as a media scan would put it: an insert into audio/media with the media columns.
// Albums and artists are counted from those rows. Genres are rows of audio/genres with their songs
// in audio/genres/<id>/members (audio_id). Album art is a row of audio/albumart (album_id, _data).
package com.pelnotra.mp3player.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProviderStandIn extends ContentProvider {

    /** The media columns of a song, as MediaStore.Audio.Media names them. */
    private static final String[] MEDIA_COLUMNS = {"_data TEXT", "_display_name TEXT", "_size INTEGER",
            "mime_type TEXT", "title TEXT", "artist TEXT", "album TEXT", "album_id INTEGER",
            "artist_id INTEGER", "composer TEXT", "track INTEGER", "year INTEGER", "duration INTEGER",
            "date_added INTEGER", "date_modified INTEGER", "is_music INTEGER DEFAULT 1",
            "is_ringtone INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
            "is_notification INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0"};

    // The index of each URI kind in the three tables below.
    private static final int MEDIA = 0, MEDIA_ID = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4,
            GENRE_MEMBERS = 5, PLAYLISTS = 6, PLAYLIST_ID = 7, PLAYLIST_MEMBERS = 8, ALBUMART = 9,
            ALBUMART_ID = 10;
    /** What a query reads. */
    private static final String[] VIEWS = {"audio", "audio", "albums", "artists", "genres",
            "genre_audio", "playlists", "playlists", "playlist_audio", "album_art", "album_art"};
    /** What an insert, update or delete writes. */
    private static final String[] TABLES = {"audio", "audio", null, null, "genres", "genre_members",
            "playlists", "playlists", "playlist_members", "album_art", "album_art"};
    /** The column that the number in the URI (its fourth segment) names. */
    private static final String[] KEYS = {null, "_id", null, null, null, "genre_id", null, "_id",
            "playlist_id", null, "album_id"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these eleven paths are served; for example audio/genres/<id> alone is not matched
        // here, while the device's provider accepts it.
        String[] paths = {"media", "media/#", "albums", "artists", "genres", "genres/#/members",
                "playlists", "playlists/#", "playlists/#/members", "albumart", "albumart/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", "external/audio/" + paths[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_stand_in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder columns = new StringBuilder();
                for (String column : MEDIA_COLUMNS) {
                    columns.append(", a.").append(column.split(" ")[0]);
                }
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + TextUtils.join(", ", MEDIA_COLUMNS) + ")");
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT a.album_id AS _id, a.album_id AS album_id,"
                        + " album, artist, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear,"
                        + " art._data AS album_art FROM audio a LEFT JOIN album_art art"
                        + " ON art.album_id = a.album_id GROUP BY a.album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_audio AS SELECT a._id AS _id, m.genre_id AS genre_id,"
                        + " m.audio_id AS audio_id" + columns
                        + " FROM genre_members m JOIN audio a ON a._id = m.audio_id");
                db.execSQL("CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order" + columns
                        + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
                // A song that leaves the library leaves its genres and playlists too.
                db.execSQL("CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM genre_members WHERE audio_id = old._id;"
                        + " DELETE FROM playlist_members WHERE audio_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The kind of URI, or an IllegalArgumentException for one the provider does not serve. */
    private static int match(Uri uri) {
        int kind = MATCHER.match(uri);
        if (kind == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return kind;
    }

    /** The caller's selection, limited to the row or parent that the URI names. */
    private static String where(int kind, String selection) {
        if (KEYS[kind] == null) {
            return selection;
        }
        return KEYS[kind] + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(int kind, Uri uri, String[] selectionArgs) {
        if (KEYS[kind] == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(3);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int kind = match(uri);
        if (kind == PLAYLIST_MEMBERS && TextUtils.isEmpty(sortOrder)) {
            sortOrder = "play_order";
        }
        Cursor cursor = helper.getReadableDatabase().query(VIEWS[kind], projection, where(kind, selection),
                whereArgs(kind, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int kind = match(uri);
        if (TABLES[kind] == null || "_id".equals(KEYS[kind]) || kind == ALBUMART_ID) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (KEYS[kind] != null) {
            values.put(KEYS[kind], uri.getPathSegments().get(3));
        }
        if (kind == MEDIA) {
            // As a scan does: songs of one album (artist) share its id, and the date is in seconds.
            if (!values.containsKey("album_id")) {
                values.put("album_id", idFor(db, "album_id", "album", values.getAsString("album")));
            }
            if (!values.containsKey("artist_id")) {
                values.put("artist_id", idFor(db, "artist_id", "artist", values.getAsString("artist")));
            }
            if (!values.containsKey("date_added")) {
                values.put("date_added", System.currentTimeMillis() / 1000);
            }
        }
        long id = db.insertWithOnConflict(TABLES[kind], null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id); // album_art's row id is its album_id
    }

    /** The id of the songs named so, or a new one. */
    private static long idFor(SQLiteDatabase db, String idColumn, String nameColumn, String name) {
        return DatabaseUtils.longForQuery(db, "SELECT coalesce((SELECT " + idColumn + " FROM audio WHERE ifnull("
                + nameColumn + ", '') = ? LIMIT 1), (SELECT ifnull(max(" + idColumn + "), 0) + 1 FROM audio))",
                new String[]{name == null ? "" : name});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int kind = match(uri);
        if (TABLES[kind] == null) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        int count = helper.getWritableDatabase().update(TABLES[kind], values, where(kind, selection),
                whereArgs(kind, uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /** Deleting songs deletes their files too, as the device's provider does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int kind = match(uri);
        if (TABLES[kind] == null) {
            throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(kind, selection);
        String[] args = whereArgs(kind, uri, selectionArgs);
        if (kind == MEDIA || kind == MEDIA_ID) {
            Cursor files = db.query("audio", new String[]{"_data"}, where, args, null, null, null);
            while (files.moveToNext()) {
                if (files.getString(0) != null) {
                    new File(files.getString(0)).delete();
                }
            }
            files.close();
        }
        int count = db.delete(TABLES[kind], where, args);
        notifyChange(uri);
        return count;
    }

    /** Opens a song's file (audio/media/<id>) or an album's art (audio/albumart/<album id>). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int kind = match(uri);
        if (kind != MEDIA_ID && kind != ALBUMART_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        Cursor cursor = helper.getReadableDatabase().query(VIEWS[kind], new String[]{"_data"},
                where(kind, null), whereArgs(kind, uri, null), null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
