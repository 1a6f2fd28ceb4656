/*
 * Shows songs from the device media store, picked by album, genre, artist, playlist, recently
 * added or folder according to which extra the host activity's intent carries, and controls
 * playback through a bound music service. onCreate reads those extras and the stored preferences.
 * onCreateView builds the views, may apply the saved equalizer and bass settings to the global
 * output mix, fills the list through one of the list methods, and wires the play, pause, seek,
 * shuffle and repeat controls to G.serviceMusic. onStart binds and starts the service, whose
 * connection callback hands it the current song list. onResume registers two broadcast receivers
 * that keep the seek bar and play state current, and onPause and onDestroy unregister them and
 * release the effects.
 */
package com.pelnotra.mp3player.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.SongListAdapter;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * The new-API lint warning is suppressed for the whole class; setTheme still guards setBackground
 * and the seek bar tinting with SDK version checks at run time.
 */
@SuppressLint("NewApi")
public class PlayMusicFragment extends Fragment implements OnClickListener, OnItemClickListener {
	/**
	 * Keys of the host activity's intent extras read in onCreate. onCreateView checks album, genre
	 * id, artist, playlist id and folder path in that order, and only the first one present
	 * chooses the list source.
	 */
	public static final String ALBUM_NAME = "com.mp3player.sensormusicplayer.musicplayer.album_name";
	public static final String GENRES_NAME = "com.mp3player.sensormusicplayer.musicplayer.genre_name";
	public static final String GENRE_ID = "com.mp3player.sensormusicplayer.musicplayer.genre_id";
	public static final String ARTIST = "com.mp3player.sensormusicplayer.musicplayer.artist";
	public static final String PLAYLIST_NAME = "com.mp3player.sensormusicplayer.musicplayer.playlist_name";
	public static final String PLAYLIST_ID = "com.mp3player.sensormusicplayer.musicplayer.playlist_id";
	public static final String FOLDER_PATH = "com.mp3player.sensormusicplayer.musicplayer.folder_path";
	public static final String SELECTED_SONG_PATH = "com.mp3player.sensormusicplayer.musicplayer.selected_song_path";

	/**
	 * btnPlay and btnPause share one slot: every handler in this class that changes them shows one
	 * and hides the other, so the visible one reflects the service's play state.
	 */
	private ImageView btnPlay;

	private ImageView btnPause;
	private LinearLayout layout;
	private LayoutInflater inflater;
	/**
	 * When false, each list method stores an empty album image instead of calling
	 * Utilities.getAlbumArt for every song.
	 */
	private boolean showAlbumArt;
	private SharedPreferences sp;
	private String bodyColor;
	/**
	 * Set by onCreateView from the list source: 3 album, 4 genre, 2 artist, 1 playlist or recently
	 * added, 5 folder; it stays 0 when no source extra is present.
	 */
	private int currentTab;
	// music control
	public SeekBar seekBar;
	/**
	 * txtStart and txtEnd show the service's current position and total length, formatted by
	 * Utilities.getDuration, and are refreshed in onResume and updateUI.
	 */
	private TextView txtStart;
	private TextView txtEnd;
	private ImageView btnNext;
	private ImageView btnPrevious;
	private ImageView btnFullScreen;

	// toast
	private View toastView;
	/**
	 * Belongs to the single inflated toast layout that the shuffle and repeat buttons both reuse,
	 * so each click rewrites this text before showing it.
	 */
	private TextView toastText;

	// shuffle repeat
	private ImageView btnShuffle;
	private ImageView btnRepeat;

	/**
	 * Source filters from the intent; each is null when its extra is absent.
	 */
	private String albumName;
	private String genreName;
	private String artist;
	private String folderPath;
	private String selectedSongPath;
	private String playlistName;
	/**
	 * playlistId and genreId default to -1, which onCreateView reads as "not given"; playlistId
	 * may also be Playlist.RECENTLY_ADDED_ID.
	 */
	private long playlistId;
	private long genreId;
	/**
	 * Minimum length kept by every list method, compared with the media store DURATION column in
	 * milliseconds. The comparison is strict, so with the 15000 default a song of exactly 15000 ms
	 * is dropped and one of 15001 ms kept.
	 */
	private long durationFilter;
	private Button btnGetDuration;

	private RelativeLayout musicControlLayout;

	/**
	 * Read only by listAllSongsByFolderPath: false keeps files directly in the folder, true also
	 * keeps files in any folder below it.
	 */
	private boolean includeSubfolder;
	/**
	 * Hides the player controls when false, and also makes a tap on a row open MusicPlayerActivity
	 * instead of playing in place.
	 */
	private boolean enableMusicControl;

	/**
	 * The list view fed by mAdapterListFile; positionSelectedItems scrolls it to the service's
	 * current song.
	 */
	private ListView mListSongs;

	private LinearLayout playerControlLayout;

	/**
	 * Appended with sortingOrder to form the query's sort clause, e.g. "title" plus the order
	 * string. listRecentlyAddedSongs overwrites both fields for the rest of this instance.
	 */
	private String sortingOption;

	private String sortingOrder;
	/**
	 * Built in onCreateView only when the saved equalizer flag is on; it stays null when the flag
	 * is off or the device throws on creation. onDestroy releases it.
	 */
	private Equalizer equalizer = null;
	/**
	 * Built only after the equalizer succeeds, so it is null whenever the equalizer is.
	 */
	private BassBoost bassBoost = null;
	private boolean isEqualizer;
	/**
	 * Stays 0 until the equalizer reports its band count, which sets how many stored band
	 * positions are applied.
	 */
	private int numBands;
	private int minLevel = 0;
	/**
	 * Defaults are replaced by the equalizer's band level range once it exists; they map the
	 * stored 0 to 100 positions onto real levels.
	 */
	private int maxLevel = 100;

	// predefined values
	private int band1Pos;
	/**
	 * band1Pos to band8Pos hold stored positions, default 50, for equalizer bands 0 to 7; a band
	 * index of 8 or more gets position 0, which maps to minLevel.
	 */
	private int band2Pos;

	private int band3Pos;
	private int band4Pos;
	private int band5Pos;
	private int band6Pos;
	private int band7Pos;

