/*
 * Checks the ringtone cutter reached from a song's long-press menu. setUp writes a short MP3 and
 * scans it into the media store; openCutter opens the main screen, picks the menu entry and builds
 * the editor from the edit intent it launched; save types start and end seconds and presses Save.
 * One test expects a valid span to be written to the public ringtones folder, registered as a
 * ringtone and made the default. The other expects invalid spans to be refused with a toast,
 * leaving no file, no new row and the editor open.
 */
package com.pelnotra.mp3player;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.ringdroid.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneCutterTest {

    /**
     * The public ringtones folder where a saved cut is expected to appear.
     */
    private final File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
    private File mp3;

    @Before
    public void setUp() throws Exception {
        G.serviceMusic = null;
        Host.setUp();
        mp3 = Host.writeMp3(new File(Environment.getExternalStorageDirectory(), "Music/tune.mp3"), 700);
        // Scanning puts the file into the media store, so it shows up as the only song on the
        // Songs tab.
        Host.scan(mp3);
    }

    /** Opens "Ringtone Cutter" from the song's long-press menu on the Songs tab. */
    private RingdroidEditActivity openCutter() throws Exception {
        Mp3PlayerActivity main = Host.start();
        Host.longPressMenu((ListView) main.findViewById(R.id.list_songs), 0, R.id.action_ringtone_cutter);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The default passed here is true, so the check needs the extra to be explicitly false.
        assertFalse(edit.getBooleanExtra("was_get_content_intent", true));
        return Robolectric.buildActivity(RingdroidEditActivity.class, edit).setup().get();
    }

    private static void save(RingdroidEditActivity cutter, String start, String end) {
        ((EditText) cutter.findViewById(R.id.editStart)).setText(start);
        ((EditText) cutter.findViewById(R.id.editEnd)).setText(end);
        cutter.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void savesTheChosenSpanAsANewRingtoneFromTheSongsMenu() throws Exception {
        RingdroidEditActivity cutter = openCutter();
        assertEquals("tune", ((TextView) cutter.findViewById(R.id.txtSongName)).getText().toString());
        // The song is 18 seconds long, which is the bound the other test runs into with an end of
        // 19.
        assertEquals("00:18", ((TextView) cutter.findViewById(R.id.txtSongLength)).getText().toString());

        save(cutter, "2", "7");

        // The saved file is named after the song with " Ringtone" appended.
        File cut = new File(ringtones, "tune Ringtone.mp3");
        assertTrue(cut.exists());
        // 7 − 2 = 5 s, so 5000 ms is expected, with 27 ms of tolerance because an MP3 can only be
        // cut on frame boundaries.
        assertEquals(5000, new Mp3File(cut).getLengthInMilliseconds(), 27);
        // Finds the media row for the new file by its path, and only if it is flagged as a
        // ringtone.
        Cursor row = cutter.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ? AND "
                        + MediaStore.Audio.Media.IS_RINGTONE + " = 1", new String[]{cut.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        Uri ringtone = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        row.close();
        // The phone's default ringtone must now point at exactly that media row.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE));
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void refusesAnEndNotAfterTheStartOrPastTheSongsEndAndWritesNothing() throws Exception {
        RingdroidEditActivity cutter = openCutter();

        // An end equal to the start (5 and 5) is refused with a toast.
        save(cutter, "5", "5");
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        // An end of 19 is past the 18-second song and is also refused.
        save(cutter, "5", "19");
        assertEquals("The end is past the song's end (00:18)", ShadowToast.getTextOfLatestToast());

        assertFalse(new File(ringtones, "tune Ringtone.mp3").exists());
        Cursor songs = cutter.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Only the original song's row exists, so neither refusal added anything to the media
        // store.
        assertEquals(1, songs.getCount());
        songs.close();
        assertFalse(cutter.isFinishing());
    }
}
