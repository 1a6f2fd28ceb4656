/*
 * Shows the now-playing screen for a song list passed in the hosting activity's intent, and drives
 * the shared music service held in G.serviceMusic. onCreateView reads the intent extras and wires
 * the buttons, seek bar and album-art gestures to the service. It then calls init(), which hands
 * the list to the service and fills in the title, art, toolbar and favorite state. While the
 * fragment is resumed, a Handler runs setupViews() every second: it copies the playback position
 * and duration into the seek bar and labels, and calls init() again when the service has moved to
 * a different song. The options menu acts on the song at the service's current position.
 */
package com.pelnotra.mp3player.activities;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.OnSwipeTouchListener;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.lazylist.ImageLoader;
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

public class MusicPlayerFragment extends Fragment {
    /**
     * Keys for the intent extras read in onCreateView: the song list, the start index and whether
     * playback should start at once.
     */
    public static final String SONGS_LIST = "com.mp3player.sensormusicplayer.musicplayer.current_songs";
    public static final String CURRENT_POSITION = "com.mp3player.sensormusicplayer.musicplayer.current_position";
    public static final String PLAY_NOW = "com.mp3player.sensormusicplayer.musicplayer.play_now";
    public static final String NEED_RESET = "com.mp3player.sensormusicplayer.musicplayer.need_RESET";

    /**
     * Comes from the activity intent and is null when that extra is missing; in that case the
     * playback controls are hidden and most menu actions are blocked.
     */
    private ArrayList<Song> mSongList;
    /**
     * Index of the song currently shown. Each tick compares it with the service's position to
     * detect a song change. A value of -1 from the intent makes init() start playback and reset it
     * to 0.
     */
    private int currentPosition;
    /**
     * Set from the intent extra. init() uses it once to select currentPosition and then clears it.
     * Until then it also counts as playing when the play/pause buttons are chosen.
     */
    private boolean playNow;
    /**
     * Whether the current song is in the "My Favorite" playlist. init() sets it, the favorites
     * action flips it, and it picks the menu icon.
     */
    private boolean isFavoriteSong;
    private SeekBar seekBar;
    private TextView txtStart, txtEnd, txtSongTitle, txtSongTitle2;
    private ImageView btnPause, btnPlay, btnNext, btnPrevious, btnShuffle, btnRepeat;
    private ImageLoader imageLoader;
    private ImageView imageAlbumArt;
    private boolean enableMusicControl;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String bodyColor;
    private String topMenuColor;
    private RelativeLayout layout;
    private CardView cardView;
    private View toastLayout;
    private TextView toastText;
    /**
     * Kept from onCreateOptionsMenu so setupFavoriteList can change the icon later; it is null
     * until the menu has been built.
     */
    private Menu menu;
    private boolean needsReset;
    /**
     * The title scroll that is currently running, kept so it can be cancelled before a new one
     * starts or when the view goes away.
     */
    private ValueAnimator translateAnimation;

