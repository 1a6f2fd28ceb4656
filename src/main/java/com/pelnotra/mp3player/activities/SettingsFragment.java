/*
 * Shows the app's settings screen and writes every change straight to one private
 * SharedPreferences file as soon as the user makes it. onCreateView inflates the layout, reads the
 * saved values and sets the widgets to match. Only then does it attach listeners that each write
 * through the shared editor and commit. Colour picks go through showDialog, which tints the
 * swatch, stores the colour as a hex string and asks the host SettingsActivity to reapply its
 * theme. The sensor screen is opened for a result, and its return triggers a sensor re-check on
 * the music service.
 */
package com.pelnotra.mp3player.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker.ColorPickerDialog;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;

public class SettingsFragment extends Fragment {

    /**
     * Preference keys for the shared settings file; changing any of these strings leaves values
     * already saved under the old key unreachable.
     */
    public static final String PAGE_INDEX = "com.mp3player.sensormusicplayer.musicplayer.page_index";
    public static final String SHOW_ALBUM_ART = "com.mp3player.sensormusicplayer.musicplayer.album_art";
    public static final String DURATION_FILTER = "com.mp3player.sensormusicplayer.musicplayer.duration_filter";
    public static final String ENABLE_GRADIENT_EFFECT = "com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect";
    public static final String ENABLE_CUSTOM_TOP_MENU_COLOR = "com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_custom_top_menu_color";
    public static final String THEME_COLOR_BODY = "com.mp3player.sensormusicplayer.musicplayer.theme_color_body";
    public static final String THEME_COLOR_TOP_MENU = "com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu";
    public static final String SEEK_BAR_COLOR_LEVEL = "com.mp3player.sensormusicplayer.musicplayer.theme_color_seek_bar_color_level";
    public static final String DEFAULT_FOLDER = "com.mp3player.sensormusicplayer.musicplayer.default_folder";
    public static final String INCLUDE_SUBFOLDER = "com.mp3player.sensormusicplayer.musicplayer.include_subfolder";
    public static final String SORTING_OPTION = "com.mp3player.sensormusicplayer.musicplayer.sorting_option";
    public static final String SORTING_ORDER = "com.mp3player.sensormusicplayer.musicplayer.sorting_order";
    public static final String IS_REPEAT = "com.mp3player.sensormusicplayer.musicplayer.is_repeat";
    public static final String IS_SHUFFLE = "com.mp3player.sensormusicplayer.musicplayer.is_shuffle";
    public static final String IS_EQUALIZER = "com.mp3player.sensormusicplayer.musicplayer.is_equalizer";
    public static final String COUNT_USAGE = "com.mp3player.sensormusicplayer.musicplayer.count_usage";
    public static final String COUNT_USAGE_PLAY_SCREEN = "com.mp3player.sensormusicplayer.musicplayer.count_usage_play_screen";
    public static final String LIKE_APP = "com.mp3player.sensormusicplayer.musicplayer.like_app";
    public static final String ENABLE_MUSIC_CONTROL = "com.mp3player.sensormusicplayer.musicplayer.show_music_control";
    public static final String SENSOR_ON = "com.mp3player.sensormusicplayer.musicplayer.sensor_on";
    public static final String SENSOR_SHAKE_ON = "com.mp3player.sensormusicplayer.musicplayer.sensor_shake_on";
    public static final String SENSOR_PROXIMITY_ON = "com.mp3player.sensormusicplayer.musicplayer.sensor_proximity_on";
    public static final String ANIMATE_EFFECT = "com.mp3player.sensormusicplayer.musicplayer.animate_effect";
    public static final String SENSOR_SHAKE_LEVEL = "com.mp3player.sensormusicplayer.musicplayer.sensor_shake_level";
    public static final String BAND1 = "com.mp3player.sensormusicplayer.musicplayer.band1";
    public static final String BAND2 = "com.mp3player.sensormusicplayer.musicplayer.band2";
    public static final String BAND3 = "com.mp3player.sensormusicplayer.musicplayer.band3";
    public static final String BAND4 = "com.mp3player.sensormusicplayer.musicplayer.band4";
    public static final String BAND5 = "com.mp3player.sensormusicplayer.musicplayer.band5";
    public static final String BAND6 = "com.mp3player.sensormusicplayer.musicplayer.band6";
    public static final String BAND7 = "com.mp3player.sensormusicplayer.musicplayer.band7";
    public static final String BAND8 = "com.mp3player.sensormusicplayer.musicplayer.band8";
    public static final String BASS_BOOST = "com.mp3player.sensormusicplayer.musicplayer.bass_boost";


