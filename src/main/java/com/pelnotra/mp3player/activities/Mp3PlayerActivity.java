/*
 * Main screen with six tabs (songs, playlists, artists, albums, genres, folders) in a ViewPager
 * kept in step with a TabLayout, plus a navigation drawer whose item titles open settings, the
 * sensor screen, the equalizer, a theme color picker and other actions. setTheme reloads colors
 * from SharedPreferences and applies them to the toolbar, tabs, status bar, background, drawer,
 * each tab fragment the PagerAdapter currently holds, and the music service in G. onCreate counts
 * launches, creates the favorite and recently played playlists when the count is zero, and calls
 * setTheme last. Public methods let the tab fragments switch tabs, refresh sibling tabs or open
 * other screens.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.PagerAdapter;
import com.pelnotra.mp3player.colorpicker2.ColorPickerDialog;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;
import com.pelnotra.mp3player.helper.AppRater;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.viewpagertransformers.ZoomOutSlideTransformer;

public class Mp3PlayerActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    /**
     * Intent extra read in onCreate; an intent without it counts as a first startup.
     */
    public static final String IS_FIRST_STARTUP = "com.mp3player.sensormusicplayer.musicplayer.first_startup";

    /**
     * The theme fields are loaded in onCreate and loaded again on every setTheme call.
     * loadColorPopup also overwrites bodyColor and topMenuColor.
     */
    public String bodyColor;
    public String topMenuColor;
    public boolean enableGradientEffect;
    public boolean enableCustomTopMenuColor;
    public float seekBarEffect;
    /**
     * Assigned in onCreate and read by setTheme, so setTheme must not run before onCreate.
     */
    SharedPreferences sp;
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private Window window;
    private boolean isFirstStartup;
    private FragmentDrawer drawerFragment;
    private DrawerLayout layout;
    private RelativeLayout completeLayout;
    /**
     * Set by onBackPressed and cleared by isBackButtonPressed when this activity is the task root.
     */
    private boolean isBackButtonPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // pageIndex is the tab opened on a first startup. count_usage counts launches, where zero
        // means no launch has been recorded yet.
        int pageIndex = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.page_index", 0);
        int count_usage = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.count_usage", 0);
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu", getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level", 1.5f);
        enableGradientEffect = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_custom_top_menu_color", true);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.my_music));

        // Initializing TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Kept so setTheme can color the status bar.
        window = getWindow();

        // Defaults to true when the intent carries no first-startup flag
        isFirstStartup = getIntent().getBooleanExtra(IS_FIRST_STARTUP, true);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // The same DrawerLayout is also stored in layout below, where setTheme uses it as the
        // themed background.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.main_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        layout = (DrawerLayout) findViewById(R.id.main_layout);
        completeLayout = (RelativeLayout) findViewById(R.id.complete_layout);

        // Let the app rater run while the like-app preference is still enabled
        if (sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.like_app", true)) AppRater.app_launched(this);

        isBackButtonPressed = false;

        // Adding Tabs
        tabLayout.addTab(tabLayout.newTab().setText("Songs"));
        tabLayout.addTab(tabLayout.newTab().setText("Playlists"));
        tabLayout.addTab(tabLayout.newTab().setText("Artists"));
        tabLayout.addTab(tabLayout.newTab().setText("Albums"));
        tabLayout.addTab(tabLayout.newTab().setText("Genres"));
        tabLayout.addTab(tabLayout.newTab().setText("Folders"));

        // Setting required properties
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Initializing ViewPager component
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Initializing Pager Adapter
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // The adapter is given the tab count so the pages match the six tabs. Every
        // getCurrentFragment(0..5) call in this class relies on that order: 0 songs, 1 playlists,
        // 2 artists, 3 albums, 4 genres, 5 folders.
        viewPager.setAdapter(adapter);

        // Set on page change listener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Adding event listener for switching tabs
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // check for exception
                try {
                    // Any IndexOutOfBoundsException from switching pages is ignored and leaves the
                    // current page as it was. Together with the page change listener above, this
                    // keeps taps and swipes in step.
                    viewPager.setCurrentItem(tab.getPosition());
                } catch (IndexOutOfBoundsException iB) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A first startup opens on the page picked in Settings
        if (isFirstStartup) viewPager.setCurrentItem(pageIndex);

        // creating favorite and recently played playlists on count usage == 0
        if (count_usage == 0) {
            // Runs only while count_usage is 0. The count is then raised (0 becomes 1), so later
            // launches skip playlist creation. commit writes synchronously.
            Playlist.createFavoritePlaylist(Mp3PlayerActivity.this);
            Playlist.createRecentlyPlayList(Mp3PlayerActivity.this);
        }
        // Count app launches
        editor.putInt("com.mp3player.sensormusicplayer.musicplayer.count_usage", count_usage + 1);
        editor.commit();

        // Must come last: setTheme uses sp, drawerFragment, viewPager, adapter, tabLayout,
        // mToolbar, layout and window, and all of them are assigned above.
        setTheme();
    }

    /**
     * Opens a color picker filled with colors_array, with the current body color selected. A
     * picked color is saved and then applied either in place or by starting this activity again.
     */
    public void loadColorPopup() {
        int baseColor = Color.parseColor(bodyColor);

        int[] colors = getApplicationContext().getResources().getIntArray(R.array.colors_array);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.initialize(R.string.title_color_picker, colors, baseColor, 5, colors.length);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Keeps only the RGB bits as six hex digits: a picked 0xFF3366CC becomes
                // "#3366CC".
                bodyColor = String.format("#%06X", (0xFFFFFF & color));

                //+ Reset the top menu color to its default
                topMenuColor = getApplicationContext().getResources().getString(R.string.default_top_menu);

                //+ Saving all selected ones
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                // Both keys are committed before setTheme runs because setTheme reads the colors
                // back from preferences, not from these fields.
                editor.putString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu", topMenuColor);
                editor.putString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", bodyColor);
                editor.commit();

                //+ Retrieve all fragments
                Mp3PlayerFragment songsFragment = ((Mp3PlayerFragment) adapter.getCurrentFragment(0));
                PlaylistsFragment playlistsFragment = ((PlaylistsFragment) adapter.getCurrentFragment(1));
                ArtistsFragment artistsFragment = ((ArtistsFragment) adapter.getCurrentFragment(2));
                AlbumsFragment albumsFragment = ((AlbumsFragment) adapter.getCurrentFragment(3));
                GenresFragment genresFragment = ((GenresFragment) adapter.getCurrentFragment(4));
                FoldersFragment foldersFragment = ((FoldersFragment) adapter.getCurrentFragment(5));

                //+ Checking all fragments with null
                int fragmentCheck = 0;
                // Counts the tabs whose fragment the adapter currently returns; setTheme itself
                // skips the null ones.
                if (songsFragment != null) fragmentCheck++;
                if (playlistsFragment != null) fragmentCheck++;
                if (artistsFragment != null) fragmentCheck++;
                if (albumsFragment != null) fragmentCheck++;
                if (genresFragment != null) fragmentCheck++;
                if (foldersFragment != null) fragmentCheck++;

                //+ If at least 2 fragments are not null, apply theme directly
                if (fragmentCheck >= 2) {
                    setTheme();
                } else {
                    //+ Otherwise restart the activity
                    Intent i = new Intent(Mp3PlayerActivity.this, Mp3PlayerActivity.class);
                    // The new instance carries no IS_FIRST_STARTUP extra, so it opens on the saved
                    // page and runs onCreate again, which also raises count_usage.
                    startActivity(i);
                }
            }

        });

        //+ finally show popup for colors
        colorPickerDialog.show(getFragmentManager(), "colorpicker");
    }

    /**
     * Reloads every theme value from sp and then repaints in this order: drawer, page transformer,
     * existing tab fragments, status bar, toolbar, tabs, background and music service. It is
     * called from onCreate, after the color picker, and on return from settings.
     */
    public void setTheme() {
        // Loading values from sharepreferences
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu", getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level", 1.5f);
        // With the custom top menu color turned off, topMenuColor is derived below from bodyColor
        // through getBrightness with factor 0.7 and written as "#RRGGBB" without alpha, so
        // Color.parseColor can read it.
        enableGradientEffect = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
        // By default i enabled custom top menu color
        enableCustomTopMenuColor = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_custom_top_menu_color", true);

        // If custom top menu color is enable, then use default string color "topMenuColor" and if it is disabled then use bodyColor to give similar looking top menu
        if (!enableCustomTopMenuColor)
            topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, 0.7)));

        // Updating navigation drawer theme
        drawerFragment.setTheme(bodyColor);

        // PagerTransformer to give zoom-out slide effect, only while "Animate effects" is on
        viewPager.setPageTransformer(true, sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.animate_effect", true) ? new ZoomOutSlideTransformer() : null);


        // Retrieve all instaniated fragments if any and apply whatever changes we want with null object
        Mp3PlayerFragment songsFragment = ((Mp3PlayerFragment) adapter.getCurrentFragment(0));
        // getCurrentFragment returns null for tabs that have not been created; those are skipped.
        // GenresFragment, for one, applies the theme itself in onCreateView.
        if (songsFragment != null) songsFragment.setTheme();
        PlaylistsFragment playlistsFragment = ((PlaylistsFragment) adapter.getCurrentFragment(1));
        if (playlistsFragment != null) playlistsFragment.setTheme();
        ArtistsFragment artistsFragment = ((ArtistsFragment) adapter.getCurrentFragment(2));
        if (artistsFragment != null) artistsFragment.setTheme();
        AlbumsFragment albumsFragment = ((AlbumsFragment) adapter.getCurrentFragment(3));
        if (albumsFragment != null) albumsFragment.setTheme();
        GenresFragment genresFragment = ((GenresFragment) adapter.getCurrentFragment(4));
        if (genresFragment != null) genresFragment.setTheme();
        FoldersFragment foldersFragment = ((FoldersFragment) adapter.getCurrentFragment(5));
        if (foldersFragment != null) foldersFragment.setTheme();


        // Change on version basis
        // for lollipop and above this is for top status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.6));

        // Changing background top menu to "topMenuColor" loaded from sharedPreferences
        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));

        // Changing color of tabLayout to "topMenuColor" loaded from sharedPreferences
        tabLayout.setBackgroundColor(Color.parseColor(topMenuColor));

        // Indicator bar under the selected tab
        tabLayout.setSelectedTabIndicatorColor(Utilities.getBrightness(bodyColor, 1.5));

        // Uses the same four gradient stops as GenresFragment.setTheme, so the activity background
        // and the genre tab match.
        if (enableGradientEffect) {
            // Gradient effect for the main screen
            GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.10), Color.parseColor(bodyColor)});
            // setBackgroundDrawable is used below Jelly Bean because setBackground only exists
            // from API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                layout.setBackgroundDrawable(mDrawable);
            else
                layout.setBackground(mDrawable);
        } else {
            // If gradient effect is disabled, use a solid color
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }

        // Updating theme of the music service
        if (G.serviceMusic != null) G.serviceMusic.setTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // close drawer if it is open but if it is close then pass exit process
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.main_layout);
        // Closes an open drawer instead of leaving the screen; otherwise the default back handling
        // runs. The flag below is set in both cases.
        if (layout.isDrawerOpen(Gravity.START)) layout.closeDrawer(Gravity.START);
        else super.onBackPressed();

        // Remember that back was pressed
        isBackButtonPressed = true;
    }

    /**
     * When this activity is the task root, the flag is cleared first, so the method then always
     * returns false.
     */
    public boolean isBackButtonPressed() {
        // If this activity is the task root, reset the back button flag
        if (this.isTaskRoot()) isBackButtonPressed = false;
        return isBackButtonPressed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes a page index in the tab order 0 to 5.
     */
    public void setCurrentTab(int i) {
        viewPager.setCurrentItem(i);
    }

    public void startSettingsWithResult() {
        Intent settingsActivity = new Intent(Mp3PlayerActivity.this, SettingsActivity.class);
        // Request code 1 makes onActivityResult call setTheme when settings returns.
        startActivityForResult(settingsActivity, 1);
    }

    public void startEqualizer() {
        Intent intent = new Intent(Mp3PlayerActivity.this, EqualizerActivity.class);
        startActivity(intent);
    }

    /**
     * Refreshes the songs tab and the albums tab if each exists, so both pick up the album art
     * setting.
     */
    public void showHideAlbumArt() {
        Mp3PlayerFragment songsFragment = ((Mp3PlayerFragment) adapter.getCurrentFragment(0));
        if (songsFragment != null) songsFragment.resetWithOptions();

        AlbumsFragment albumsFragment = ((AlbumsFragment) adapter.getCurrentFragment(3));
        if (albumsFragment != null) albumsFragment.reset();
    }

    public void resetPlaylist() {
        PlaylistsFragment playlistsFragment = ((PlaylistsFragment) adapter.getCurrentFragment(1));
        // Only a playlists tab that already exists is reset.
        if (playlistsFragment != null) playlistsFragment.reset();
    }

    public void sortSongs() {
        // No sort key is passed. The songs fragment is reset if it exists, and any tab that does
        // not exist yet is skipped.
        Mp3PlayerFragment songsFragment = ((Mp3PlayerFragment) adapter.getCurrentFragment(0));
        if (songsFragment != null) songsFragment.resetWithOptions();
    }

    //---------//FUNCTION FOR LISTENING REQUEST CODES//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: any return from the sensor screen (0) triggers
        // checkSensor when the music service exists, and any return from settings (1) reapplies
        // the theme.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (G.serviceMusic != null) G.serviceMusic.checkSensor();
        } else if (requestCode == 1) {
            setTheme();
        }
    }

    // Navigation Drawer Listener
    @Override
    public void onDrawerItemSelected(View view, String title) {
        // Drawer titles are passed through unchanged and matched as exact strings in displayView.
        displayView(title);
    }

    // View displayer in main activity
    private void displayView(String title) {
        String root = getPackageName();
        // A title that matches none of these cases does nothing. "Ringtone Cutter" only moves to
        // the songs tab and shows a hint toast.
        switch (title) {
            case "Settings":
                startSettingsWithResult();
                break;
            case "Sensor":
                Intent sensorActivity = new Intent(Mp3PlayerActivity.this, SensorActivity.class);
                startActivityForResult(sensorActivity, 0);
                break;
            case "Themes":
                loadColorPopup();
                break;
            case "Equalizer":
                startEqualizer();
                break;
            case "Ringtone Cutter":
                setCurrentTab(0);
                Toast toast = Toast.makeText(getApplicationContext(), "Press any music for 2 seconds then select Ringtone Cutter", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;
            case "Sleep Timer":
                Utilities.showRateTimerDialog(Mp3PlayerActivity.this);
                break;
            case "Like App":
                Utilities.rateApp(Mp3PlayerActivity.this);
                break;
            case "Share App":
                // Shares plain text with a store link built from this app's package name through
                // the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "Hey, check out this beautiful MP3 Player app for android. https://play.google.com/store/apps/details?id=" + root;
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Best MP3 Player App on Android");
                i.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(i, "Share via"));
                break;
        }
    }
}