	private int band8Pos;
	/**
	 * Stored bass boost position; 0 disables the effect and any other value is passed as the
	 * strength.
	 */
	private int bassBoostPos;

	/**
	 * Null until the first onStart, which binds and starts the service; onDestroy unbinds only
	 * when it is set.
	 */
	private Intent playIntent;
	/**
	 * The list shown and handed to the service. The list methods return new lists, so each
	 * assignment must also reach the adapter and the service to keep indexes matching.
	 */
	private ArrayList<Song> mSongList;
	/**
	 * Adapter over mSongList that also tracks the highlighted row through setSelectedPosition.
	 */
	private SongListAdapter mAdapterListFile;


	private MusicMetadataSet src_set;
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Extras come from the host activity's intent, not fragment arguments, so the activity
		// must be launched with them for a filtered list to appear.
		albumName = getActivity().getIntent().getStringExtra(ALBUM_NAME);
		genreName = getActivity().getIntent().getStringExtra(GENRES_NAME);
		genreId = getActivity().getIntent().getLongExtra(GENRE_ID, -1);
		artist = getActivity().getIntent().getStringExtra(ARTIST);
		playlistId = getActivity().getIntent().getLongExtra(PLAYLIST_ID, -1);
		playlistName = getActivity().getIntent().getStringExtra(PLAYLIST_NAME);
		folderPath = getActivity().getIntent().getStringExtra(FOLDER_PATH);
		selectedSongPath = getActivity().getIntent().getStringExtra(SELECTED_SONG_PATH);