    /**
     * Widget references fetched once in onCreateView and used by the listeners and by showDialog
     * afterwards.
     */
    private EditText txtDuration;
    private ImageView imgBackgroundColor, imgHeaderColor;
    private TextView txtPrimaryColor, txtHeaderColor, txtStartup, txtOpenSourceLibraries, txtSensor, txtTheme, txtEqualizer,txtSleepTimer;
    private CheckBox chkGradient, chkAnimation, chkSubFolder,chkMusicControl;
    /**
     * A single editor serves every listener; each write is followed by commit(), which saves
     * synchronously before the listener returns.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Colours are held as "#RRGGBB" strings, the form both Color.parseColor here and the stored
     * preference use.
     */
    private String topMenuColor, bodyColor;
    /**
     * Progress colour level, matched in this fragment against 0.9, 1.5, 2.5 and 5.
     */
    private float seekBarEffect;
    private RadioGroup rdoProgressLevel;
    private RadioButton levelDark, levelMedium, levelBright, levelBrighter;
    /**
     * Copies of the checkbox states, updated by their listeners alongside the stored value.
     */
    private boolean enableGradient;
    private boolean enableAnimation;
    private boolean enableSubfolder;
    private boolean enableMusicControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        txtDuration = (EditText) rootView.findViewById(R.id.txt_duration);
        txtStartup = (TextView) rootView.findViewById(R.id.txtStartup);
        txtOpenSourceLibraries = (TextView) rootView.findViewById(R.id.txtOpenSourceLibraries);
        txtSensor = (TextView) rootView.findViewById(R.id.txtSensor);
        txtTheme = (TextView) rootView.findViewById(R.id.txtTheme);
        txtEqualizer = (TextView) rootView.findViewById(R.id.txtEqualizer);

        txtSleepTimer = (TextView) rootView.findViewById(R.id.txtTimer);
        imgBackgroundColor = (ImageView) rootView.findViewById(R.id.imageBackgroundColor);
        imgHeaderColor = (ImageView) rootView.findViewById(R.id.imageHeaderColor);
        txtPrimaryColor = (TextView) rootView.findViewById(R.id.txtPrimaryColor);
        txtHeaderColor = (TextView) rootView.findViewById(R.id.txtHeaderColor);
        chkGradient = (CheckBox) rootView.findViewById(R.id.chkGradient);
        rdoProgressLevel = (RadioGroup) rootView.findViewById(R.id.rdo_progress_level);
        levelDark = (RadioButton) rootView.findViewById(R.id.level_dark);
        levelMedium = (RadioButton) rootView.findViewById(R.id.level_medium);
        levelBright = (RadioButton) rootView.findViewById(R.id.level_bright);
        levelBrighter = (RadioButton) rootView.findViewById(R.id.level_brighter);
        chkAnimation = (CheckBox) rootView.findViewById(R.id.chkAnimateEffects);
        chkSubFolder = (CheckBox) rootView.findViewById(R.id.chkIncludeSubFolder);
        chkMusicControl=(CheckBox) rootView.findViewById(R.id.chkMusicControl);

        // The theme label is hidden, so it cannot be tapped on this screen.
        txtTheme.setVisibility(View.GONE);

        // The file name comes from a string resource; any other code reading these settings has to
        // open the same name.
        sp = getActivity().getSharedPreferences(getString(com.pelnotra.mp3player.R.string.preference_file_key),
                Context.MODE_PRIVATE);
        editor = sp.edit();

