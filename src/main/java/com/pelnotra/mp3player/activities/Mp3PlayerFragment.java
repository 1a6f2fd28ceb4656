/*
 * Lists the device's songs from the media store, keeping only those longer than a stored minimum
 * length, and drives playback through a music service that onStart binds and stores in
 * G.serviceMusic. Each change to the visible list (reload, search filter, delete, playlist
 * removal) is handed to that service with setSongList, so row positions match the service's song
 * indices. The service reports back through two broadcasts, received only between onResume and
 * onPause, which update the seek bar, time labels, play/pause buttons and highlighted row.
 * Building the view also sets up an equalizer and bass boost from stored levels, and a long press
 * offers per-song actions.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

@SuppressLint("NewApi")
public class Mp3PlayerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Banner ad view; a fresh ad request is loaded into it each time the view is built.
     */
    AdView mAdView;

    /**
     * Keys of the extras read from the host activity's intent in onCreate; they fill the filter
     * and start-up song fields declared below.
     */
    public static final String ALBUM_NAME = "com.mp3player.sensormusicplayer.musicplayer.album_name";
    public static final String GENRES_NAME = "com.mp3player.sensormusicplayer.musicplayer.genre_name";
    public static final String GENRE_ID = "com.mp3player.sensormusicplayer.musicplayer.genre_id";
    public static final String ARTIST = "com.mp3player.sensormusicplayer.musicplayer.artist";
    public static final String PLAYLIST_ID = "com.mp3player.sensormusicplayer.musicplayer.playlist_id";
    public static final String PLAYLIST_NAME = "com.mp3player.sensormusicplayer.musicplayer.playlist_name";
    public static final String FOLDER_PATH = "com.mp3player.sensormusicplayer.musicplayer.folder_path";
    public static final String SELECTED_SONG_PATH = "com.mp3player.sensormusicplayer.musicplayer.selected_song_path";

    /**
     * Audio effects on session 0, made at most once per fragment instance in onCreateView and
     * released in onDestroy; each stays null when the device refuses to create it.
     */
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;

    /**
     * Stored bass boost strength; any value above 0 switches the effect on, and the value is cast
     * to short before it is applied.
     */
    private int bassBoostPos;
    private boolean enableMusicControl;
    /**
     * Stored slider positions for up to eight equalizer bands, each read with a default of 50 and
     * scaled onto the device's band range in onCreateView.
     */
    private int band1Pos;
    private int band2Pos;
    private int band3Pos;
    private int band4Pos;
    private int band5Pos;
    private int band6Pos;
    private int band7Pos;
    private int band8Pos;
    /**
     * Band count reported by the equalizer; stays 0 when no equalizer was made, so the band loop
     * then does nothing.
     */
    private int numBands;
    /**
     * Replaced by the equalizer's reported band range, in millibels, once one exists; the 0 to 100
     * defaults only hold before that.
     */
    private int minLevel      = 0;
    private int maxLevel      = 100;

    private int                   currentTab;
    private RelativeLayout        musicControlLayout;
    private ImageView             btnPause, btnPlay, btnNext, btnPrevious;
    private ImageView             btnShuffle;
    private ImageView             btnRepeat;
    private ImageView             btnFullScreen;
    private LinearLayout          playerControlLayout;
    public SeekBar                seekBar;
    /**
     * One toast layout inflated per view and reused by both the shuffle and repeat toasts, with
     * only its text changed before each show.
     */
    private View                  toastView;
    private TextView              toastText;
    private ImageView             btnShowAllSongs;
    private String                albumName;
    private String                artist;
    private long                  playlistId;
    private String                playlistName;
    private String                folderPath;
    private String                selectedSongPath;
    /**
     * Minimum length in milliseconds a song must exceed to be listed; the default is 15000, and a
     * song of exactly that length is left out.
     */
    private long                  durationFilter;
    private boolean               showAlbumArt;
    private String                sortingOption;
    private String                sortingOrder;
    private String                bodyColor;
    private boolean               isEqualizer;
    private TextView              txtStart;
    private TextView              txtEnd;
    /**
     * The list as shown; search and removals change it in place, and each reload replaces it with
     * a new list.
     */
    private ArrayList<Song>       mSongList;
    private SongListAdapter mAdapterListFile;
    private ListView              mListSongs;
    private LayoutInflater        inflater;
    private LinearLayout          layout;
    private boolean               includeSubfolder;

    private long    genreId;

    private String  genreName;
    private Button  btnGetDuration;

    /**
     * Non-null once onStart has bound and started the service; it stops a second binding and tells
     * onDestroy there is a binding to undo.
     */
    private Intent playIntent;
    private MusicMetadataSet src_set;

    /**
     * Reads the filters and the start-up song from the host activity's intent, then loads sort,
     * colour, effect and display settings from the preference file named by preference_file_key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumName = getActivity().getIntent().getStringExtra(ALBUM_NAME);
        genreName = getActivity().getIntent().getStringExtra(GENRES_NAME);
        // Numeric extras default to -1 when absent; for playlistId, -1 later decides which
        // playlist item the long-press menu keeps.
        genreId = getActivity().getIntent().getLongExtra(GENRE_ID, -1);
        artist = getActivity().getIntent().getStringExtra(ARTIST);
        playlistId = getActivity().getIntent().getLongExtra(PLAYLIST_ID, -1);
        playlistName = getActivity().getIntent().getStringExtra(PLAYLIST_NAME);
        folderPath = getActivity().getIntent().getStringExtra(FOLDER_PATH);
        selectedSongPath = getActivity().getIntent().getStringExtra(SELECTED_SONG_PATH);

        // Kept in sp so resetWithOptions and onCreateView can read current settings again later.
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        durationFilter = sp.getLong("com.mp3player.sensormusicplayer.musicplayer.duration_filter", 15000);
        sortingOption = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_option", "title");
        sortingOrder = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_order", getResources().getString(R.string.default_sorting_order));
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
                getResources().getString(R.string.default_body_color));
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
        // Only becomes the equalizer's band count when an equalizer is made in onCreateView.
        numBands = 0;

        currentTab = 0;
    }

    /**
     * Builds the view and wires every control. The order matters: hideShowMusicControl needs the
     * two control layouts, setTheme needs layout, seekBar and the adapter, and the song list must
     * be loaded before a start-up song can be matched against it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mp3_player, container, false);
        // Read on each new view: the album-art choice may have been made while the pager had let it go.
        showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);

        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        layout = (LinearLayout) view.findViewById(R.id.main_layout);
        playerControlLayout = (LinearLayout) view.findViewById(R.id.player_control_layout);
        musicControlLayout = (RelativeLayout) view.findViewById(R.id.musicControlLayout);

        // Applies the stored show-or-hide choice as soon as the two layouts it toggles have been
        // found.
        hideShowMusicControl();
        //initialize set equalizer and bass boost, once: the pager makes the view again when the tab
        //comes back, and the effects made for the first view still hold the stored levels
        if (isEqualizer && equalizer == null) {
            try {
                // Priority 0 on audio session 0, the global output mix; a device without the
                // effect throws, which leaves equalizer null and skips all effect setup, bass
                // boost included.
                equalizer = new Equalizer(0, 0);
            } catch(RuntimeException re) {
            }
            if (equalizer != null) {
                equalizer.setEnabled(isEqualizer);
                numBands = equalizer.getNumberOfBands();
                // The range comes back as a two-element array, minimum first and maximum second,
                // in millibels.
                short[] bandLevelRange = equalizer.getBandLevelRange();
                minLevel = bandLevelRange[0];
                maxLevel = bandLevelRange[1];
                try {
                    // A device may have an equalizer but no bass boost; bassBoost then stays null.
                    bassBoost = new BassBoost(0,0);
                } catch(RuntimeException re) {
                }
                if (bassBoost != null) {
                    // A stored strength of 0 leaves the effect disabled, though its strength is
                    // still set just below.
                    bassBoost.setEnabled(bassBoostPos > 0);
                    try {
                        // A device that cannot change the strength throws
                        // UnsupportedOperationException, which is ignored so the band levels are
                        // still applied.
                        bassBoost.setStrength((short)bassBoostPos);
                    } catch(UnsupportedOperationException e) {
                    }
                }
                for(short i = 0; i < numBands; i++) {
                    // Picks the stored position for band i; a band index of 8 or more gets 0,
                    // which maps to minLevel.
                    int bandPos = (i == 0) ? band1Pos : (i == 1) ? band2Pos : (i == 2) ? band3Pos :
                            (i == 3) ? band4Pos : (i == 4) ? band5Pos : (i == 5) ? band6Pos : (i == 6) ? band7Pos :
                            (i == 7) ? band8Pos : 0;
                    // Scales a 0 to 100 position onto the device range: with a range of -1500 to
                    // 1500, position 50 gives -1500 + 50 * 3000 / 100 = 0 and position 100 gives
                    // 1500. Multiplying before dividing keeps integer division from turning 50 /
                    // 100 into 0.
                    int band = minLevel + bandPos * (maxLevel - minLevel) / 100;
                    try {
                        // A band the device will not change throws UnsupportedOperationException;
                        // it is skipped and the loop goes on to the next band.
                        equalizer.setBandLevel(i, (short)band);
                    } catch(UnsupportedOperationException e) {
                    }
                }
            }
        }

        mListSongs = (ListView) view.findViewById(R.id.list_songs);
        // A long press opens a per-song menu; position is the row index into mSongList, and every
        // action below captures it.
        mListSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                final PopupMenu popup = new PopupMenu(parent.getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_list_options, popup.getMenu());
                // In a playlist view (playlistId not -1) only removal from the playlist is
                // offered; otherwise only adding to a playlist is.
                if (playlistId != -1) {
                    popup.getMenu().removeItem(R.id.action_add_to_playlist);
                } else {
                    popup.getMenu().removeItem(R.id.action_remove_from_playlist);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add_to_playlist:
                                Utilities.addToPlaylist(getActivity(), mSongList, position);
                                break;
                            case R.id.action_set_as_ringtone:
                                Utilities.setRingTone(getActivity(), mSongList, position);
                                break;
                            case R.id.action_remove_from_playlist:
                                // Removes the song id from the playlist in the provider first,
                                // then drops the row locally and hands the shorter list to the
                                // service so their indices stay aligned.
                                Playlist.removeFromPlaylist(getActivity().getContentResolver(), mSongList.get(position).getSongId(), playlistId);
                                mSongList.remove(position);
                                mAdapterListFile.notifyDataSetChanged();
                                G.serviceMusic.setSongList(mSongList);
                                break;
                            case R.id.action_ringtone_cutter:
                                // Playback is paused before the editor opens, with the buttons
                                // switched to show Play.
                                if (G.serviceMusic.isPlaying()) {
                                    btnPause.setVisibility(View.GONE);
                                    btnPlay.setVisibility(View.VISIBLE);
                                    G.serviceMusic.pauseSong();
                                }
                                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(mSongList.get(position).getSongFullPath()));
                                // The intent's own action is ACTION_EDIT, so this extra always
                                // carries false here.
                                intent.putExtra("was_get_content_intent", intent.getAction().equals(Intent.ACTION_GET_CONTENT));
                                // Opens the editor activity by explicit package and class name,
                                // passing the song's file path as the data URI.
                                intent.setClassName("com.mp3player.sensormusicplayer.musicplayer", "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");
                                startActivity(intent);
                                break;
                            case R.id.action_share_file:
                                // Shares the song's media-store content URI, not its file path, as
                                // an audio stream through a chooser.
                                Uri path = mSongList.get(position).getSongUri();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("audio/*");
                                share.putExtra(Intent.EXTRA_STREAM, path);
                                getActivity().startActivity(Intent.createChooser(share, "Share File"));
                                break;
                            case R.id.action_edit:
                                // Captures the current file and tag values so the edit dialog
                                // starts prefilled.
                                final File src = new File(mSongList.get(position).getSongFullPath());
                                final String artist = mSongList.get(position).getArtist();
                                final String album = mSongList.get(position).getSongAlbumName();
                                final String title = mSongList.get(position).getSongName();

                                try {
                                    // This local src_set shadows the field of the same name and is
                                    // the set the OK handler passes back to update; an IOException
                                    // while reading skips the dialog entirely.
                                    MusicMetadataSet src_set = new MyID3().read(src); // read metadata
                                    String genre = "";
                                    try {
                                        // A file whose genre cannot be read leaves the genre field
                                        // blank, and the dialog still opens.
                                        genre = src_set.getSimplified().getGenre();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(R.layout.dialog_edit_track_info);
                                    dialog.setTitle("Edit Track Info");
                                    dialog.setCancelable(true);

                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
                                    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                                    final EditText editTitle = (EditText) dialog.findViewById(R.id.editTitle);
                                    final EditText editArtist = (EditText) dialog.findViewById(R.id.editArtist);
                                    final EditText editAlbum = (EditText) dialog.findViewById(R.id.editAlbum);
                                    final EditText editGenre = (EditText) dialog.findViewById(R.id.editGenre);

                                    editTitle.setText(title);
                                    editArtist.setText(artist);
                                    editAlbum.setText(album);
                                    editGenre.setText(genre);

                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            String album = editAlbum.getText().toString();
                                            String artist = editArtist.getText().toString();
                                            String title = editTitle.getText().toString();
                                            String genre = editGenre.getText().toString();

                                            MyID3 id3 = null;

                                            // A fresh metadata object carries only the four edited
                                            // values.
                                            MusicMetadata meta = new MusicMetadata("name");
                                            meta.setAlbum(album);
                                            meta.setArtist(artist);
                                            meta.setSongTitle(title);
                                            meta.setGenre(genre);

                                            try {
                                                id3 = new MyID3();

                                                try {
                                                    // Writes the new tags into the file, using the
                                                    // metadata read earlier as its base.
                                                    id3.update(src, src_set, meta);
                                                    // Only title, album and artist are copied into the
                                                    // in-memory Song; the new genre is kept only in the
                                                    // file.
                                                    mSongList.get(position).setSongName(title);
                                                    mSongList.get(position).setSongAlbumName(album);
                                                    mSongList.get(position).setArtist(artist);
                                                    mAdapterListFile.notifyDataSetChanged();
                                                    // Rescans the file so the media store picks up the
                                                    // new tags for later reloads; the callback only logs
                                                    // the scanned path and URI.
                                                    MediaScannerConnection.scanFile(getActivity(),
                                                            new String[]{mSongList.get(position).getSongFullPath()}, null,
                                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                                                }
                                                            });
                                                    // On success the dialog closes and the return skips
                                                    // the failure toast below.
                                                    dialog.dismiss();
                                                    return;
                                                } catch (NullPointerException e) {
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            } catch (ID3WriteException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // Reached only when the tag write failed: the dialog
                                            // stays open with the user's values.
                                            Toast.makeText(getActivity(), "Could not save the track info", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                break;
                            case R.id.action_delete:
                                // Deletion asks for confirmation first; only the YES button
                                // removes anything.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                                alertDialogBuilder.setMessage("Are you sure you want to delete " +
                                        mSongList.get(position).getSongName());

                                alertDialogBuilder
                                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ContentResolver contentResolver = getActivity().getContentResolver();
                                                Uri uri = mSongList.get(position).getSongUri();
                                                // Deletes the media-store entry through the song's
                                                // content URI, then mirrors the removal in the list,
                                                // the adapter and the service.
                                                contentResolver.delete(uri, null, null);

                                                mSongList.remove(position);
                                                mAdapterListFile.notifyDataSetChanged();
                                                G.serviceMusic.setSongList(mSongList);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // if this button is clicked, just close
                                                // the dialog box and do nothing
                                                dialog.dismiss();
                                            }
                                        });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                                break;
                        }
                        // Returning true for every item marks the menu click as handled.
                        return true;
                    }
                });
                popup.show();
                // Returning true consumes the long press, so the row's plain click does not also
                // fire.
                return true;
            }
        });

        btnPause = (ImageView) view.findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are swapped before the service check, so they change even when no
                // service is bound yet.
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                if (G.serviceMusic != null) {
                    G.serviceMusic.pauseSong();
                }
            }
        });
        // Pause starts hidden, so only Play shows until something is played.
        btnPause.setVisibility(View.GONE);

        btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                if (G.serviceMusic != null) {
                    G.serviceMusic.playSong();
                }
            }
        });

        // The adapter is first built on this empty list; reassigning mSongList below does not
        // change the adapter, so the later setSongsList call is what gives it the loaded songs.
        mSongList = new ArrayList<Song>();
        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);

        // Loads from the media store here, before the adapter and the start-up song match use the
        // list.
        mSongList = listAllSongs();

        btnShowAllSongs = (ImageView) view.findViewById(R.id.btnShowAllSongs);
        // Hidden until a search filters the list; pressing it reloads every song through reset.
        btnShowAllSongs.setVisibility(View.GONE);
        btnShowAllSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        mAdapterListFile.setSongsList(mSongList);

        // A start-up song plays only when the activity was opened with both a folder path and a
        // song path and the service is already bound; otherwise nothing is selected.
        if (folderPath != null && !folderPath.isEmpty()) {
            if (selectedSongPath != null && !selectedSongPath.isEmpty()
                    && G.serviceMusic != null) {
                playSelectedSong(selectedSongPath);
            }
        }

        btnNext = (ImageView) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.serviceMusic != null) {
                    // The list is pushed to the service only when the two counts differ, so a list
                    // shortened by search or deletion is synced before moving on.
                    if (mSongList.size() != G.serviceMusic.getSongCount()) {
                        G.serviceMusic.setSongList(mSongList);
                    }
                    G.serviceMusic.nextSong();
                }
            }
        });
        btnPrevious = (ImageView) view.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.serviceMusic != null) {
                    if (mSongList.size() != G.serviceMusic.getSongCount()) {
                        G.serviceMusic.setSongList(mSongList);
                    }
                    G.serviceMusic.previousSong();
                }
            }
        });

        mListSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // With in-list controls turned off, a tap opens the full player with the whole
                // list and the tapped position and asks it to play at once; request code 2 is
                // handled in onActivityResult.
                if (!enableMusicControl) {
                    Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putParcelableArrayListExtra("com.mp3player.sensormusicplayer.musicplayer.current_songs", mSongList);
                    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.current_position", position);
                    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.play_now", true);
                    startActivityForResult(intent, 2);
                } else {
                    if (G.serviceMusic != null) {
                        if (mSongList.size() != G.serviceMusic.getSongCount()) {
                            G.serviceMusic.setSongList(mSongList);
                        }
                        // Selection is by row index, which points at the right song because the
                        // service's list was just synced to mSongList.
                        G.serviceMusic.setSelectedSong(position, MusicService.NOTIFICATION_ID);
                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.VISIBLE);
                    }
                    // The row is highlighted even when no service is bound.
                    mAdapterListFile.setSelectedPosition(position);
                    mAdapterListFile.notifyDataSetChanged();
                }
            }
        });

        btnFullScreen = (ImageView) view.findViewById(R.id.btnFullScreen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreen();
            }
        });

        txtStart = (TextView) view.findViewById(R.id.txtStart);
        txtEnd = (TextView) view.findViewById(R.id.txtEnd);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        // Runs only after layout, seekBar and the adapter exist, since it touches all three.
        setTheme();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from service broadcasts arrives with fromUser
                // false and so never seeks back into the service.
                if (G.serviceMusic != null) {
                    if (fromUser) {
                        G.serviceMusic.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //custom toast
        LayoutInflater toastInflater = getActivity().getLayoutInflater();
        toastView = toastInflater.inflate(R.layout.toast,
                (ViewGroup) view.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastView.findViewById(R.id.toastText);

        btnShuffle = (ImageView) view.findViewById(R.id.btnShuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service the toggle is not made and the toast reports Shuffle Off.
                boolean shuffleOn = false;
                if (G.serviceMusic != null) {
                    // The returned flag picks the toast text.
                    shuffleOn = G.serviceMusic.turnShuffleOnOff();
                }
                String text = shuffleOn ? "Shuffle On" : "Shuffle Off";
                toastText.setText(text);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        });

        btnRepeat = (ImageView) view.findViewById(R.id.btnRepeat);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with shuffle, no service means no toggle and a Repeat Off toast.
                boolean repeatOn = false;
                if (G.serviceMusic != null) {
                    repeatOn = G.serviceMusic.turnRepeatOnOff();
                }
                String text = repeatOn ? "Repeat On" : "Repeat Off";
                toastText.setText(text);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        });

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

        return view;
    }

    /**
     * Selects the first song whose path matches, ignoring case; the whole list goes to the service
     * before the index so that index points into it. No match leaves playback and highlighting
     * unchanged.
     */
    private void playSelectedSong(String selectedSongPath) {
        for (int i = 0; i < mSongList.size(); i++) {
            if (mSongList.get(i).getSongFullPath().equalsIgnoreCase(selectedSongPath)) {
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
     * Opens the full player with the list and the highlighted position; unlike the tap path it
     * sets no play_now extra. A runtime failure while starting it is ignored.
     */
    private void openFullScreen() {
        try {
            Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
            intent.putParcelableArrayListExtra("com.mp3player.sensormusicplayer.musicplayer.current_songs", mSongList);
            intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.current_position", mAdapterListFile.getSelectedPosition());
            startActivityForResult(intent, 2);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Re-reads the body colour and seek-bar brightness level and applies them, then re-reads
     * show_music_control, so a call after settings change also updates the controls. Needs layout,
     * seekBar and mAdapterListFile set, so it can only run after onCreateView.
     */
    public void setTheme() {
        // This local sp shadows the field and reads the same preference file.
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
                getResources().getString(R.string.default_body_color));
        float seekBarColorLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level", 1.5f);

        boolean enableGradientEffect = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
        if (enableGradientEffect) {
            // Four stops from top to bottom: the base colour, a 1.4 brightness step, a 1.1 step,
            // and the base colour again.
            int[] listColor = {Color.parseColor(bodyColor),
                    Utilities.getBrightness(bodyColor, 1.4),
                    Utilities.getBrightness(bodyColor, 1.1),
                    Color.parseColor(bodyColor)};
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, listColor);
            // setBackground exists only from Jelly Bean on; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gradientDrawable);
            } else {
                layout.setBackground(gradientDrawable);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
        // The seek bar's track and thumb are tinted only on Lollipop and later; earlier versions
        // keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.getProgressDrawable().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarColorLevel),
                    PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarColorLevel),
                    PorterDuff.Mode.SRC_ATOP);
        }

        // The adapter receives the new colour and redraws its rows with it.
        mAdapterListFile.changeBodyColor(bodyColor);
        mAdapterListFile.notifyDataSetChanged();

        enableMusicControl = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.show_music_control", true);
        hideShowMusicControl();
    }

    /**
     * Shows or hides the player and music control layouts together, following enableMusicControl.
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

    @Override
    public void onClick(View v) {

    }

    /**
     * Queries all audio on external storage in the stored sort order, fills in a missing title or
     * zero duration from the file itself, and keeps only songs longer than durationFilter. Never
     * returns null; on a runtime failure the songs read so far are returned.
     */
    public ArrayList<Song> listAllSongs() {
        ArrayList<Song> list = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
        };
        Cursor cursor = null;
        try {
            // Builds the sort clause from a column and a direction, for example the title column
            // followed by the stored order; both come straight from preferences.
            String orderBy = sortingOption + " " + sortingOrder;
            cursor = cr.query(uri, proj, null, null, orderBy);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        // Keeps only the text before the first dot, so "My.Song.mp3" becomes "My".
                        // An all-dot title splits to an empty array and gives "". A null title
                        // throws, and the outer catch then closes the cursor and returns only the
                        // songs collected so far.
                        String[] namearray = name.split("\\.");
                        String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String durationStr = Utilities.getDuration(duration);

                        String titleName = null;
                        if (namearray.length > 0) {
                            titleName = namearray[0];
                        } else {
                            titleName = "";
                        }

                        // A zero duration or empty title sends the file through
                        // MediaMetadataRetriever. If the duration tag is missing, parseLong throws
                        // before the title is read, so both keep their earlier values.
                        if (durationStr.equals("00:00") || (titleName == null || titleName.isEmpty())) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(fullPath);
                                String duration_md = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = Long.parseLong(duration_md);
                                durationStr = Utilities.getDuration(duration);

                                titleName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            } catch (Exception e) {
                            } finally {
                                try {
                                    // The retriever is released in finally, whether or not reading
                                    // succeeded.
                                    mmr.release();
                                } catch (IOException e) {
                                }
                            }
                        }

                        // With the default filter of 15000, a 15000 ms clip is dropped and a 15001
                        // ms one is kept; a song whose duration stays 0 is dropped.
                        if (duration > durationFilter) {
                            Song song = new Song();
                            song.setSongName(titleName);
                            song.setSongFullPath(fullPath);
                            song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                            song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                            song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            // The content URI built from the media-store id is the one share and
                            // delete use later.
                            song.setSongUri(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                            song.setSongDuration(durationStr);
                            String albumIdstr = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            // A missing or empty album id becomes 0.
                            long albumId = (albumIdstr != null && !albumIdstr.isEmpty()) ? Long.parseLong(albumIdstr) : 0;
                            song.setAlbumID(albumId);
                            // Album art is looked up only when enabled; otherwise, or when the
                            // lookup throws NumberFormatException, the image is an empty string.
                            if (showAlbumArt) {
                                try {
                                    song.setAlbumImage(Utilities.getAlbumArt(albumId, getActivity()));
                                } catch (NumberFormatException nfe) {
                                    song.setAlbumImage("");
                                }
                            } else {
                                song.setAlbumImage("");
                            }
                            list.add(song);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (RuntimeException re) {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Selects the row by index in the service without resending the list, then highlights it; the
     * list view's own clicks go to the listener set in onCreateView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        if (G.serviceMusic != null) {
            G.serviceMusic.setSelectedSong(index, MusicService.NOTIFICATION_ID);
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        }
        mAdapterListFile.setSelectedPosition(index);
    }

    /**
     * On connect, stores the bound service in G.serviceMusic and hands it the current list; a
     * disconnect leaves that reference as it is.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.PlayerBinder binder = (MusicService.PlayerBinder)service;
            //get service
            G.serviceMusic = binder.getService();
            //pass list
            G.serviceMusic.setSongList(mSongList);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Binds and starts the service once per fragment instance; BIND_AUTO_CREATE creates the
     * service through the binding even when the start call throws IllegalStateException, which is
     * ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            try {
                getActivity().startService(playIntent);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the binding made in onStart, and releases the effects made in onCreateView.
        if (playIntent != null) {
            getActivity().unbindService(musicConnection);
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        // The receivers are normally already unregistered by onPause; the flags make this a second
        // attempt only when that did not happen.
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
        // When the activity reports the back button, the service keeps playing; otherwise the song
        // and the service are stopped and G.serviceMusic is cleared.
        boolean isBackButtonPressed = ((Mp3PlayerActivity)getActivity()).isBackButtonPressed();
        if (!isBackButtonPressed) {
            if (playIntent != null) {
                getActivity().stopService(playIntent);
            }
            if (G.serviceMusic != null) {
                G.serviceMusic.stopSong();
                G.serviceMusic.stopSelf();
                G.serviceMusic = null;
            }
        }
        super.onDestroy();
    }

    /**
     * True while the matching receiver is registered; set in onResume and cleared in onPause or
     * onDestroy, so each receiver is unregistered once.
     */
    boolean mBroadcastIsRegistered;
    boolean mBroadcastIsRegisteredState;

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered only while the fragment is in the foreground; onPause
        // removes them.
        getActivity().registerReceiver(broadcastReceiver,

                new IntentFilter("com.mp3player.sensormusicplayer.musicplayer.seekprogress"));
        mBroadcastIsRegistered = true;

        getActivity().registerReceiver(broadcastReceiverState,
                new IntentFilter("com.mp3player.sensormusicplayer.musicplayer.state"));
        mBroadcastIsRegisteredState = true;

        if (mAdapterListFile != null && G.serviceMusic != null) {
            // With a row already highlighted, the highlight, scroll position, timers, seek bar and
            // buttons are brought in line with the service, which may have moved on while the
            // fragment was paused.
            if (mAdapterListFile.getSelectedPosition() >= 0) {
                mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
                mAdapterListFile.notifyDataSetChanged();
				positionSelectedItems();

                txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
                txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
                seekBar.setMax(G.serviceMusic.getMediaMax());
                seekBar.setProgress(G.serviceMusic.getMediaPosition());

                if (G.serviceMusic.isPlaying()) {
                    // Buttons are swapped only when they disagree with the service's playing
                    // state.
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
            } else if (mAdapterListFile.getCount() > G.serviceMusic.getSongPos() &&
                    (G.serviceMusic.getSongPos() != 0 || G.serviceMusic.isPlaying())) {
                // With no highlight yet, the service's song is highlighted only if it is within
                // this list and is more than the untouched first song: position 0 counts only
                // while playing.
                mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
            }
        }
    }

    /**
     * Scrolls so the service's current song is visible. With rows 3 to 10 visible and 20 songs:
     * current 10 scrolls smoothly to 11 so the next row shows; current 15 jumps there with
     * setSelection; current 3, the first visible row, is set again and lands at the top.
     */
    private void positionSelectedItems(){
        int nSelected = G.serviceMusic.getSongPos();
        int last = mListSongs.getLastVisiblePosition();
        int first = mListSongs.getFirstVisiblePosition();

        if (last == nSelected && mSongList.size() > last) {
            last = last + 1;
            if (last < mSongList.size())
                mListSongs.smoothScrollToPosition(last);
        }
        if (nSelected > last || nSelected <= first) {
            mListSongs.setSelection(nSelected);
        }

        mAdapterListFile.setSelectedPosition(nSelected);
    }

    /**
     * Progress broadcasts only refresh the timers, seek bar and buttons through updateUI.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * State broadcasts: show_playing, true by default, shows the Play button and false shows
     * Pause; the service's current row is also checked and scrolled into view.
     */
    private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean bPlay = intent.getBooleanExtra("show_playing", true);
            mListSongs.setItemChecked(G.serviceMusic.getSongPos(), true);

            if (bPlay) {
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
     * Times and seek bar come from the service, not the intent; only the is_playing extra, true by
     * default, is read from it, and the buttons flip only when they disagree with that flag.
     */
    private void updateUI(Intent serviceIntent) {
        boolean bPlaying = serviceIntent.getBooleanExtra("is_playing", true);
        txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
        txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
        seekBar.setMax(G.serviceMusic.getMediaMax());
        seekBar.setProgress(G.serviceMusic.getMediaPosition());
        if (bPlaying) {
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
     * Request code 2 is used by both full-player launches; on return the list is reloaded only
     * when its row count differs from the service's song count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:

                break;
            case 1:

                break;
            case 2:
                if (G.serviceMusic != null && mListSongs != null &&
                        mListSongs.getCount() != G.serviceMusic.getSongCount()) {
                    resetWithOptions();
                }
                break;
        }
    }

    /**
     * Album art and sorting are passed on to the host activity; every sort item makes the same
     * sortSongs call, so the chosen item is not passed along from here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_album:
                ((Mp3PlayerActivity)getActivity()).showHideAlbumArt();
                return true;

            case R.id.action_search:
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
                View mView = layoutInflaterAndroid.inflate(R.layout.prompts, null);
                TextView title = (TextView) mView.findViewById(R.id.textView);

                title.setText("Search Songs");

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
                alertDialogBuilderUserInput.setView(mView);

                final EditText input = (EditText) mView.findViewById(R.id.userInput);
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Walks backwards so removing index i never shifts indices still
                                // to be checked. The match is a case-insensitive substring test on
                                // the song name, so an empty query keeps every song, and songs
                                // with a null name are kept.
                                for (int i = mSongList.size() - 1; i >= 0; i--) {
                                    if (mSongList.get(i) != null) {
                                        if (mSongList.get(i).getSongName() != null) {
                                            if (input.getText() != null) {
                                                if (!mSongList.get(i).getSongName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())) {
                                                    mSongList.remove(i);
                                                }
                                            }
                                        }
                                    }
                                }
                                mAdapterListFile.notifyDataSetChanged();
                                // The filtered list goes to the service, and the show-all button
                                // appears so reset can bring back the full list.
                                G.serviceMusic.setSongList(mSongList);
                                btnShowAllSongs.setVisibility(View.VISIBLE);
                            }
                        })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();
                return true;
            case R.id.sortTitle:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;

            case R.id.sortArtist:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;
            case R.id.sortAlbum:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;

            case R.id.sortYear:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;

            case R.id.sortDateAdded:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;

            case R.id.sortDuration:
                ((Mp3PlayerActivity)getActivity()).sortSongs();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads sort order and the album art choice, reloads from the media store, installs a new
     * adapter on the new list and hands it to the service; onActivityResult calls it after the
     * full player returns with a different count.
     */
    public void resetWithOptions() {
        sortingOption = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_option", "title");
        sortingOrder = sp.getString("com.mp3player.sensormusicplayer.musicplayer.sorting_order", getResources().getString(R.string.default_sorting_order));
        showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);
        mSongList.clear();
        mSongList = listAllSongs();
        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);
        mAdapterListFile.notifyDataSetChanged();
        G.serviceMusic.setSongList(mSongList);
    }

    /**
     * Clears every filter field to its none value, empty text or -1, hides the show-all button and
     * reloads the full list into a new adapter and the service.
     */
    public void reset() {
        albumName = "";
        genreId = -1;
        artist = "";
        playlistId = -1;
        folderPath = "";
        selectedSongPath = "";

        btnShowAllSongs.setVisibility(View.GONE);

        mSongList = listAllSongs();
        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);
        mAdapterListFile.notifyDataSetChanged();
        G.serviceMusic.setSongList(mSongList);
    }

    /**
     * Unregisters both receivers while the fragment is in the background; clearing the flags stops
     * onDestroy from unregistering them again.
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

}