		// All preferences below share this private file; setTheme reads the same file again for
		// theme values.
		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		durationFilter = sp.getLong("com.mp3player.sensormusicplayer.musicplayer.duration_filter", 15000L);
		showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);
		sortingOption = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_option", "title");
		// The default sort order comes from a string resource, so it is joined after the column
		// name exactly as stored.
		sortingOrder = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_order", getResources().getString(R.string.default_sorting_order));
		bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
		includeSubfolder = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.include_subfolder", false);
		isEqualizer = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.is_equalizer", false);
		bassBoostPos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.bass_boost", 0);
		enableMusicControl = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.show_music_control", true);
		band1Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band1", 50);
		band2Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band2", 50);
		band3Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band3", 50);
		band4Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band4", 50);
		band5Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band5", 50);
		band6Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band6", 50);
		band7Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band7", 50);
		band8Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band8", 50);
		numBands = 0;
		currentTab = 0;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout must be inflated before the views below are looked up; hideShowMusicControl
		// needs both control layouts.
		View v = inflater.inflate(R.layout.fragment_play_music, container, false);
		mAdView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Ad loading starts on every view creation with a default request.
		mAdView.loadAd(adRequest);

		layout = (LinearLayout) v.findViewById(R.id.main_layout);
		playerControlLayout = (LinearLayout) v.findViewById(R.id.player_control_layout);
		musicControlLayout = (RelativeLayout) v.findViewById(R.id.musicControlLayout);
		// Applies the flag read in onCreate; setTheme later rereads it and applies it again.
		hideShowMusicControl();

		// Made once for this fragment, and released in onDestroy.
		if (isEqualizer && equalizer == null) {
			// Audio session 0 attaches the effect to the global output mix rather than to one
			// player. A device without the effect throws, and equalizer then stays null.
			try {
				equalizer = new Equalizer(0, 0);
			} catch (RuntimeException re) {
			}
			if (equalizer != null) {
				// setEnabled receives the flag that had to be true to reach here, so the effect is
				// turned on.
				equalizer.setEnabled(isEqualizer);
				numBands = this.equalizer.getNumberOfBands();
				// The range holds the lowest and highest band level the device allows, in
				// millibels; index 0 is the minimum and 1 the maximum.
				short[] bandRange = this.equalizer.getBandLevelRange();
				minLevel = bandRange[0];
				maxLevel = bandRange[1];

				try {
					bassBoost = new BassBoost(0, 0);
				} catch (RuntimeException re) {
				}
				if (bassBoost != null) {
					bassBoost.setEnabled((bassBoostPos > 0));

					// The stored bass position is passed as the strength as is. A value of 0 also
					// leaves the effect disabled. A device that cannot set a strength throws.
					try {
						bassBoost.setStrength((short) bassBoostPos);
					} catch (UnsupportedOperationException e) {
					}

				}
				// Only bands the equalizer reports are set, so a 5 band device uses band1Pos to
				// band5Pos and ignores the rest.
				for (int i = 0; i < numBands; i++) {

					int curpos = 0;
					if (i == 0)
						curpos = band1Pos;

					else if (i == 1)
						curpos = band2Pos;

					else if (i == 2)
						curpos = band3Pos;

					else if (i == 3)
						curpos = band4Pos;

					else if (i == 4)
						curpos = band5Pos;

					else if (i == 5)
						curpos = band6Pos;

					else if (i == 6)
						curpos = band7Pos;

					else if (i == 7)
						curpos = band8Pos;

					// Multiplying before dividing keeps integer precision. With a range of -1500
					// to 1500 and position 50: -1500 + 3000 * 50 / 100 = 0; position 33 gives
					// -1500 + 990 = -510; position 100 gives 1500.
					int bandlevel = minLevel + (maxLevel - minLevel) * curpos / 100;
					this.equalizer.setBandLevel((short) i, (short) bandlevel);
				}
			}
		}

		mListSongs = (ListView) v.findViewById(R.id.list_songs);
		// A long press opens a per-row menu; selectedPosition is captured final, so every action
		// works on the row pressed even after the list changes.
		mListSongs.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int selectedPosition, long id) {
				PopupMenu popup = new PopupMenu(parent.getContext(), view);

				// Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.menu_list_options, popup.getMenu());
				// Inside a real playlist (an id that is neither -1 nor the recently added id) the
				// menu offers removal instead of adding; everywhere else only adding remains.
				if (playlistId != -1 && playlistId != Playlist.RECENTLY_ADDED_ID) {
					popup.getMenu().removeItem(R.id.action_add_to_playlist);
				} else {
					popup.getMenu().removeItem(R.id.action_remove_from_playlist);
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.action_add_to_playlist:

							// Utilities.addToPlaylist gets the whole list and the index, not the
							// Song itself.
							Utilities.addToPlaylist(getActivity(), mSongList, selectedPosition);
							break;
						case R.id.action_share_file:

							// Shares the media store content URI, not the file path, with any app
							// that accepts audio.
							Uri uri = mSongList.get(selectedPosition).getSongUri();
							Intent share = new Intent(android.content.Intent.ACTION_SEND);
							share.setType("audio/*");
							share.putExtra(Intent.EXTRA_STREAM, uri);

							getActivity().startActivity(Intent.createChooser(share, "Share File"));

							break;
						// Deletion waits for confirmation in a dialog; NO only closes it.
						case R.id.action_delete:

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage("Are you sure you want to delete " + mSongList.get(selectedPosition).getSongName());
							builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Delete the selected song from the media store
									getActivity().getContentResolver().delete(mSongList.get(selectedPosition).getSongUri(), null, null);
									// The row is removed here after the media store delete, and
									// the list is resent to the service so its indexes match the
									// shortened list.
									mSongList.remove(selectedPosition);
									mAdapterListFile.notifyDataSetChanged();
									G.serviceMusic.setSongList(mSongList);
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.show();

							break;
						case R.id.action_edit:
							// Editing reads the current tags straight from the file, shows them in
							// a dialog, and writes changes back only on OK.
							final File src = new File(mSongList.get(selectedPosition).getSongFullPath());
							final String sArtist = mSongList.get(selectedPosition).getArtist();
							final String sAlbum = mSongList.get(selectedPosition).getSongAlbumName();
							final String sTitle = mSongList.get(selectedPosition).getSongName();
							try {
								// If reading the tags throws IOException, the catch below only
								// logs it and no dialog appears.
								final MusicMetadataSet src_set = new MyID3().read(src);

								String sgenre = "";

								try {

									// The genre is read in its own try so a tag set without a
									// simplified genre still opens the dialog with an empty genre
									// field.
									sgenre = src_set.getSimplified().getGenre();
								} catch (Exception e) {
									e.printStackTrace();
								}

								final Dialog dialog = new Dialog(getActivity());
								dialog.setContentView(R.layout.dialog_edit_track_info);
								dialog.setTitle("Edit Track Info");
								dialog.setCancelable(true);

								Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
								Button btnCanel = (Button) dialog.findViewById(R.id.btnCancel);

								final EditText editTitle = (EditText) dialog.findViewById(R.id.editTitle);
								final EditText editArtist = (EditText) dialog.findViewById(R.id.editArtist);
								final EditText editAlbum = (EditText) dialog.findViewById(R.id.editAlbum);
								final EditText editGenre = (EditText) dialog.findViewById(R.id.editGenre);

								editTitle.setText(sTitle);
								editArtist.setText(sArtist);
								editAlbum.setText(sAlbum);
								editGenre.setText(sgenre);

								// On success the method returns before the failure toast; any
								// caught exception falls through to it and leaves the dialog open.
								btnOK.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											String newAlbum = editAlbum.getText().toString();
											String newArtist = editArtist.getText().toString();
											String newTitle = editTitle.getText().toString();
											String newGenre = editGenre.getText().toString();
											MusicMetadata metadata = new MusicMetadata("name");
											metadata.setAlbum(newAlbum);
											metadata.setArtist(newArtist);
											metadata.setSongTitle(newTitle);
											metadata.setGenre(newGenre);
											try {
												MyID3 id3 = new MyID3();

												try {
													// Writes the new values into the file using the tag
													// set read when the dialog opened; a
													// NullPointerException from this call is swallowed
													// and counts as failure.
													id3.update(src, src_set, metadata);
													// The in-memory Song is updated only after the write
													// succeeds, so the list never shows values that were
													// not saved.
													mSongList.get(selectedPosition).setSongName(newTitle);
													mSongList.get(selectedPosition).setSongAlbumName(newAlbum);
													mSongList.get(selectedPosition).setArtist(newArtist);
													mAdapterListFile.notifyDataSetChanged();

													// Rescanning the file lets the media store pick up
													// the new tags; the callback only logs the path and
													// URI.
													MediaScannerConnection.scanFile(getActivity(), new String[] { mSongList.get(selectedPosition).getSongFullPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
														@Override
														public void onScanCompleted(String path, Uri uri) {
															Log.i("ExternalStorage", "Scanned " + path + ":");
															Log.i("ExternalStorage", "-> uri=" + uri);
														}
													});
													dialog.dismiss();
													return;

												} catch (NullPointerException e) {
												}

											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (ID3WriteException e) {
												e.printStackTrace();
											}

										} catch (IOException ex) {
											ex.printStackTrace();
										}

										// Reached only when the write failed: the dialog stays open
										// with the user's values.
										Toast.makeText(getActivity(), "Could not save the track info", Toast.LENGTH_SHORT).show();
									}
								});

								btnCanel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							break;
						case R.id.action_set_as_ringtone:
							Utilities.setRingTone(getActivity(), mSongList, selectedPosition);
							break;
						case R.id.action_ringtone_cutter:

							// Playback is paused and the buttons swapped before the cutter opens,
							// so the song is not left playing underneath it.
							if (G.serviceMusic.isPlaying()) {

								btnPause.setVisibility(View.GONE);
								btnPlay.setVisibility(View.VISIBLE);
								G.serviceMusic.pauseSong();
							}

							// The URI is the raw file path parsed as a URI, not a content URI.
							Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(mSongList.get(selectedPosition).getSongFullPath()));
							// The intent's action was just set to ACTION_EDIT, so this comparison
							// with GET_CONTENT puts false into the extra.
							intent.putExtra("was_get_content_intent", intent.getAction().equals("android.intent.action.GET_CONTENT"));
							// Targets the cutter activity by explicit package and class name, so
							// it runs only if that class exists in that package.
							intent.setClassName("com.mp3player.sensormusicplayer.musicplayer", "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");

							startActivity(intent);
							break;
						case R.id.action_remove_from_playlist:

							// Removes only the playlist membership through the song's media id;
							// the file and media store entry stay, and the local list and service
							// are updated to match.
							Playlist.removeFromPlaylist(getActivity().getContentResolver(), mSongList.get(selectedPosition).getSongId(), playlistId);
							mSongList.remove(selectedPosition);
							mAdapterListFile.notifyDataSetChanged();
							G.serviceMusic.setSongList(mSongList);
							break;
						default:
							break;
						}

						// Returning true for every item, including unknown ones, marks the click
						// as handled.
						return true;
					}
				});
				popup.show();
				return true;
			}
		});

		btnPause = (ImageView) v.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
				if (G.serviceMusic != null)
					G.serviceMusic.pauseSong();

			}
		});
		// Pause starts hidden, so play shows until onResume or a broadcast reports that the
		// service is playing.
		btnPause.setVisibility(View.GONE);
		btnPlay = (ImageView) v.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
				if (G.serviceMusic != null)
					G.serviceMusic.playSong();

			}
		});

		// The adapter needs a list before any source is queried; with no source extra this empty
		// list stays in use.
		mSongList = new ArrayList<Song>();
		
		// The adapter gets the album art flag and body color at creation; setTheme later replaces
		// the color.
		mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);

		mListSongs.setAdapter(mAdapterListFile);

		// Empty strings count as absent for album, artist and folder, while genre and playlist use
		// -1.
		if (albumName != null && !albumName.isEmpty()) {
			mSongList = listAllSongsByAlbum(albumName);
			currentTab = 3;
		} else if (genreId != -1) {
			mSongList = listAllSongsByGenreId(genreId);
			currentTab = 4;
		} else if (artist != null && !artist.isEmpty()) {
			mSongList = listAllSongsByArtist(artist);
			currentTab = 2;
		} else if (playlistId != -1) {
			// -2 stands for the recently added songs
			if (playlistId == Playlist.RECENTLY_ADDED_ID) {
				mSongList = listRecentlyAddedSongs();
			} else {
				mSongList = listAllSongsByPlaylistId(playlistId);
			}
			currentTab = 1;
		} else if (folderPath != null && !folderPath.isEmpty()) {
			mSongList = listAllSongsByFolderPath(folderPath);
			currentTab = 5;
		}

		// The list methods build new lists, so the adapter must be given the new reference or it
		// would keep showing the empty one.
		mAdapterListFile.setSongsList(mSongList);

		// Autoplay only happens for a folder opened with a selected song path and only when the
		// service is already bound; otherwise the song is merely listed.
		if (folderPath != null && !folderPath.isEmpty()) {

			if (selectedSongPath != null && !selectedSongPath.isEmpty()) {
				if (G.serviceMusic != null)
					playSelectedSong(selectedSongPath);
			}
		}

		btnNext = (ImageView) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (G.serviceMusic != null)
					G.serviceMusic.nextSong();
			}
		});

		btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (G.serviceMusic != null)
					G.serviceMusic.previousSong();
			}
		});

		// This listener is the one attached to the list. With controls hidden it opens the full
		// player with the whole list, the tapped position and a play-now flag, request code 2;
		// otherwise the service plays the position in place.
		mListSongs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!enableMusicControl) {

					Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
					intent.putParcelableArrayListExtra("com.mp3player.sensormusicplayer.musicplayer.current_songs", mSongList);
					intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.current_position", position);
					intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.play_now", true);
					startActivityForResult(intent, 2);
				} else {

					if (G.serviceMusic != null) {
						// The position indexes the service's own list, so it relies on that list
						// matching mSongList, as set by musicConnection, playSelectedSong and the
						// delete and remove actions.
						G.serviceMusic.setSelectedSong(position, MusicService.NOTIFICATION_ID);
						btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
					}

					mAdapterListFile.setSelectedPosition(position);
					mAdapterListFile.notifyDataSetChanged();
				}

			}
		});

		btnFullScreen = (ImageView) v.findViewById(R.id.btnFullScreen);
		btnFullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openFullScreen();
			}
		});

		txtStart = (TextView) v.findViewById(R.id.txtStart);
		txtEnd = (TextView) v.findViewById(R.id.txtEnd);
		seekBar = (SeekBar) v.findViewById(R.id.seekBar);

		((PlayMusicActivity) getActivity()).changeBackgroundColor();
		// Runs after the seek bar is found and the adapter exists, since setTheme tints the one
		// and recolors the other; the cast above requires the host to be a PlayMusicActivity.
		setTheme();

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; setProgress calls from updateUI and onResume report
				// fromUser false, so they never send a seek back to the service.
				if (G.serviceMusic != null)
					if (fromUser)
						G.serviceMusic.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});

		// Inflated once and kept in toastView; both shuffle and repeat build a fresh Toast around
		// this same view.
		toastView = getActivity().getLayoutInflater().inflate(R.layout.toast, (ViewGroup) v.findViewById(R.id.toast_layout_root));
		toastText = (TextView) toastView.findViewById(R.id.toastText);

		btnShuffle = (ImageView) v.findViewById(R.id.btnShuffle);
		btnShuffle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no bound service the toggle is skipped and the toast reads "Shuffle Off".
				boolean shuffle = false;
				if (G.serviceMusic != null)
					shuffle = G.serviceMusic.turnShuffleOnOff();
				String text = "Shuffle Off";
				if (shuffle)
					text = "Shuffle On";
				toastText.setText(text);
				// A custom view toast, centered vertically, uses the application context so it is
				// not tied to this fragment's view.
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();

			}
		});

		btnRepeat = (ImageView) v.findViewById(R.id.btnRepeat);
		btnRepeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with shuffle, an unbound service leaves repeat false and the toast reads
				// "Repeat Off".
				boolean repeat = false;
				if (G.serviceMusic != null)
					repeat = G.serviceMusic.turnRepeatOnOff();
				String text = "Repeat Off";
				if (repeat)
					text = "Repeat On";
				toastText.setText(text);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();

			}
		});

		// The list methods never return null, but this branch hides every playback control if
		// mSongList were ever null.
		if (mSongList == null) {

			btnPause.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			btnPrevious.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			btnShuffle.setVisibility(View.GONE);
			btnRepeat.setVisibility(View.GONE);
			txtStart.setVisibility(View.GONE);
			txtEnd.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Selects the first song whose path equals songPath ignoring case, e.g. "/Music/A.mp3" matches
	 * "/music/a.mp3". The list is sent to the service before the index, since the index refers to
	 * that list; with no match nothing changes. The caller must ensure the service is bound.
	 */
	private void playSelectedSong(String songPath) {

		for (int i = 0; i < mSongList.size(); i++) {
			if (mSongList.get(i).getSongFullPath().equalsIgnoreCase(songPath)) {

				G.serviceMusic.setSongList(mSongList);
				G.serviceMusic.setSelectedSong(i, MusicService.NOTIFICATION_ID);
				mAdapterListFile.setSelectedPosition(i);
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Opens the full player with the whole list and the adapter's highlighted position, request
	 * code 2; unlike a row tap it passes no play-now flag.
	 */
	private void openFullScreen() {
		Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
		intent.putParcelableArrayListExtra("com.mp3player.sensormusicplayer.musicplayer.current_songs", mSongList);
		intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.current_position", mAdapterListFile.getSelectedPosition());
		startActivityForResult(intent, 2);

	}

	/**
	 * Public so it can run again after settings change: it rereads the body color and the control
	 * flag from preferences instead of using the values from onCreate.
	 */
	public void setTheme() {
		SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));

		// Brightness factor for the seek bar tint, passed to Utilities.getBrightness with the body
		// color; default 1.5.
		float colorSeekBarLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level", 1.5F);
		boolean enableGradient = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);

		if (enableGradient) {
			// Four color stops from top to bottom: the body color, Utilities.getBrightness of it
			// at 1.4 and 1.1, then the body color again.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor) });
			// setBackground was added in Jelly Bean, so older devices use the older
			// setBackgroundDrawable call.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				layout.setBackgroundDrawable(gradient);
			} else {
				layout.setBackground(gradient);
			}

		} else {

			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}

		// The progress and thumb are tinted only on Lollipop and later; earlier devices keep the
		// default seek bar colors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seekBar.getProgressDrawable().setColorFilter(Utilities.getBrightness(bodyColor, colorSeekBarLevel), PorterDuff.Mode.SRC_ATOP);
			seekBar.getThumb().setColorFilter(Utilities.getBrightness(bodyColor, colorSeekBarLevel), PorterDuff.Mode.SRC_ATOP);
		}

		// The adapter keeps its own copy of the color, so the list must be told and redrawn.
		mAdapterListFile.changeBodyColor(bodyColor);
		mAdapterListFile.notifyDataSetChanged();

		// Rereading this flag lets a changed preference take effect without rebuilding the
		// fragment.
		enableMusicControl = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.show_music_control", true);
		hideShowMusicControl();

	}

	/**
	 * Both control layouts are shown or hidden together from enableMusicControl.
	 */
	private void hideShowMusicControl() {

		if (enableMusicControl) {
			playerControlLayout.setVisibility(View.VISIBLE);
			musicControlLayout.setVisibility(View.VISIBLE);
		} else {
			playerControlLayout.setVisibility(View.GONE);
			musicControlLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries the members of one genre in the preferred sort order and builds a Song per row. The
	 * title is the TITLE column up to its first dot, and when the formatted duration is "00:00" or
	 * the title is empty both are read from the file instead. Songs not longer than durationFilter
	 * are dropped.
	 */
	public ArrayList<Song> listAllSongsByGenreId(long genreId) {
		ArrayList<Song> songList = new ArrayList<Song>();
		String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
		};
	
		// The genre members URI already restricts rows to the genre, so no selection is needed;
		// the sort clause comes from the two preference fields.
		final Cursor musicCursor = getActivity().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), proj, null, null, sortingOption + " " + sortingOrder);

		if (musicCursor != null) {
			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;
				do {
					s = new Song();

					// split drops trailing empty strings: "Intro.mp3" gives "Intro", "..x" gives
					// "" (which triggers the file lookup), and "." gives an empty array, handled
					// by the length check below.
					String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");

					if (splitTitle.length > 0)
						songTitle = splitTitle[0];
					else
						songTitle = "";

					// The DATA column holds the file path, used later to play, edit or cut the
					// file.
					s.setSongFullPath(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
					s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
					s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					// The content URI is built on the media collection from the row id, so sharing
					// and deleting work on the media store entry.
					uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
					s.setSongUri(uri);

					durationFormat = Utilities.getDuration(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					// read duration and title from the file when the media store lacks them
					if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

						// If setDataSource fails, or the duration tag is missing so parseLong
						// throws, the catch keeps the media store duration and title; the title is
						// only replaced when the duration parse succeeds.
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(filePath);
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

							duration = Long.parseLong(durationStr);
							durationFormat = Utilities.getDuration(duration);
							songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception e) {
						} finally {
							try {
								// release is declared to throw IOException here; a failure to
								// release is ignored.
								mmr.release();
							} catch (IOException e) {
							}
						}

					}

					s.setSongDuration(durationFormat);
					s.setSongName(songTitle);

					// ALBUM_ID is read as text; null or empty becomes 0, and a non-numeric value
					// would throw from parseLong.
					String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					if (albumIdStr != null && !albumIdStr.isEmpty()) {
						albumID = Long.parseLong(albumIdStr);
					} else {
						albumID = 0;
					}
					s.setAlbumID(albumID);

					// check the duration filter
					if (duration > durationFilter) {
						// Album art is looked up only for songs that passed the filter; a
						// NumberFormatException from the lookup leaves an empty image.
						if (showAlbumArt) {
							try {
								s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
							} catch (NumberFormatException nfe) {
								s.setAlbumImage("");
							}
						} else {

							s.setAlbumImage("");
						}
						// Songs keep the cursor's order, so the preferred sort order decides list
						// order.
						songList.add(s);
					}

				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}
		return songList;
	}

	/**
	 * Fetches all audio sorted by album, ignoring the sort preferences, and keeps only rows whose
	 * album equals albumName exactly; matching is case sensitive, so "Live" and "live" differ.
	 */
	public ArrayList<Song> listAllSongsByAlbum(String albumName) {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
		String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
		};
		final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.ALBUM);
		if (musicCursor != null) {
			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;

				do {
					// Rows with a null album are skipped before the compare, and the same column
					// is read twice, once for the null check and once for equals.
					if (musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)) != null && musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)).equals(albumName)) {
						s = new Song();
						String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");

						if (splitTitle.length > 0)
							songTitle = splitTitle[0];
						else
							songTitle = "";

						s.setSongFullPath(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
						s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						s.setSongUri(uri);

						durationFormat = Utilities.getDuration(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						// read duration and title from the file when the media store lacks them
						if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							try {
								mmr.setDataSource(filePath);
								String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

								duration = Long.parseLong(durationStr);
								durationFormat = Utilities.getDuration(duration);
								songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							} catch (Exception e) {
							} finally {
								try {
									mmr.release();
								} catch (IOException e) {
								}
							}

						}

						s.setSongDuration(durationFormat);
						s.setSongName(songTitle);

						String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						if (albumIdStr != null && !albumIdStr.isEmpty()) {
							albumID = Long.parseLong(albumIdStr);
						} else {
							albumID = 0;
						}
						s.setAlbumID(albumID);

						// check the duration filter
						if (duration > durationFilter) {
							if (showAlbumArt) {
								try {
									s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
								} catch (NumberFormatException nfe) {
									s.setAlbumImage("");
								}
							} else {

								s.setAlbumImage("");
							}
							songList.add(s);

						}

					}
				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}
		return songList;
	}

	/**
	 * Fetches all audio in the preferred order and keeps rows whose artist equals artistName
	 * exactly. Unlike the other methods, the Song is built only after the duration filter passes,
	 * so rejected rows cost no further column reads.
	 */
	public ArrayList<Song> listAllSongsByArtist(String artistName) {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
		String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
		};
		final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, sortingOption + " " + sortingOrder);
		if (musicCursor != null) {
			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;
				do {
					// Null artists are skipped; matching is exact and case sensitive.
					if (musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) != null && musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)).equals(artistName)) {

						String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
						String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						durationFormat = Utilities.getDuration(duration);

						if (splitTitle.length > 0)
							songTitle = splitTitle[0];
						else
							songTitle = "";

						// read duration and title from the file when the media store lacks them
						if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							try {
								mmr.setDataSource(filePath);
								String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

								duration = Long.parseLong(durationStr);
								durationFormat = Utilities.getDuration(duration);
								songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							} catch (Exception e) {
							} finally {
								try {
									mmr.release();
								} catch (IOException e) {
								}
							}

						}
						// check the duration filter
						if (duration > durationFilter) {
							// Name and path come from the values already resolved above, including
							// any file fallback, rather than rereading the cursor.
							s = new Song();
							s.setSongName(songTitle);
							s.setSongFullPath(filePath);
							s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
							s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
							s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
							uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));

							s.setSongUri(uri);

							s.setSongDuration(durationFormat);
							String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

							if (albumIdStr != null && !albumIdStr.isEmpty()) {
								albumID = Long.parseLong(albumIdStr);
							} else {
								albumID = 0;
							}
							s.setAlbumID(albumID);

							if (showAlbumArt) {
								try {
									s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
								} catch (NumberFormatException nfe) {
									s.setAlbumImage("");
								}
							} else {
								s.setAlbumImage("");
							}

							songList.add(s);

						}
					}
				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}

		return songList;
	}

	/**
	 * Reads the members of one playlist with no sort order. The song id and content URI use
	 * AUDIO_ID, the member's media id, so they address the media store entry rather than the
	 * playlist row.
	 */
	public ArrayList<Song> listAllSongsByPlaylistId(long pId) {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
		String[] proj = { MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.DURATION,
				MediaStore.Audio.Playlists.Members.ALBUM, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.AUDIO_ID

		};

		// Both sort arguments are null, so the provider decides member order before the reversal
		// below.
		final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", pId), proj, null, null, null, null);

		if (musicCursor != null) {
			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;
				do {
					s = new Song();
					String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)).split("\\.");

					if (splitTitle.length > 0)
						songTitle = splitTitle[0];
					else
						songTitle = "";

					s.setSongFullPath(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)));
					// AUDIO_ID is the id that Playlist.removeFromPlaylist later receives from the
					// menu.
					s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
					s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)));
					s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)));

					uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
					s.setSongUri(uri);

					durationFormat = Utilities.getDuration(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
					String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
					duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
					// read duration and title from the file when the media store lacks them
					if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(filePath);
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

							duration = Long.parseLong(durationStr);
							durationFormat = Utilities.getDuration(duration);
							songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception e) {
						} finally {
							try {
								mmr.release();
							} catch (IOException e) {
							}
						}

					}

					s.setSongDuration(durationFormat);
					s.setSongName(songTitle);
					String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
					if (albumIdStr != null && !albumIdStr.isEmpty()) {
						albumID = Long.parseLong(albumIdStr);
					} else {
						albumID = 0;
					}
					s.setAlbumID(albumID);

					// check the duration filter
					if (duration > durationFilter) {
						if (showAlbumArt) {
							try {
								s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
							} catch (NumberFormatException nfe) {
								s.setAlbumImage("");
							}
						} else {

							s.setAlbumImage("");
						}
						// Inserting at index 0 reverses cursor order: rows A, B, C come out as C,
						// B, A.
						songList.add(0, s);

					}

				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}
		return songList;
	}

	/**
	 * Fetches all audio in the preferred order and keeps files under folderPath. Without
	 * subfolders a file must sit directly in the folder; with them any depth is kept. folderPath
	 * must have no trailing slash, since "/" is appended before matching.
	 */
	public ArrayList<Song> listAllSongsByFolderPath(String folderPath) {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
		String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
		};

		// All rows are fetched and filtered by path here, so large libraries are scanned in full
		// on each call.
		final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, sortingOption + " " + sortingOrder);

		if (musicCursor != null) {
			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;
				do {
					String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
					// The path is read first so rows outside the folder are skipped before any
					// duration work.
					String songPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

					// Skips rows whose path is null, empty or not inside the folder.
					if (songPath == null || songPath.isEmpty() || !(songPath.startsWith(folderPath + "/"))) {
						// In a do-while, continue jumps to the moveToNext condition, so the cursor
						// still advances.
						continue;
					}

					// keep songs directly in the folder, or in subfolders when enabled
					String[] subPath = songPath.substring(folderPath.length()).split("/");

					// The remainder after the folder starts with "/", so split yields a leading
					// empty string. For folder "/music": "/music/a.mp3" gives ["", "a.mp3"],
					// length 2, always kept; "/music/x/a.mp3" gives length 3, kept only with
					// includeSubfolder.
					if (!(subPath.length == 2 || (includeSubfolder && subPath.length >= 2))) {
						continue;
					}

					// Title handling matches the other list methods: text before the first dot, or
					// "" when split returns nothing.
					if (splitTitle.length > 0)
						songTitle = splitTitle[0];
					else
						songTitle = "";

					durationFormat = Utilities.getDuration(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					// read duration and title from the file when the media store lacks them
					if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(songPath);
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

							duration = Long.parseLong(durationStr);
							durationFormat = Utilities.getDuration(duration);
							songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception e) {
						} finally {
							try {
								mmr.release();
							} catch (IOException e) {
							}
						}

					}

					// check the duration filter
					if (duration > durationFilter) {
						s = new Song();
						s.setSongName(songTitle);
						s.setSongFullPath(songPath);
						s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));

						s.setSongUri(uri);

						s.setSongDuration(durationFormat);
						String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						if (albumIdStr != null && !albumIdStr.isEmpty()) {
							albumID = Long.parseLong(albumIdStr);
						} else {
							albumID = 0;
						}
						s.setAlbumID(albumID);

						if (showAlbumArt) {
							try {
								s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
							} catch (NumberFormatException nfe) {
								s.setAlbumImage("");
							}
						} else {
							s.setAlbumImage("");
						}

						songList.add(s);

					}

				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}

		return songList;
	}

	/**
	 * Fetches all audio newest first by DATE_ADDED and keeps songs that pass the duration filter,
	 * stopping once the list grows past Playlist.RECENTLY_ADDED_SIZE.
	 */
	public ArrayList<Song> listRecentlyAddedSongs() {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
		String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
		};

		// Writing the fields instead of locals changes the sort for any later query this fragment
		// runs.
		sortingOption = MediaStore.Audio.Media.DATE_ADDED;
		sortingOrder = "DESC";

		// With DATE_ADDED descending, the first qualifying rows are the most recently added songs.
		final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, sortingOption + " " + sortingOrder);

		if (musicCursor != null) {

			if (musicCursor.moveToFirst()) {
				Song s;
				String songTitle;
				Uri uri;
				String durationFormat;
				long duration;
				long albumID;
				do {

					String[] splitTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
					String songPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					durationFormat = Utilities.getDuration(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));

					duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					if (splitTitle.length > 0)
						songTitle = splitTitle[0];
					else
						songTitle = "";

					// read duration and title from the file when the media store lacks them
					if (durationFormat.equals("00:00") || songTitle == null || songTitle.isEmpty()) {

						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(songPath);
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

							duration = Long.parseLong(durationStr);
							durationFormat = Utilities.getDuration(duration);
							songTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception e) {
						} finally {
							try {
								mmr.release();
							} catch (IOException e) {
							}
						}

					}

					// check the duration filter
					if (duration > durationFilter) {
						s = new Song();
						s.setSongName(songTitle);
						s.setSongFullPath(songPath);
						s.setSongId(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						s.setSongAlbumName(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						s.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));

						s.setSongUri(uri);

						s.setSongDuration(durationFormat);
						String albumIdStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						if (albumIdStr != null && !albumIdStr.isEmpty()) {
							albumID = Long.parseLong(albumIdStr);
						} else {
							albumID = 0;
						}
						s.setAlbumID(albumID);

						if (showAlbumArt) {
							try {
								s.setAlbumImage(Utilities.getAlbumArt(albumID, getActivity()));
							} catch (NumberFormatException nfe) {
								s.setAlbumImage("");
							}
						} else {
							s.setAlbumImage("");
						}

						songList.add(s);
						// The check follows the add, so the loop leaves the do-while with
						// RECENTLY_ADDED_SIZE + 1 songs when enough qualify; the cursor is still
						// closed afterwards.
						if (songList.size() > Playlist.RECENTLY_ADDED_SIZE) {
							break;
						}

					}

				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
		}

		return songList;
	}

	// onclick listener for list item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Same in-place play as the list listener, but without redrawing the adapter after marking
		// the row.
		if (G.serviceMusic != null) {
			G.serviceMusic.setSelectedSong(position, MusicService.NOTIFICATION_ID);
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
		}

		mAdapterListFile.setSelectedPosition(position);

	}

	/**
	 * Binding is asynchronous: onServiceConnected runs later, so during the first onCreateView
	 * G.serviceMusic may still be null, which is why the handlers check for it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Binds and starts only once per fragment instance, since playIntent stays non-null
		// afterwards; onDestroy unbinds. Starting the service as well as binding keeps it running
		// after this fragment unbinds.
		if (playIntent == null) {
			playIntent = new Intent(getActivity(), MusicService.class);

			// BIND_AUTO_CREATE creates the service if needed; the bind result is not checked.
			getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			getActivity().startService(playIntent);
		}
	}

	// hands the song list to the music service once bound
	private ServiceConnection musicConnection = new ServiceConnection() {

		// The binder is cast to MusicService.PlayerBinder, so this works only with that service's
		// own binder.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.PlayerBinder binder = (MusicService.PlayerBinder) service;
			// Stores the service where all handlers in this class reach it.
			G.serviceMusic = binder.getService();
			// Hands over the list as it is at connection time; a list loaded in onCreateView
			// before this point is the one sent.
			G.serviceMusic.setSongList(mSongList);
		}

		// Left empty, so G.serviceMusic keeps its old reference after a disconnect.
		@Override
		public void onServiceDisconnected(android.content.ComponentName name) {

		}
	};

	@Override
	public void onDestroy() {
		// Undoes the binding made in onStart, and releases the effects made in onCreateView.
		if (playIntent != null) {
			// musicConnection is the same object passed to bindService in onStart.
			getActivity().unbindService(musicConnection);
		}
		if (equalizer != null) {
			equalizer.release();
		}
		if (bassBoost != null) {
			bassBoost.release();
		}
		// The flags show whether onPause already unregistered; unregistering again would throw,
		// and the catch only logs.
		if (mBroadcastIsRegistered) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mBroadcastIsRegisteredState) {
			try {
				getActivity().unregisterReceiver(broadcastReceiverState);
				mBroadcastIsRegisteredState = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// super.onDestroy runs last, after every resource this fragment holds is released.
		super.onDestroy();
	}

	/**
	 * Receivers are registered on each resume and removed on each pause, so updates arrive only
	 * while the fragment is visible.
	 */
	@Override
	public void onResume() {

		super.onResume();
		// Each seek progress broadcast calls updateUI, which reads position and length from the
		// service, not from the broadcast.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.mp3player.sensormusicplayer.musicplayer.seekprogress"));
		mBroadcastIsRegistered = true;

		getActivity().registerReceiver(broadcastReceiverState, new IntentFilter("com.mp3player.sensormusicplayer.musicplayer.state"));
		mBroadcastIsRegisteredState = true;

		// Resume syncing needs both the adapter and a bound service; before the first connection
		// nothing is synced.
		if (mAdapterListFile != null && G.serviceMusic != null) {

			// A highlighted row (index 0 or more) means this list is active: the highlight,
			// scroll, times, seek bar and buttons are all copied from the service.
			if (mAdapterListFile.getSelectedPosition() >= 0) {
				mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
				mAdapterListFile.notifyDataSetChanged();
				// Scrolls so the service's song is visible before the times are refreshed.
				positionSelectedItems();

				txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
				txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));

				seekBar.setMax(G.serviceMusic.getMediaMax());
				seekBar.setProgress(G.serviceMusic.getMediaPosition());

				// set pause and play button
				if (G.serviceMusic.isPlaying()) {
					// Buttons are swapped only when they disagree with the service, so matching
					// visibility is left alone.
					if (btnPlay.getVisibility() == View.VISIBLE) {
						btnPause.setVisibility(View.VISIBLE);
						btnPlay.setVisibility(View.GONE);
					}
				} else {
					if (btnPlay.getVisibility() == View.GONE) {
						btnPause.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
					}
				}

			} else if (mAdapterListFile.getCount() > G.serviceMusic.getSongPos()) {
				// With no highlight yet, the service's position is marked only if it is inside
				// this list and either nonzero or playing; a 10 song list with the service stopped
				// at position 0 stays unmarked.
				if (G.serviceMusic.getSongPos() != 0 || G.serviceMusic.isPlaying()) {
					mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
				}
			}
		}
	}

	/**
	 * Set in onResume and cleared when unregistering, so onPause and onDestroy each unregister a
	 * receiver at most once.
	 */
	boolean mBroadcastIsRegisteredState, mBroadcastIsRegistered;

	/**
	 * Handles the state broadcast: checks the service's current row, sets the buttons from the
	 * extra and scrolls to the current song.
	 */
	private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to true when missing; true shows the play button and hides pause,
			// false does the reverse.
			boolean isPlaying = intent.getBooleanExtra("show_playing", true);
			// Reads the position straight from G.serviceMusic, so the service must be bound when a
			// state broadcast arrives.
			mListSongs.setItemChecked(G.serviceMusic.getSongPos(), true);

			if (isPlaying) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			} else {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}

			positionSelectedItems();
		}
	};

	/**
	 * Keeps the current song in view. If it is the last visible row and another follows, it
	 * smooth-scrolls one row further; if it lies below the last visible row or at or above the
	 * first, it jumps there. With rows 5 to 12 visible: position 12 scrolls to 13, positions 3 and
	 * 5 jump.
	 */
	private void positionSelectedItems() {
		int lastPos = mListSongs.getLastVisiblePosition();
		int firstPos = mListSongs.getFirstVisiblePosition();
		// The size check keeps the scroll target inside the list; position + 1 must be a real row.
		if (lastPos == G.serviceMusic.getSongPos() && mSongList.size() > lastPos) {
			if (G.serviceMusic.getSongPos() + 1 < mSongList.size())
				mListSongs.smoothScrollToPosition(G.serviceMusic.getSongPos() + 1);
		}

		// The boundary uses <= firstPos, so a song on the first visible row, which may be partly
		// hidden, is also jumped to.
		if (G.serviceMusic.getSongPos() > lastPos || G.serviceMusic.getSongPos() <= firstPos) {
			mListSongs.setSelection(G.serviceMusic.getSongPos());
		}

		// Ends by moving the adapter's highlight to the service's song.
		mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());

	}

	// updates the progress and play state on each seek progress broadcast
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Each seek progress broadcast is handled on the main thread through updateUI.
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}

	};

	/**
	 * Refreshes the times and seek bar from the service, then sets the buttons from the
	 * broadcast's play flag.
	 */
	private void updateUI(Intent serviceIntent) {
		// A missing extra counts as playing, which shows pause.
		boolean isPlaying = serviceIntent.getBooleanExtra("is_playing", true);
		txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
		txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));

		// The max is set before the progress so the progress is not clamped to an outdated max.
		seekBar.setMax(G.serviceMusic.getMediaMax());
		seekBar.setProgress(G.serviceMusic.getMediaPosition());

		// set pause and play button
		if (isPlaying) {
			// Swapping only on disagreement avoids resetting visibility on every progress tick.
			if (btnPlay.getVisibility() == View.VISIBLE) {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
		} else {
			if (btnPlay.getVisibility() == View.GONE) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Unregisters both receivers registered in onResume; the flags prevent a second unregister in
	 * onDestroy.
	 */
	@Override
	public void onPause() {
		if (mBroadcastIsRegistered) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mBroadcastIsRegisteredState) {
			try {
				getActivity().unregisterReceiver(broadcastReceiverState);
				mBroadcastIsRegisteredState = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	/**
	 * Returns the last path segment: "/music/rock" gives "rock", and "/music/rock/" also gives
	 * "rock" because split drops trailing empties.
	 */
	public String getFolderName(String pathName) {
		String folderName = "";
		// For "/" split returns an empty array, and for "" one empty string; both end as ""
		// through the length check.
		String fPath[] = pathName.split("/");
		if (fPath.length >= 1)
			folderName = fPath[fPath.length - 1];
		return folderName;
	}

	/**
	 * Required by the OnClickListener interface the class implements; every button above uses its
	 * own listener.
	 */
	@Override
	public void onClick(View v) {

	}

}
