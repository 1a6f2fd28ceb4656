/*
 * Robolectric tests drive the song list's long-press actions (add to and remove from a playlist,
 * edit track info, set as ringtone, share, delete) and the Playlist rules, from two songs that
 * setUp adds before each test. A test starts an activity, picks a menu item, clicks dialog buttons
 * through the Robolectric shadows, and then idles the main looper so that work posted by those
 * clicks runs. It then checks what the user would see (list rows, dialogs, toasts, started
 * intents) and what was stored (provider rows read through ids, tags read back from the MP3 file).
 */
package com.pelnotra.mp3player;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.models.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    /**
     * Folder under external storage where setUp's songs and the MP3 files written by the tests are
     * placed.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    /**
     * Content URIs of the two songs; id() turns their last path segment into the media id.
     */
    private Uri alpha, beta;

    @Before
    public void setUp() {
        // A static field outlives a test in the same JVM, so it is cleared here to keep an earlier
        // test's value out of this one.
        G.serviceMusic = null;
        Host.setUp();
        // Later tests rely on Alpha being row 0 and Beta row 1 of the songs list, as the delete
        // test's first check shows.
        alpha = Host.addSong(music + "/alpha.mp3", "Alpha", "Ann", "First", 20000);
        beta = Host.addSong(music + "/beta.mp3", "Beta", "Bob", "Second", 30000);
    }

    @Test
    public void addToPlaylistOffersThePlaylistsAndANewOneThatThePlaylistsTabShows() throws Exception {
        Mp3PlayerActivity main = Host.start();
        ListView songs = (ListView) main.findViewById(R.id.list_songs);

        Host.longPressMenu(songs, 0, R.id.action_add_to_playlist);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Only the two built-in playlists are offered here; Recently Added is not, although the
        // playlists tab lists it.
        assertEquals(Arrays.asList("My Favorite", "Recently Played"), items(choose.getListView().getAdapter()));
        // The positive button asks for a new playlist's name, and OK on that prompt adds the
        // pressed song (Alpha) to it.
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt is shown only after the looper runs the work the click posted.
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("Road");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The second song joins the playlist that the dialog now lists.
        Host.longPressMenu(songs, 1, R.id.action_add_to_playlist);
        // Item 2 is Road, which comes after My Favorite and Recently Played.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();

        long road = Playlist.getPlaylistIdByName(main, "Road");
        // With no sort order, members come back in play order, so Alpha, added first, precedes
        // Beta.
        assertEquals(Arrays.asList(id(alpha), id(beta)), members(road));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        ListView playlists = (ListView) main.findViewById(R.id.list_playlists);
        // Recently Added sits after the built-in lists and before the user's own.
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added", "Road"),
                rowTexts(playlists, R.id.txt_playlist_name));
    }

    @Test
    public void removeFromPlaylistInsideAPlaylistOpenedFromThePlaylistsTab() throws Exception {
        Mp3PlayerActivity main = Host.start();
        // Road is made and filled through Playlist directly, not through the menu.
        Playlist.createCustomList(main, "Road");
        long road = Playlist.getPlaylistIdByName(main, "Road");
        Playlist.addToPlaylist(main.getContentResolver(), id(alpha), road);
        Playlist.addToPlaylist(main.getContentResolver(), id(beta), road);
        // Called after the direct changes above and before the tab is selected, so that the tab
        // lists Road.
        main.resetPlaylist();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();

        ListView playlists = (ListView) main.findViewById(R.id.list_playlists);
        // Position 3 is Road, the fourth row after the three built-in lists.
        playlists.performItemClick(null, 3, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the playlist screen is
        // built from that intent here.
        PlayMusicActivity playlist = Robolectric.buildActivity(PlayMusicActivity.class, open).setup().get();
        idle();
        ListView songs = (ListView) playlist.findViewById(R.id.list_songs);
        // The opened playlist lists Beta, added last, first, so row 0 below is Beta.
        assertEquals(Arrays.asList("Beta", "Alpha"), rowTexts(songs, R.id.txt_listitem_filename));

        Host.longPressMenu(songs, 0, R.id.action_remove_from_playlist);

        assertEquals(Arrays.asList("Alpha"), rowTexts(songs, R.id.txt_listitem_filename));
        assertEquals(Arrays.asList(id(alpha)), members(road));
        // serviceMusic, cleared in setUp, is expected to hold just the one remaining song.
        assertEquals(1, G.serviceMusic.getSongCount());
    }

    @Test
    public void editTrackInfoWritesTheTagsIntoTheMp3FileAndShowsTheFilesGenreNextTime() throws Exception {
        File mp3 = Host.writeMp3(new File(music, "tune.mp3"), 700);
        Host.scan(mp3);
        Mp3PlayerActivity main = Host.start();
        ListView songs = (ListView) main.findViewById(R.id.list_songs);
        // The untagged file shows its name without the extension, in row 2 after Alpha and Beta.
        assertEquals("tune", rowTexts(songs, R.id.txt_listitem_filename).get(2));

        // A file without tags opens the dialog with an empty genre.
        Host.longPressMenu(songs, 2, R.id.action_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("tune", text(edit, R.id.editTitle));
        // With no tag in the file the genre field starts empty.
        assertEquals("", text(edit, R.id.editGenre));
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Sunrise");
        ((EditText) edit.findViewById(R.id.editArtist)).setText("Cleo");
        ((EditText) edit.findViewById(R.id.editAlbum)).setText("Morning");
        ((EditText) edit.findViewById(R.id.editGenre)).setText("Ambient");
        edit.findViewById(R.id.btnOK).performClick();
        idle();

        // On a successful write the dialog closes; the failure test expects the opposite.
        assertFalse(edit.isShowing());
        // Reading the file back with mp3agic proves the tags reached the file itself.
        ID3v2 tag = new Mp3File(mp3).getId3v2Tag();
        assertEquals(Arrays.asList("Sunrise", "Cleo", "Morning", "Ambient"),
                Arrays.asList(tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getGenreDescription()));
        // The row on the screen shows the new title.
        songs.layout(songs.getLeft(), songs.getTop(), songs.getRight(), songs.getBottom());
        assertEquals("Sunrise", ((TextView) songs.getChildAt(2).findViewById(R.id.txt_listitem_filename)).getText().toString());
        // The edited path is handed to the media scanner so the provider can pick up the new tags.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));

        Host.longPressMenu(songs, 2, R.id.action_edit);
        // Opening the dialog again is expected to show the genre written into the file.
        assertEquals("Ambient", text(ShadowDialog.getLatestDialog(), R.id.editGenre));
    }

    @Test
    public void aTagWriteThatFailsKeepsTheEditDialogOpenAndSaysSo() throws Exception {
        File mp3 = Host.writeMp3(new File(music, "tune.mp3"), 700);
        Host.scan(mp3);
        PlayMusicActivity recent = Robolectric.buildActivity(PlayMusicActivity.class,
                Host.openRecentlyAdded(Host.start())).setup().get();
        ListView list = (ListView) recent.findViewById(R.id.list_songs);
        // The row is found by its title instead of by a fixed position.
        Host.longPressMenu(list, rowTexts(list, R.id.txt_listitem_filename).indexOf("tune"), R.id.action_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Sunrise");

        // The file is gone (the card taken out) when OK is pressed.
        File away = new File(mp3.getPath() + ".away");
        // Moving the file away makes the tag write fail; assertTrue guards that the move itself
        // worked.
        assertTrue(mp3.renameTo(away));
        edit.findViewById(R.id.btnOK).performClick();
        idle();
        // After a failed write the dialog stays open and keeps the typed title so the user can try
        // again.
        assertTrue(edit.isShowing());
        assertEquals("Sunrise", text(edit, R.id.editTitle));
        assertEquals("Could not save the track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneAsksForTheSettingsPermissionThenMakesTheSongTheRingtone() throws Exception {
        Mp3PlayerActivity main = Host.start();
        ListView songs = (ListView) main.findViewById(R.id.list_songs);
        AppOpsManager ops = main.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies the settings permission for this app's uid, so the first try must
        // send the user to the permission screen.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_ERRORED);

        Host.longPressMenu(songs, 1, R.id.action_set_as_ringtone);
        // The denied try opens the permission screen and sets no ringtone.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        // The user allows it on that screen and tries again.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Host.longPressMenu(songs, 1, R.id.action_set_as_ringtone);
        // Beta's own content URI becomes the default ringtone.
        assertEquals(beta, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        // Only Beta is marked as a ringtone in the provider.
        assertEquals(Arrays.asList(id(beta)), ringtoneIds());
        assertEquals("Beta is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersAChooserToSendTheSongsAudio() throws Exception {
        Mp3PlayerActivity main = Host.start();
        Host.longPressMenu((ListView) main.findViewById(R.id.list_songs), 0, R.id.action_share_file);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The audio is sent as Alpha's content URI, not as a file path.
        assertEquals(alpha, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterYesRemovesTheSongFromMediaStoreListAndQueueAndNoKeepsIt() throws Exception {
        Mp3PlayerActivity main = Host.start();
        ListView songs = (ListView) main.findViewById(R.id.list_songs);

        Host.longPressMenu(songs, 0, R.id.action_delete);
        // Answering No changes nothing, which the next check shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta"), rowTexts(songs, R.id.txt_listitem_filename));

        Host.longPressMenu(songs, 0, R.id.action_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the song by its title.
        assertEquals("Are you sure you want to delete Alpha", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("Beta"), rowTexts(songs, R.id.txt_listitem_filename));
        assertEquals(1, G.serviceMusic.getSongCount());
        Cursor left = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
        // The provider row is gone too, leaving Beta's alone.
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void playlistRulesNoTwinNamesOneEntryASongAndTheBuiltInListsFirst() {
        Playlist.createFavoritePlaylist(Host.app());
        Playlist.createRecentlyPlayList(Host.app());
        Playlist.createCustomList(Host.app(), "Road");
        // A second Road is not made, since a name may appear only once.
        Playlist.createCustomList(Host.app(), "Road");
        // Name matching is case-sensitive, so road is a separate list.
        Playlist.createCustomList(Host.app(), "road");
        // An empty name is not listed.
        Playlist.createCustomList(Host.app(), "");

        // Names match exactly; a nameless playlist is not listed; Recently Added is always there.
        List<String> names = new ArrayList<>();
        for (Playlist p : Playlist.listAllPlaylists(Host.app())) names.add(p.getName());
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added", "Road", "road"), names);
        // Recently Added is the third entry and carries the fixed RECENTLY_ADDED_ID.
        assertEquals(Playlist.RECENTLY_ADDED_ID, Playlist.listAllPlaylists(Host.app()).get(2).getPlaylistId());

        // Adding a song that is already there replaces it.
        long road = Playlist.getPlaylistIdByName(Host.app(), "Road");
        Playlist.addToPlaylist(Host.app().getContentResolver(), id(alpha), road);
        Playlist.addToPlaylist(Host.app().getContentResolver(), id(beta), road);
        // Adding Alpha again replaces its entry, so it still appears once.
        Playlist.addToPlaylist(Host.app().getContentResolver(), id(alpha), road);
        List<Integer> members = members(road);
        // The order after the replacement is not checked; sorting (natural order) compares the
        // members as a set, and the expected list is ascending only because Alpha's id is below
        // Beta's.
        members.sort(null);
        assertEquals(Arrays.asList(id(alpha), id(beta)), members);
    }

    /**
     * Runs every task queued on the main looper, such as dialogs shown and work posted by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A URI whose last segment is not a number throws NumberFormatException.
     */
    private static int id(Uri song) {
        return Integer.parseInt(song.getLastPathSegment());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Each item's String.valueOf, so a null item reads as "null".
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    /** The text each row of the list shows in the given view. */
    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * The provider's default order for members is play_order, so the ids come back in playlist
     * order.
     */
    private static List<Integer> members(long playlistId) {
        return ids(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null);
    }

    private static List<Integer> ringtoneIds() {
        return ids(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_RINGTONE + " = 1");
    }

    /**
     * Reads the first column of each row as an int; a null cursor from the query would throw
     * NullPointerException.
     */
    private static List<Integer> ids(Uri uri, String column, String selection) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = Host.app().getContentResolver().query(uri, new String[]{column}, selection, null, null);
        while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        cursor.close();
        return ids;
    }
}
