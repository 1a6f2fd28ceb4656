package com.pelnotra.mp3player.ringdroid;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.MpegFrame;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The ringtone cutter, opened from a song's menu with the song's file path as data. Shows the song's
 * name and length, takes a start and an end in seconds and, on Save, writes the MPEG frames between
 * them as a new MP3 in the ringtones folder, adds it to the media library as a ringtone and makes it
 * the phone's ringtone.
 */
public class RingdroidEditActivity extends AppCompatActivity {

	private TextView txtSongName;
	private TextView txtSongLength;
	private EditText editStart;
	private EditText editEnd;
	private Button btnSave;

	private String filePath;
	private String songName;
	private Mp3File mp3File;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringdroid_edit);

		txtSongName = (TextView) findViewById(R.id.txtSongName);
		txtSongLength = (TextView) findViewById(R.id.txtSongLength);
		editStart = (EditText) findViewById(R.id.editStart);
		editEnd = (EditText) findViewById(R.id.editEnd);
		btnSave = (Button) findViewById(R.id.btnSave);

		// The callers hand the plain file path over as the data URI.
		filePath = getIntent().getData().getPath();
		songName = new File(filePath).getName().replaceFirst("\\.[^.]*$", "");
		try {
			mp3File = new Mp3File(filePath);
		} catch (Exception e) {
			Toast.makeText(this, "Cannot read " + songName + " as an MP3 file", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		txtSongName.setText(songName);
		txtSongLength.setText(Utilities.getDuration(mp3File.getLengthInMilliseconds()));

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		double start, end;
		try {
			start = Double.parseDouble(editStart.getText().toString());
			end = Double.parseDouble(editEnd.getText().toString());
		} catch (NumberFormatException e) {
			refuse("Enter the start and the end in seconds");
			return;
		}
		long lengthMs = mp3File.getLengthInMilliseconds();
		if (start < 0 || end <= start) {
			refuse("The end must come after the start");
			return;
		}
		if (end * 1000 > lengthMs) {
			refuse("The end is past the song's end (" + Utilities.getDuration(lengthMs) + ")");
			return;
		}
		// Setting the ringtone needs the write-settings permission; the user grants it, comes back and
		// saves again, so nothing is written before then.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
			Toast.makeText(this, "Allow changing system settings, then press Save again", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + getPackageName())));
			return;
		}

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		dir.mkdirs();
		String title = songName + " Ringtone";
		File out = new File(dir, title + ".mp3");
		long durationMs;
		try {
			durationMs = cut(out, start * 1000, end * 1000);
		} catch (Exception e) {
			out.delete();
			Toast.makeText(this, "Cannot save " + title + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, out.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		if (mp3File.hasId3v2Tag()) {
			values.put(MediaStore.Audio.Media.ARTIST, mp3File.getId3v2Tag().getArtist());
		}
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(this, title + " is now the ringtone", Toast.LENGTH_LONG).show();
		finish();
	}

	private void refuse(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the MPEG frames that begin at or after startMs and before endMs into out, and returns the
	 * length of the copied audio in milliseconds.
	 */
	private long cut(File out, double startMs, double endMs) throws IOException, InvalidDataException {
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		FileOutputStream os = new FileOutputStream(out);
		byte[] header = new byte[4];
		double time = 0;
		double copied = 0;
		try {
			long offset = mp3File.getStartOffset();
			while (offset < mp3File.getEndOffset() && time < endMs) {
				in.seek(offset);
				in.readFully(header);
				MpegFrame frame = new MpegFrame(header);
				boolean layer1 = MpegFrame.MPEG_LAYER_1.equals(frame.getLayer());
				int samples = layer1 ? 384 : MpegFrame.MPEG_LAYER_3.equals(frame.getLayer())
						&& !MpegFrame.MPEG_VERSION_1_0.equals(frame.getVersion()) ? 576 : 1152;
				int pad = frame.hasPadding() ? 1 : 0;
				int size = layer1 ? (12000 * frame.getBitrate() / frame.getSampleRate() + pad) * 4
						: samples / 8 * 1000 * frame.getBitrate() / frame.getSampleRate() + pad;
				double frameMs = samples * 1000.0 / frame.getSampleRate();
				if (time >= startMs) {
					byte[] data = new byte[size];
					in.seek(offset);
					in.readFully(data);
					os.write(data);
					copied += frameMs;
				}
				time += frameMs;
				offset += size;
			}
		} finally {
			in.close();
			os.close();
		}
		return Math.round(copied);
	}
}
