package com.pelnotra.mp3player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SplashActivity;
import com.pelnotra.mp3player.services.MusicService;
import com.pelnotra.mp3player.stubs.MediaProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does for the app and Robolectric does not: the media provider, the
 * media scan, MusicService's binder and the media player's knowledge of each song; and the app's
 * start from its launcher activity.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media provider stand-in and hands MusicService's binder to bindService. */
    public static MusicService setUp() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(null));
        return service;
    }

    /** Puts a song into the media library as a media scan would; returns its content URI. */
    public static Uri addSong(String path, String title, String artist, String album, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return uri;
    }

    /**
     * Scans an MP3 file's tags and length into the media library, as a device's media scan does:
     * title, artist, album, year, its genre's row and membership, and the embedded cover as the
     * album's art.
     */
    public static Uri scan(File mp3) throws Exception {
        Mp3File file = new Mp3File(mp3.getPath());
        ID3v2 tag = file.hasId3v2Tag() ? file.getId3v2Tag() : null;
        String title = tag != null && tag.getTitle() != null ? tag.getTitle() : mp3.getName().replaceFirst("\\.mp3$", "");
        Uri uri = addSong(mp3.getPath(), title, tag != null ? tag.getArtist() : null,
                tag != null ? tag.getAlbum() : null, file.getLengthInMilliseconds());
        if (tag == null) return uri;
        ContentResolver resolver = app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.YEAR, tag.getYear());
        resolver.update(uri, values, null, null);

        if (tag.getGenreDescription() != null) addToGenre(tag.getGenreDescription(), ContentUris.parseId(uri));
        if (tag.getAlbumImage() != null) {
            Cursor song = resolver.query(uri, new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null);
            song.moveToFirst();
            long albumId = song.getLong(0);
            song.close();
            File art = new File(app().getCacheDir(), "albumthumbs/" + albumId);
            art.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(art);
            out.write(tag.getAlbumImage());
            out.close();
            setAlbumArt(albumId, art);
        }
        return uri;
    }

    /** Puts a song into the genre of this name, making the genre's row if there is none yet. */
    public static void addToGenre(String genre, long audioId) {
        ContentResolver resolver = app().getContentResolver();
        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                MediaStore.Audio.Genres.NAME + " = ?", new String[]{genre}, null);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, genre);
        long genreId = genres.moveToFirst() ? genres.getLong(0)
                : ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        genres.close();
        values.clear();
        values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, audioId);
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), values);
    }

    /** Records an image file as the album's art, as the media scan does with a song's cover. */
    public static void setAlbumArt(long albumId, File image) {
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", image.getPath());
        app().getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
    }

    /** Writes a real MP3 file of silent 128 kbps 44.1 kHz MPEG-1 Layer III frames (26 ms each). */
    public static File writeMp3(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
        for (int i = 0; i < frames; i++) out.write(frame);
        out.close();
        return file;
    }

    /** Starts the app as the launcher does: SplashActivity, then the activity it hands over to. */
    public static Mp3PlayerActivity start() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(app()).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Mp3PlayerActivity> main = Robolectric.buildActivity(Mp3PlayerActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Long-presses a list's row, as a user does, and picks the item of the menu that pops up. */
    public static void longPressMenu(android.widget.ListView list, int position, int itemId) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row with this title, as a finger does. */
    public static void tapDrawer(Mp3PlayerActivity main, String title) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 500, 2000);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Taps Recently Added on the Playlists tab; returns the intent of the list screen it opens. */
    public static Intent openRecentlyAdded(Mp3PlayerActivity main) {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.ListView) main.findViewById(R.id.list_playlists)).performItemClick(null, 2, 2);
        return shadowOf(main).getNextStartedActivity();
    }
}