    /**
     * The Handler is bound to the thread that creates the fragment, so the posted updates touch
     * views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself after each run, so it keeps firing once a second until onPause or
     * setupHandler removes it.
     */
    private Runnable sendUpdatesToUI = new Runnable() {

        public void run() {
            setupViews();
            handler.postDelayed(this, 1000); // 1 second
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would never be called
        // for this fragment.
        setHasOptionsMenu(true);
        needsReset = false;
        sp = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        enableMusicControl = sp.getBoolean(
                "com.mp3player.sensormusicplayer.musicplayer.show_music_control", false);
        // One editor is kept for the fragment; onCreateView uses it to store the play-screen usage
        // count.
        editor = sp.edit();
        playNow = false;
        isFavoriteSong = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view, wires the listeners, then calls init, setTheme and setupHandler in
        // that order, because init and the ticker write into the views bound here.
        final View view = inflater.inflate(R.layout.fragment_music_player, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The extras come from the activity's intent, not from fragment arguments. The list can be
        // null, and the position defaults to 0 when it is absent.
        mSongList = getActivity().getIntent().
                getParcelableArrayListExtra(
                        SONGS_LIST);
        currentPosition = getActivity().getIntent().
                getIntExtra(CURRENT_POSITION, 0);
        playNow = getActivity().getIntent().
                getBooleanExtra(PLAY_NOW, false);
        imageLoader = new ImageLoader(getActivity().getApplicationContext());
        layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        cardView = (CardView) view.findViewById(R.id.cardView);
        txtSongTitle = (TextView) view.findViewById(R.id.txtSongTitle);
        txtSongTitle2 = (TextView) view.findViewById(R.id.txtSongTitle2);

        // Starts the title scroll at once; init() restarts it after it sets the song name.
        setSongTitleAnimation();

        btnNext = (ImageView) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous do nothing when the service is not yet bound.
                if (G.serviceMusic != null) G.serviceMusic.nextSong();
            }
        });
        btnPrevious = (ImageView) view.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.serviceMusic != null) G.serviceMusic.previousSong();
            }
        });
        btnPause = (ImageView) view.findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the buttons right away, so the new state shows before the next one-second
                // tick confirms it.
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                G.serviceMusic.pauseSong();
            }
        });
        btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                G.serviceMusic.playSong();
            }
        });
        txtStart = (TextView) view.findViewById(R.id.txtStart);
        txtEnd = (TextView) view.findViewById(R.id.txtEnd);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek the service. The once-a-second setProgress
                        // in setupViews reports fromUser as false, so it never seeks back to where
                        // playback already is.
                        if (G.serviceMusic != null && fromUser)
                            G.serviceMusic.seekTo(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // One toast layout is inflated and reused by every custom toast on this screen; toastText
        // is set just before each show.
        toastLayout = getActivity().getLayoutInflater().inflate(R.layout.toast,
                (ViewGroup) view.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastLayout.findViewById(R.id.toastText);

        // A usage counter stored in preferences. The gesture tip shows only while it is 0. For
        // example, the first open reads 0, shows the tip and stores 1; later opens store 2, 3 and
        // so on without a tip.
        int count = sp.getInt(
                "com.mp3player.sensormusicplayer.musicplayer.count_usage_play_screen", 0);
        if (count == 0) {
            toastText.setText("Swipe left & right on image for previous/next song. Touch image for play/pause song!");
            Toast t = new Toast(getActivity().getApplicationContext());
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.setDuration(Toast.LENGTH_LONG);
            t.setView(toastLayout);
            t.show();
        }
        count += 1;
        editor.putInt(
                "com.mp3player.sensormusicplayer.musicplayer.count_usage_play_screen", count);
        // commit() writes the preference synchronously before the view is returned.
        editor.commit();

        btnShuffle = (ImageView) view.findViewById(R.id.btnShuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // The boolean returned by the service after toggling picks the message shown.
                if (G.serviceMusic.turnShuffleOnOff()) {
                    text = "Shuffle On";
                } else {
                    text = "Shuffle Off";
                }
                toastText.setText(text);
                Toast t = new Toast(getActivity().getApplicationContext());
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);
                t.setView(toastLayout);
                t.show();
            }
        });
        btnRepeat = (ImageView) view.findViewById(R.id.btnRepeat);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // When the service is null, the message reads "Repeat Off" and nothing is toggled.
                if (G.serviceMusic != null && G.serviceMusic.turnRepeatOnOff()) {
                    text = "Repeat On";
                } else {
                    text = "Repeat Off";
                }
                toastText.setText(text);
                Toast t = new Toast(getActivity().getApplicationContext());
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);
                t.setView(toastLayout);
                t.show();
            }
        });
        // Without a song list, every playback control and time label is hidden; the album art and
        // the menu stay.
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
        imageAlbumArt = (ImageView) view.findViewById(R.id.image_album_art);

        // On the album art, a right swipe goes to the previous song and a left swipe to the next.
        // A tap pauses or plays according to the service's current state, and the buttons are
        // swapped to match.
        imageAlbumArt.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                G.serviceMusic.previousSong();
            }

            public void onSwipeLeft() {
                if (G.serviceMusic != null) {
                    G.serviceMusic.nextSong();
                }
            }

            @Override
            public void onClick() {
                if (G.serviceMusic.isPlaying()) {
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    G.serviceMusic.pauseSong();
                } else {
                    btnPause.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                    G.serviceMusic.playSong();
                }
            }
        });
        // Sets the first button state. playNow counts as playing because init(), called just
        // below, starts the chosen song.
        if (G.serviceMusic != null) {
            if (G.serviceMusic.isPlaying() || playNow) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        }
        init();
        ((MusicPlayerActivity) getActivity()).changeBackgroundFullScreen();
        setTheme();
        setupHandler();
        return view;
    }

    /**
     * Changes the icon of the menu item at index 1: ic_favorites when the song is a favorite,
     * ic_favorites_remove when it is not. It does nothing until the menu exists;
     * onCreateOptionsMenu calls it again once the menu is built.
     */
    private void setupFavoriteList() {
        if (menu != null)
            if (isFavoriteSong) {
                menu.getItem(1).setIcon(
                        ContextCompat.getDrawable(getActivity(),
                                R.drawable.ic_favorites));
            } else {
                menu.getItem(1).setIcon(
                        ContextCompat.getDrawable(getActivity(),
                                R.drawable.ic_favorites_remove));
            }
    }

    /**
     * Scrolls two copies of the title side by side. The animated value runs 0..1 linearly over
     * 15000 ms and repeats forever. For a width of 400 px: at value 0 the first copy is at +200
     * and the second at +650; at value 1 they are at -200 and +250. The second copy stays width +
     * 50 px behind the first, which leaves a 50 px gap. Both offsets use txtSongTitle's width
     * only. The scroll started for the previous song is cancelled first, so only one runs.
     */
    private void setSongTitleAnimation() {

        if (translateAnimation != null) translateAnimation.cancel();
        translateAnimation = ValueAnimator.ofFloat(0, 1);
        translateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(15000);
        translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // scroll the two title copies one behind the other
                float value = (Float) (animation.getAnimatedValue());
                float t = txtSongTitle.getWidth() * value;
                float x = t - (txtSongTitle.getWidth() / 2.0f);

                txtSongTitle.setTranslationX(-x);
                txtSongTitle2.setTranslationX(-(t - (txtSongTitle.getWidth()) - (txtSongTitle.getWidth() / 2.0f) - 50.0f));
            }
        });
        translateAnimation.start();
    }

    /**
     * Removes any pending run first, so calls from both onCreateView and onResume never stack two
     * loops. The first update comes one second later.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Hands the list to the service, chooses what the service should play, then shows that song's
     * art, title and artist and looks up its favorite state.
     */
    private void init() {
        // Without a song list (no extra) there is nothing to sync or show.
        if (G.serviceMusic != null && mSongList != null) {
            // Only the sizes are compared, so a different list of the same length is not pushed to
            // the service.
            if (mSongList.size() != G.serviceMusic.getSongCount()) G.serviceMusic.setSongList(mSongList);
            if (playNow) {
                // Plays the requested index, then clears the flag so later ticks and resumes do
                // not select it again.
                G.serviceMusic.setSelectedSong(currentPosition, MusicService.NOTIFICATION_ID);
                playNow = false;
            } else if (mSongList.size() - 1 < G.serviceMusic.getSongPos()) {
                G.serviceMusic.nextSong();
            } else if (currentPosition == -1) {
                G.serviceMusic.playSong();
                currentPosition = 0;
            }
            // If the service's position is still outside the list, it returns before any get()
            // call, so nothing is indexed out of range.
            if (mSongList.size() > G.serviceMusic.getSongPos()) {
                currentPosition = G.serviceMusic.getSongPos();
            } else return;
            imageLoader.DisplayImage(mSongList.get(G.serviceMusic.getSongPos()).getAlbumImage(),
                    imageAlbumArt);

            txtSongTitle.setText(mSongList.
                    get(G.serviceMusic.getSongPos()).getSongName());
            txtSongTitle2.setText(mSongList.
                    get(G.serviceMusic.getSongPos()).getSongName());
            ((MusicPlayerActivity) getActivity()).
                    changeToolbarTitle(mSongList.get(
                            G.serviceMusic.getSongPos()).getArtist());
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            imageAlbumArt.startAnimation(animation);
            setSongTitleAnimation();
            // currentPosition was just set to the service's position, so the favorite lookup
            // matches the song being shown.
            isFavoriteSong = Playlist.isExists(getActivity().getContentResolver(),
                    mSongList.get(currentPosition).getSongId(),
                    Playlist.getPlaylistIdByName(getActivity(), "My Favorite"));
            setupFavoriteList();
        }
    }

    /**
     * Called every second by the handler and from onResume. When the service has changed songs, it
     * reruns init() and then records the new position, so init() runs once per change.
     */
    public void setupViews() {
        if (G.serviceMusic != null) {
            if (currentPosition != G.serviceMusic.getSongPos()) {
                init();
                currentPosition = G.serviceMusic.getSongPos();
            }
            txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
            txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));


            // The max is set before the progress because SeekBar clamps progress to the current
            // max; the old song's shorter max would otherwise cut it off.
            seekBar.setMax(G.serviceMusic.getMediaMax());
            seekBar.setProgress(G.serviceMusic.getMediaPosition());

            // Visibility is changed only when the buttons disagree with the playing state, so most
            // ticks change no views.
            if (G.serviceMusic.isPlaying() || playNow) {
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the service exists, it updates the toolbar artist (only when the position is a valid
        // index) and restarts the ticker that onPause stopped. If there is no service, it opens
        // Mp3PlayerActivity.
        if (G.serviceMusic != null) {
            if (G.serviceMusic.getSongPos() >= 0
                    && mSongList != null
                    && mSongList.size() > G.serviceMusic.getSongPos()) {
                ((MusicPlayerActivity) getActivity())
                        .changeToolbarTitle(mSongList
                                .get(G.serviceMusic.getSongPos()).getArtist());
            }
            setupViews();
            setupHandler();

        } else {
            startActivity(new Intent(getActivity(), Mp3PlayerActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the once-a-second updates while the fragment is not in the foreground; onResume
        // posts them again.
        handler.removeCallbacks(sendUpdatesToUI);
    }

    @Override
    public void onDestroyView() {
        // The title scroll repeats forever, so it ends with the view it moves.
        translateAnimation.cancel();
        super.onDestroyView();
    }

    /**
     * Reads the theme colors from preferences, using the resource defaults when they are unset.
     * The card color is the body color at brightness factor 1.2. The seek bar track and thumb are
     * tinted with the stored factor, 1.5 by default, and only on API 21 (Lollipop) and above.
     */
    public void setTheme() {
        SharedPreferences sp = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
                getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu",
                getResources().getString(R.string.default_top_menu));
        float seekBarColorLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level", 1.5f);
        cardView.setCardBackgroundColor(Utilities.getBrightness(bodyColor, 1.2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.getProgressDrawable()
                    .setColorFilter(Utilities.getBrightness(bodyColor, seekBarColorLevel), PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(Utilities.getBrightness(bodyColor, seekBarColorLevel),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playing_options, menu);
        // The menu is kept so later favorite toggles and song changes can update its icon.
        this.menu = menu;
        setupFavoriteList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The index is read from the service once and held final, so the dialog callbacks below
        // act on that song even if playback moves on.
        final int selectedPosition = G.serviceMusic.getSongPos();
        // Without a song list (no extra) only the equalizer and the sleep timer have something to
        // act on.
        if (mSongList == null && item.getItemId() != R.id.action_equalizer && item.getItemId() != R.id.action_timer) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_add_to_playlist:
                Utilities.addToPlaylist(getActivity(),
                        mSongList, selectedPosition);
                break;
            case R.id.action_delete:
                // Asks for confirmation. When the song is confirmed, its row is deleted through
                // the content resolver by its Uri, it is removed from the list, and the shortened
                // list is given to the service. If the index is outside the list, get() throws and
                // the dialog is skipped.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                try {
                    builder.setMessage("Are you sure you want to delete " +
                            mSongList.get(selectedPosition).getSongName());
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().getContentResolver().delete(mSongList
                                    .get(selectedPosition).getSongUri(), null, null);
                            mSongList.remove(selectedPosition);
                            G.serviceMusic.setSongList(mSongList);
                            dialog.dismiss();
                        }

                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
                break;
            case R.id.action_equalizer:
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
                break;
            case R.id.action_share_file:
                Uri uri = mSongList.get(selectedPosition).getSongUri();
                Intent shareAudio = new Intent(Intent.ACTION_SEND);
                shareAudio.setType("audio/*");
                shareAudio.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(shareAudio,
                        "Share File"));
                break;
            case R.id.action_ringtone_cutter:
                // Pauses playback first, then opens the editor activity by explicit class name,
                // passing the song's file path as the data Uri.
                if (G.serviceMusic.isPlaying()) {
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    G.serviceMusic.pauseSong();
                }
                Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse(mSongList.get(selectedPosition).getSongFullPath()));
                // This extra reports whether the intent's own action is GET_CONTENT; the intent
                // was built with ACTION_EDIT, so the value is false.
                i.putExtra("was_get_content_intent", i.getAction().equals(Intent.ACTION_GET_CONTENT));
                i.setClassName(
                        "com.mp3player.sensormusicplayer.musicplayer",
                        "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");

                startActivity(i);
                break;
            case R.id.action_edit:
                // Reads the file's ID3 tags. Title, artist and album are prefilled from the Song
                // object, and genre from the tags, falling back to an empty string if reading it
                // throws. The dialog opens only if the tags could be read.
                final File src = new File(mSongList.get(selectedPosition).getSongFullPath());
                final MusicMetadataSet src_set;
                String srcArtist, srcAlbum, srcTitle, srcGenre;
                srcArtist = mSongList.get(selectedPosition).getArtist();
                srcAlbum = mSongList.get(selectedPosition).getSongAlbumName();
                srcTitle = mSongList.get(selectedPosition).getSongName();
                try { // read from file
                    src_set = new MyID3().read(src); // read metadata
                    try {
                        srcGenre = src_set.getSimplified().getGenre();
                    } catch (Exception e) {
                        e.printStackTrace();
                        srcGenre = "";
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_edit_track_info);
                    dialog.setTitle("Edit Track Info");
                    dialog.setCancelable(true);
                    // set up the dialog's text fields and buttons
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
                    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                    final EditText editTitle = (EditText) dialog.findViewById(R.id.editTitle);
                    final EditText editArtist = (EditText) dialog.findViewById(R.id.editArtist);
                    final EditText editAlbum = (EditText) dialog.findViewById(R.id.editAlbum);
                    final EditText editGenre = (EditText) dialog.findViewById(R.id.editGenre);

                    editTitle.setText(srcTitle);
                    editArtist.setText(srcArtist);
                    editAlbum.setText(srcAlbum);
                    editGenre.setText(srcGenre);

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newAlbum = editAlbum.getText().toString();
                            String newArtist = editArtist.getText().toString();
                            String newTitle = editTitle.getText().toString();
                            String newGenre = editGenre.getText().toString();
                            // Only album, artist, title and genre are set on the new metadata.
                            // update() writes them into the file using the tag set read when the
                            // dialog opened.
                            MusicMetadata metadata = new MusicMetadata("name");
                            metadata.setAlbum(newAlbum);
                            metadata.setArtist(newArtist);
                            metadata.setSongTitle(newTitle);
                            metadata.setGenre(newGenre);
                            try {
                                MyID3 id3 = new MyID3();
                                try {
                                    id3.update(src, src_set, metadata);
                                    // After a successful write, the in-memory Song and the visible
                                    // titles are updated, and the file is rescanned so the media
                                    // store picks up the new tags.
                                    mSongList.get(selectedPosition).setSongName(newTitle);
                                    mSongList.get(selectedPosition).setSongAlbumName(newAlbum);
                                    mSongList.get(selectedPosition).setArtist(newArtist);
                                    txtSongTitle.setText(newTitle);
                                    txtSongTitle2.setText(newTitle);
                                    ((MusicPlayerActivity) getActivity()).changeToolbarTitle(newArtist);
                                    MediaScannerConnection.scanFile(getActivity(),
                                            new String[] {mSongList.get(selectedPosition).getSongFullPath()},
                                            null, new MediaScannerConnection.OnScanCompletedListener() {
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
                                e.printStackTrace(); // encoding not available
                            } catch (ID3WriteException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reached only when the write failed: the dialog stays open with the
                            // user's values.
                            Toast.makeText(getActivity(), "Could not save the track info", Toast.LENGTH_SHORT).show();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set on every edit attempt, whether or not the dialog opened.
                needsReset = true;
                break;
            case R.id.action_favorites:
                // Creates the "My Favorite" playlist if it does not exist and looks its id up
                // again. It then removes or adds the song according to isFavoriteSong, flips that
                // flag and refreshes the menu icon.
                long favoriteId = Playlist.getPlaylistIdByName(getActivity(),
                        "My Favorite");
                if (favoriteId == Playlist.NO_PLAYLIST_FOUND) {
                    Playlist.createFavoritePlaylist(getActivity());
                    favoriteId = Playlist.getPlaylistIdByName(getActivity(),
                            "My Favorite");
                }
                if (isFavoriteSong) {
                    Playlist.removeFromPlaylist(getActivity().getContentResolver(),
                            mSongList.get(
                                    selectedPosition).getSongId(), favoriteId);
                    toastText.setText("Removed from My Favorite");
                    Toast t = new Toast(getActivity().getApplicationContext());
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.setDuration(Toast.LENGTH_SHORT);
                    t.setView(toastLayout);
                    t.show();
                } else {
                    Playlist.addToPlaylist(getActivity().getContentResolver(),
                            mSongList.get(
                                    selectedPosition).getSongId(), favoriteId);
                    toastText.setText("Added to My Favorite");
                    Toast t = new Toast(getActivity().getApplicationContext());
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.setDuration(Toast.LENGTH_SHORT);
                    t.setView(toastLayout);
                    t.show();
                }
                isFavoriteSong = !isFavoriteSong;
                setupFavoriteList();
                break;
            case R.id.action_set_as_ringtone:
                // Setting the ringtone and showing the timer dialog are handed to Utilities with
                // this screen's list and index.
                Utilities.setRingTone(getActivity(), mSongList, selectedPosition);
                break;
            case R.id.action_timer:
                Utilities.showRateTimerDialog(getActivity());
                break;
        }
        // Returns the Fragment's default result rather than reporting the item as handled.
        return super.onOptionsItemSelected(item);
    }
}