        long duration = sp.getLong(DURATION_FILTER, 15000);
        enableGradient = sp.getBoolean(ENABLE_GRADIENT_EFFECT, true);
        enableAnimation = sp.getBoolean(ANIMATE_EFFECT, true);
        enableSubfolder = sp.getBoolean(INCLUDE_SUBFOLDER, false);
        enableMusicControl=sp.getBoolean(ENABLE_MUSIC_CONTROL, true);
        bodyColor = sp.getString(THEME_COLOR_BODY, getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString(THEME_COLOR_TOP_MENU, getResources().getString(R.string.default_top_menu));

        //default value for seekBarEffect is 1.5
        seekBarEffect = sp.getFloat(SEEK_BAR_COLOR_LEVEL, 1.5f);

        // SRC_ATOP tints only the drawn pixels of each swatch's background with the saved colour.
        imgBackgroundColor.getBackground().setColorFilter(Color.parseColor(bodyColor), PorterDuff.Mode.SRC_ATOP);
        imgHeaderColor.getBackground().setColorFilter(Color.parseColor(topMenuColor), PorterDuff.Mode.SRC_ATOP);
        // The text is set before the watcher is attached, so filling in the saved value does not
        // write it back.
        txtDuration.setText(String.valueOf(duration / 1000));

        // Saves on every keystroke: typing "3" then "30" commits 3000 and then 30000. Empty text
        // writes nothing, so the last value stays. Text that is not a plain long makes
        // Long.parseLong throw NumberFormatException.
        txtDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    editor.putLong(DURATION_FILTER, (Long.parseLong(s.toString()) * 1000));
                    editor.commit();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opens the open-source libraries screen with no result expected.
        txtOpenSourceLibraries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OpenSourceLibrariesActivity.class);
                startActivity(intent);

            }
        });
        // The label and the swatch for the body colour both open the picker with true, meaning the
        // body colour.
        txtPrimaryColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(true);
            }
        });


        imgBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });


        // The header label and its swatch pass false, so the picker edits the top-menu colour.
        txtHeaderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(false);
            }
        });

        imgHeaderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(false);
            }
        });


        // The box is only ticked when the setting is true; false leaves it as inflated. Doing this
        // before the listener is attached avoids a redundant write.
        if (enableGradient) {
            chkGradient.setChecked(true);
        }
        // Each toggle commits the new state at once, and the local copy follows it.
        chkGradient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean(ENABLE_GRADIENT_EFFECT, isChecked);
                editor.commit();
                enableGradient = isChecked;
            }
        });

        // Same pattern as the gradient box, for the music-control setting, whose default is true.
        if (enableMusicControl) {
            chkMusicControl.setChecked(true);
        }
        chkMusicControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean(ENABLE_MUSIC_CONTROL, isChecked);
                editor.commit();
                enableMusicControl = isChecked;
            }
        });

        // Same pattern for the animation setting, whose default is true.
        if (enableAnimation) {
            chkAnimation.setChecked(true);
        }
        chkAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean(ANIMATE_EFFECT, isChecked);
                editor.commit();
                enableAnimation = isChecked;
            }
        });


        // Same pattern for including subfolders, whose default is false.
        if (enableSubfolder) {
            chkSubFolder.setChecked(true);
        }
        chkSubFolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean(INCLUDE_SUBFOLDER, isChecked);
                editor.commit();
                enableSubfolder = isChecked;
            }
        });

        //level - low
        if (seekBarEffect == 0.9f) {
            // Exact float comparison works because the radio listener below writes only these same
            // literals. Any other stored value selects medium, matching the 1.5 default read
            // earlier.
            levelDark.setChecked(true);
        }
        //level - medium
        else if (seekBarEffect == 1.5f) {
            levelMedium.setChecked(true);
        }
        //level - Bright
        else if (seekBarEffect == 2.5f) {
            levelBright.setChecked(true);
        }
        //level - Brighter
        else if (seekBarEffect == 5f) {
            levelBrighter.setChecked(true);
        }
        else {
            levelMedium.setChecked(true);
        }

        // The listener is attached after the initial check is set, so restoring the saved level
        // does not fire a write. An unrecognised id stores 1.5, the medium level.
        rdoProgressLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {


                //low level
                if (checkedId == R.id.level_dark) {
                    seekBarEffect = 0.9f;
                }
                //medium level
                else if (checkedId == R.id.level_medium) {
                    seekBarEffect = 1.5f;
                }
                //bright level
                else if (checkedId == R.id.level_bright) {
                    seekBarEffect = 2.5f;
                }
                //brighter
                else if (checkedId == R.id.level_brighter) {
                    seekBarEffect = 5f;
                }
                else {
                    seekBarEffect = 1.5f;
                }

                // The chosen level is committed immediately; the field keeps the same value for
                // this fragment.
                editor.putFloat(SEEK_BAR_COLOR_LEVEL, seekBarEffect);
                editor.commit();
            }
        });

        // Request code 0 is the one onActivityResult checks to re-check the sensors after this
        // screen closes.
        txtSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SensorActivity.class);
                startActivityForResult(i, 0);


            }
        });
        // Opens the equalizer screen with no result expected.
        txtEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(i);

            }
        });
        // Tapping the timer label hands off to Utilities.showRateTimerDialog with the host
        // activity.
        txtSleepTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.showRateTimerDialog(getActivity());
            }
        });

        txtStartup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap. Saved page indexes 0 to 5 map in order to
                // songs, playlists, artists, albums, genres and folders; any other value
                // preselects songs.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_select_startup_page);
                dialog.setTitle("Select startup page");
                dialog.setCancelable(true);
                final RadioButton rdoSongs = (RadioButton) dialog.findViewById(R.id.startup_songs);
                final RadioButton rdoPlaylists = (RadioButton) dialog.findViewById(R.id.startup_playlists);
                final RadioButton rdoArtists = (RadioButton) dialog.findViewById(R.id.startup_artists);
                final RadioButton rdoAlbums = (RadioButton) dialog.findViewById(R.id.startup_albums);
                final RadioButton rdoGenres = (RadioButton) dialog.findViewById(R.id.startup_genres);
                final RadioButton rdoFolders = (RadioButton) dialog.findViewById(R.id.startup_folders);
                int pageIndex = sp.getInt(PAGE_INDEX, 0);
                if (pageIndex == 0) {
                    rdoSongs.setChecked(true);
                } else if (pageIndex == 1) {
                    rdoPlaylists.setChecked(true);
                } else if (pageIndex == 2) {
                    rdoArtists.setChecked(true);
                } else if (pageIndex == 3) {
                    rdoAlbums.setChecked(true);
                } else if (pageIndex == 4) {
                    rdoGenres.setChecked(true);
                } else if (pageIndex == 5) {
                    rdoFolders.setChecked(true);
                } else {
                    rdoSongs.setChecked(true);
                }
                Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
                // if button is clicked, save the selection and close the custom dialog
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index starts at 0 (songs) and is only changed if songs is not
                        // checked, so a dialog with no button checked also saves 0.
                        int index = 0;
                        if (!rdoSongs.isChecked()) {
                            if (rdoPlaylists.isChecked()) {
                                index = 1;
                            } else if (rdoArtists.isChecked()) {
                                index = 2;
                            } else if (rdoAlbums.isChecked()) {
                                index = 3;
                            } else if (rdoGenres.isChecked()) {
                                index = 4;
                            } else if (rdoFolders.isChecked()) {
                                index = 5;
                            }
                        }
                        // The choice is saved under the same key the dialog reads its preselection
                        // from, so reopening it shows the saved page.
                        editor.putInt(PAGE_INDEX, index);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // Cancel closes the dialog without writing, keeping the saved page.
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                // if button is clicked, close the custom dialog
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return rootView;
    }


    /**
     * Opens the colour picker preset to the current body colour when isBackgroundColor is true,
     * otherwise to the top-menu colour.
     */
    private void showDialog(final boolean isBackgroundColor) {
        int selectedColor = 0;
        if (isBackgroundColor)
            selectedColor = Color.parseColor(bodyColor);
        else
            selectedColor = Color.parseColor(topMenuColor);

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), selectedColor);

        // Each picked colour tints the matching swatch, is stored as hex and replaces the field,
        // so the next picker opens on it. Then getActivity() is cast to SettingsActivity and
        // setTheme() is called, so this fragment must be hosted by that activity or a
        // ClassCastException follows.
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // The mask drops the alpha byte and %06X pads with zeros: 0xFF3366CC becomes
                // "#3366CC" and 0xFF0000FF becomes "#0000FF".
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                if (isBackgroundColor) {
                    imgBackgroundColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    editor.putString(THEME_COLOR_BODY, hexColor);
                    editor.commit();
                    bodyColor = hexColor;
                } else {
                    imgHeaderColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    editor.putString(THEME_COLOR_TOP_MENU, hexColor);
                    editor.commit();
                    topMenuColor = hexColor;
                }

                ((SettingsActivity) getActivity()).setTheme();

            }
        });

        colorPickerDialog.show();

    }

    /**
     * Only calls through to the superclass; the widgets are filled in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Code 0 matches the sensor screen launch. resultCode is ignored, so any return, cancelled or
     * not, re-checks the sensors when G.serviceMusic is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (G.serviceMusic != null) {
                G.serviceMusic.checkSensor();

            }
        }
    }
}
