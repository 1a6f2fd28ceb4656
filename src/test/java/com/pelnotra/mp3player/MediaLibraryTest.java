package com.pelnotra.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.adapters.SongListAdapter;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.models.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media library: the default playlists, the six tabs, sorting, album art, search and show-all. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private static final int[] LISTS = {R.id.list_songs, R.id.list_playlists, R.id.list_artists,
            R.id.list_albums, R.id.list_genres, R.id.list_folders};
    private static final int[] NAMES = {R.id.txt_listitem_filename, R.id.txt_playlist_name,
            R.id.txt_artist_name, R.id.txt_album_name, R.id.txt_genres_name, R.id.txt_folder_name};
    private static final int[] SHOW_ALL = {R.id.btnShowAllSongs, R.id.btnShowAllPlaylists,
            R.id.btnShowAllArtists, R.id.btnShowAllAlbums, R.id.btnShowAllGenres, R.id.btnShowAllFolders};

    private File ext;
    private Mp3PlayerActivity main;

    @Before
    public void setUp() {
        G.serviceMusic = null;
        Host.setUp();
        ext = Environment.getExternalStorageDirectory();
    }

    @Test
    public void firstLaunchCreatesFavoriteAndRecentlyPlayedOnce() throws Exception {
        main = Host.start();
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added"), names(tab(1), 1));

        // Only the first launch creates them: a playlist the user removed stays removed.
        Host.app().getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.NAME + " = ?", new String[]{Playlist.FAVORITES});
        main = Host.start();
        assertEquals(Arrays.asList("Recently Added", "Recently Played"), names(tab(1), 1));
    }

    @Test
    public void songsTabListsTitlesDurationsArtistsAndAlbumArt() throws Exception {
        Uri alpha = song("Music/a.mp3", "Alpha.live", "Ann", "First", 83000);
        song("Music/b.mp3", "Beta", "Bob", "Second", 5000);
        song("Music/c.mp3", "Gamma", "Cy", "First", 125000);
        File image = new File(ext, "art.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // An album id of its own: the loader's picture cache outlives a test.
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Media.ALBUM_ID, 4242);
        Host.app().getContentResolver().update(alpha, album, null, null);
        Host.setAlbumArt(4242, image);

        main = Host.start();
        ListView songs = tab(0);
        assertEquals(Arrays.asList("Alpha", "Gamma"), names(songs, 0));
        View row = row(songs, 0);
        assertEquals("01:23", text(row, R.id.txt_listitem_duration));
        assertEquals("Ann", text(row, R.id.txt_listitem_artist));
        assertEquals("02:05", text(row(songs, 1), R.id.txt_listitem_duration));

        ImageView albumArt = (ImageView) row.findViewById(R.id.image_album_art);
        for (int i = 0; i < 250 && !shows(albumArt, 7); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(shows(albumArt, 7));
    }

    @Test
    public void sortMenuReordersTheSongsByEachOption() throws Exception {
        sortableSongs();
        main = Host.start();
        int[] options = {R.id.sortArtist, R.id.sortAlbum, R.id.sortYear, R.id.sortDateAdded,
                R.id.sortDuration, R.id.sortTitle};
        String[][] orders = {{"Bravo", "Charlie", "Alpha"}, {"Charlie", "Alpha", "Bravo"},
                {"Bravo", "Alpha", "Charlie"}, {"Bravo", "Charlie", "Alpha"},
                {"Charlie", "Alpha", "Bravo"}, {"Alpha", "Bravo", "Charlie"}};
        for (int i = 0; i < options.length; i++) {
            menu(options[i]);
            assertEquals(Arrays.asList(orders[i]), names(tab(0), 0));
        }
    }

    @Test
    public void albumArtMenuTogglesTheArtOnSongsAlbumsAndFolders() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        main = Host.start();
        // The Albums page is opened and left first: the pager lets its view go.
        tab(3);
        assertEquals(View.VISIBLE, row(tab(0), 0).findViewById(R.id.cardView).getVisibility());

        menu(R.id.action_album);
        assertEquals(View.GONE, row(tab(0), 0).findViewById(R.id.cardView).getVisibility());
        assertEquals(View.GONE, row(tab(3), 0).findViewById(R.id.cardView).getVisibility());
        ListView folders = tab(5);
        openStorage(folders);
        tap(folders, 0);
        assertEquals(View.GONE, row(folders, 0).findViewById(R.id.cardView).getVisibility());

        menu(R.id.action_album);
        assertEquals(View.VISIBLE, row(tab(3), 0).findViewById(R.id.cardView).getVisibility());
        assertEquals(View.VISIBLE, row(tab(0), 0).findViewById(R.id.cardView).getVisibility());
    }

    @Test
    public void playlistsTabOpensAPlaylistsSongs() throws Exception {
        long a = ContentUris.parseId(song("Music/a.mp3", "Alpha", "Ann", "First", 83000));
        long b = ContentUris.parseId(song("Music/b.mp3", "Bravo", "Bob", "Second", 93000));
        long c = ContentUris.parseId(song("Music/c.mp3", "Charlie", "Cy", "Third", 73000));
        dateAdded(a, 300);
        dateAdded(b, 100);
        dateAdded(c, 200);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road");
        Uri road = Host.app().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        member(ContentUris.parseId(road), a, 1);
        member(ContentUris.parseId(road), b, 2);

        main = Host.start();
        ListView playlists = tab(1);
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added", "Road"), names(playlists, 1));
        tap(playlists, 3);
        assertEquals(Arrays.asList("Bravo", "Alpha"), opened());
        tap(playlists, 2);
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), opened());
    }

    @Test
    public void artistsTabListsArtistsWithCountsAndOpensAnArtistsSongs() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        song("Music/b.mp3", "Bravo", "Bob", "Second", 93000);
        song("Music/c.mp3", "Charlie", "Ann", "Third", 73000);
        main = Host.start();
        ListView artists = tab(2);
        assertEquals(Arrays.asList("Ann", "Bob"), names(artists, 2));
        assertEquals("total tracks: 2", text(row(artists, 0), R.id.txt_listitem_number_songs));
        tap(artists, 0);
        assertEquals(Arrays.asList("Alpha", "Charlie"), opened());
    }

    @Test
    public void albumsTabListsAlbumsWithCountsAndOpensAnAlbumsSongs() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "Zulu", 83000);
        song("Music/b.mp3", "Bravo", "Bob", "Kilo", 93000);
        song("Music/c.mp3", "Charlie", "Cy", "Zulu", 73000);
        main = Host.start();
        ListView albums = tab(3);
        assertEquals(Arrays.asList("Kilo", "Zulu"), names(albums, 3));
        assertEquals("total tracks: 2", text(row(albums, 1), R.id.txt_listitem_number_songs));
        tap(albums, 1);
        assertEquals(Arrays.asList("Alpha", "Charlie"), opened());
    }

    @Test
    public void genresTabListsTheFilesGenresAndOpensAGenresSongs() throws Exception {
        String[][] files = {{"a.mp3", "Alpha", "Jazz"}, {"b.mp3", "Bravo", "Rock"}, {"c.mp3", "Charlie", "Jazz"}};
        for (String[] f : files) {
            Mp3File plain = new Mp3File(Host.writeMp3(new File(ext, "Music/plain.mp3"), 700));
            ID3v2 tag = new ID3v24Tag();
            tag.setTitle(f[1]);
            tag.setGenreDescription(f[2]);
            plain.setId3v2Tag(tag);
            plain.save(new File(ext, "Music/" + f[0]).getPath());
            Host.scan(new File(ext, "Music/" + f[0]));
        }
        main = Host.start();
        ListView genres = tab(4);
        assertEquals(Arrays.asList("Jazz", "Rock"), names(genres, 4));
        tap(genres, 0);
        assertEquals(Arrays.asList("Alpha", "Charlie"), opened());
    }

    @Test
    public void foldersTabOpensAFolderAndGoesBack() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        song("Music/Rock/b.mp3", "Bravo", "Bob", "Second", 93000);
        song("c.mp3", "Charlie", "Cy", "Third", 73000);
        main = Host.start();
        ListView folders = tab(5);
        assertEquals(View.GONE, main.findViewById(R.id.btnBack).getVisibility());
        assertEquals(Arrays.asList(ext.getParentFile().getName()), names(folders, 5));

        openStorage(folders);
        assertEquals(Arrays.asList("Music", "c.mp3"), names(folders, 5));
        tap(folders, 0);
        assertEquals(Arrays.asList("Rock", "a.mp3"), names(folders, 5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnBack).getVisibility());

        main.findViewById(R.id.btnBack).performClick();
        assertEquals(Arrays.asList("Music", "c.mp3"), names(folders, 5));
    }

    @Test
    public void foldersDefaultFolderIsWhereTheNextStartOpens() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        main = Host.start();
        ListView folders = tab(5);
        openStorage(folders);
        tap(folders, 0);
        main.findViewById(R.id.btnDefaultFolder).performClick();
        assertEquals("Default folder set", ShadowToast.getTextOfLatestToast());

        main = Host.start();
        assertEquals(Arrays.asList("a.mp3"), names(tab(5), 5));
    }

    @Test
    public void foldersFabPlaysTheFolderAndATappedSongOpensItsFolder() throws Exception {
        // A folder beside it whose name begins with the folder's own.
        song("Music2/d.mp3", "Delta", "Dee", "Fourth", 63000);
        song("Music/b.mp3", "Bravo", "Bob", "Second", 93000);
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        song("Music/Rock/c.mp3", "Charlie", "Cy", "Third", 73000);
        main = Host.start();
        ListView folders = tab(5);
        openStorage(folders);
        tap(folders, 0);
        assertEquals(Arrays.asList("Rock", "b.mp3", "a.mp3"), names(folders, 5));

        main.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Alpha", "Bravo"), opened());

        tap(folders, names(folders, 5).indexOf("b.mp3"));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(PlayMusicActivity.class, next).setup().get();
        idle();
        ListView list = (ListView) player.findViewById(R.id.list_songs);
        assertEquals(Arrays.asList("Alpha", "Bravo"), names(list, 0));
        assertEquals(1, ((SongListAdapter) list.getAdapter()).getSelectedPosition());
        assertTrue(G.serviceMusic.isPlaying());
    }

    @Test
    public void searchOnEachTabFiltersByNameAndShowAllRestoresIt() throws Exception {
        long a = ContentUris.parseId(song("Music/Alps/a.mp3", "Alpha", "Ann", "Alpine", 83000));
        long b = ContentUris.parseId(song("Music/Bay/b.mp3", "Alpine", "Albert", "Bay", 93000));
        song("Music/Cove/c.mp3", "Beta", "Bob", "Cove", 73000);
        genre("Alt", a);
        genre("Blues", b);
        main = Host.start();

        tab(0);
        search("AL");
        assertEquals(Arrays.asList("Alpha", "Alpine"), names(tab(0), 0));
        search("pine");
        assertEquals(Arrays.asList("Alpine"), names(tab(0), 0));
        search("");
        assertEquals(Arrays.asList("Alpine"), names(tab(0), 0));
        showAll(0);
        assertEquals(Arrays.asList("Alpha", "Alpine", "Beta"), names(tab(0), 0));

        String[] words = {null, "fav", "A", "al", "al", "o"};
        String[][] found = {null, {"My Favorite"}, {"Ann", "Albert"}, {"Alpine"}, {"Alt"}, {"Cove"}};
        for (int t = 1; t < 6; t++) {
            ListView list = tab(t);
            if (t == 5) {
                openStorage(list);
                tap(list, 0);
            }
            List<String> all = names(list, t);
            search(words[t]);
            assertEquals(Arrays.asList(found[t]), names(list, t));
            showAll(t);
            assertEquals(all, names(list, t));
        }
    }

    @Test
    public void durationFilterKeepsOnlySongsLongerThanFifteenSeconds() throws Exception {
        song("Music/a.mp3", "Exact", "Ann", "First", 15000);
        song("Music/b.mp3", "Longer", "Ann", "First", 15001);
        main = Host.start();
        assertEquals(Arrays.asList("Longer"), names(tab(0), 0));
        ListView folders = tab(5);
        openStorage(folders);
        tap(folders, 0);
        assertEquals(Arrays.asList("b.mp3"), names(folders, 5));
        tap(tab(2), 0);
        assertEquals(Arrays.asList("Longer"), opened());
    }

    @Test
    public void folderDepthFollowsTheIncludeSubfoldersToggle() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "First", 83000);
        song("Music/Rock/b.mp3", "Bravo", "Bob", "Second", 93000);
        song("Music/Rock/Live/c.mp3", "Charlie", "Cy", "Third", 73000);
        main = Host.start();
        ListView folders = tab(5);
        openStorage(folders);
        tap(folders, 0);
        // A folder shows once, however many songs lie below it.
        assertEquals(Arrays.asList("Rock", "a.mp3"), names(folders, 5));
        main.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Alpha"), opened());

        menu(R.id.action_include_subfolder);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Include Subfolder ON"));
        main.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), opened());

        menu(R.id.action_include_subfolder);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Include Subfolder OFF"));
        main.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Alpha"), opened());
    }

    @Test
    public void sameSortTwiceFlipsTheOrderAndAnotherStartsAscending() throws Exception {
        sortableSongs();
        main = Host.start();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(tab(0), 0));
        menu(R.id.sortTitle);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(tab(0), 0));
        menu(R.id.sortTitle);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(tab(0), 0));
        menu(R.id.sortArtist);
        menu(R.id.sortArtist);
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), names(tab(0), 0));
        menu(R.id.sortTitle);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(tab(0), 0));
        // The choice is kept for the next start.
        menu(R.id.sortDuration);
        menu(R.id.sortDuration);
        main = Host.start();
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names(tab(0), 0));
    }

    @Test
    public void titlesAreCutAtTheFirstDotAndMissingValuesAreReadFromTheFile() throws Exception {
        song("Music/a.mp3", "Live.At.Home", "Ann", "First", 83000);
        File dots = new File(ext, "Music/dots.mp3");
        song("Music/dots.mp3", "...", "Bob", "First", 0);
        ShadowMediaMetadataRetriever.addMetadata(dots.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Dots");
        ShadowMediaMetadataRetriever.addMetadata(dots.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // No length in the library and none readable from the file: it is left out.
        song("Music/unreadable.mp3", "Unreadable", "Cy", "First", 0);
        main = Host.start();
        ListView songs = tab(0);
        assertEquals(Arrays.asList("Dots", "Live"), names(songs, 0));
        assertEquals("00:20", text(row(songs, 0), R.id.txt_listitem_duration));
    }

    // --- helpers ---

    private Uri song(String path, String title, String artist, String album, long ms) {
        return Host.addSong(new File(ext, path).getPath(), title, artist, album, ms);
    }

    /** Alpha, Bravo, Charlie: each sort option gives them another order. */
    private void sortableSongs() {
        Object[][] rows = {{"Alpha", "Zed", "Mid", 2001, 300, 30000}, {"Bravo", "Amy", "Zoo", 1999, 100, 50000},
                {"Charlie", "Max", "Apex", 2010, 200, 20000}};
        for (Object[] r : rows) {
            Uri uri = song("Music/" + r[0] + ".mp3", (String) r[0], (String) r[1], (String) r[2], (Integer) r[5]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.YEAR, (Integer) r[3]);
            values.put(MediaStore.Audio.Media.DATE_ADDED, (Integer) r[4]);
            Host.app().getContentResolver().update(uri, values, null, null);
        }
    }

    private void dateAdded(long id, long seconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATE_ADDED, seconds);
        Host.app().getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), values, null, null);
    }

    private void member(long playlistId, long audioId, int order) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        Host.app().getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
    }

    private void genre(String name, long... songs) {
        for (long song : songs) Host.addToGenre(name, song);
    }

    private ListView tab(int i) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
        idle();
        return (ListView) main.findViewById(LISTS[i]);
    }

    /** From the Folders tab's root folder down to the external storage folder, as a user taps. */
    private void openStorage(ListView folders) {
        String[] segments = ext.getPath().split("/");
        for (int i = 2; i < segments.length; i++) {
            tap(folders, names(folders, 5).indexOf(segments[i]));
        }
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    private void search(String text) {
        menu(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void showAll(int tab) {
        View button = main.findViewById(SHOW_ALL[tab]);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        assertEquals(View.GONE, button.getVisibility());
    }

    private void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    /** The songs that the PlayMusicActivity just started lists. */
    private List<String> opened() {
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PlayMusicActivity.class.getName(), next.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(PlayMusicActivity.class, next).setup().get();
        idle();
        return names((ListView) player.findViewById(R.id.list_songs), 0);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list, int tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(row(list, i), NAMES[tab]));
        return names;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static boolean shows(ImageView view, int width) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
