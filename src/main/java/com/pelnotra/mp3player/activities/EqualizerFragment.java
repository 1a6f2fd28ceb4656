/*
 * Drives a system Equalizer and BassBoost on audio session 0 from up to eight band sliders, a bass
 * bar, a preset spinner and an on/off switch in the options menu. onCreateView loads saved
 * positions from shared preferences, builds the effects and seeds the sliders. Because this
 * fragment listens to every bar, each setProgress, whether from code or from the user, flows
 * through onProgressChanged. That method maps the position to a device level, applies it and
 * writes the position back to preferences. Choosing a preset runs the mapping in reverse to move
 * the sliders. The menu must be built after the view, because its switch handler and setTheme use
 * the spinner and the bars; the effects are released when the view is destroyed.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the change listener of the bass bar and of each band slider, so one callback
 * serves all of them and tells them apart by instance.
 */
public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private Switch switchEqualizer;
    private TextView txtBass = null;
    private SeekBar sbBassBoost = null;
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;

    /**
     * Bounds of the device band level, replaced by the equalizer's range in onCreateView and after
     * each preset; the defaults 0 and 100 apply only while no equalizer exists.
     */
    private int minLevel = 0;
    private int maxLevel = 100;

    private String bodyColor;
    /**
     * Tint for the sliders and the switch, computed once in onCreate from the saved body color.
     */
    private int switchColor;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Mirrors the saved is_equalizer flag; it sets the switch, enables or disables the controls
     * and picks the switch tint.
     */
    private boolean isEqualizer;

    private boolean isFirstLoad;

    private int bassBoostPos;

    /**
     * Saved positions of sliders 1 to 8, read in onCreateView and used only to seed the bars
     * there; later changes go straight to preferences. A missing key gives 50, which the mapping
     * treats as the middle of the level range.
     */
    private int band1Pos;
    private int band2Pos;
    private int band3Pos;
    private int band4Pos;
    private int band5Pos;
    private int band6Pos;
    private int band7Pos;
    private int band8Pos;

    private LinearLayout layout;
    private Spinner equalizerPresetSpinner;

    /**
     * Fixed number of slider views in the layout; on a device with more bands, only the first
     * eight are seeded and shown.
     */
    static final int MAX_SLIDERS = 8;
    private SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    TextView[] sliderLabels = new TextView[MAX_SLIDERS];

    /**
     * Band count reported by the equalizer, or 0 when none could be created; it bounds the loops
     * over sliders.
     */
    private int numBands;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Reset here because onCreateView sets it only when an equalizer is created.
        numBands = 0;

        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        bodyColor = sharedPreferences.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
                getResources().getString(R.string.default_body_color));

        // Utilities.getBrightness turns the saved color string and 3.5 into the int tint used by
        // setTheme and changeEqualizerColor.
        switchColor = Utilities.getBrightness(bodyColor, 3.5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);

        // A spinner reports its initial selection once after the adapter is attached, on every new
        // view. This flag makes the preset listener skip that first callback, so the stored band
        // positions are not replaced by preset 0.
        isFirstLoad = true;

        layout = (LinearLayout) view.findViewById(R.id.main_layout);

        // Kept in fields because every listener writes through this one editor.
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        isEqualizer = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.is_equalizer", false);

        bassBoostPos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.bass_boost", 0);

        band1Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band1", 50);
        band2Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band2", 50);
        band3Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band3", 50);
        band4Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band4", 50);
        band5Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band5", 50);
        band6Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band6", 50);
        band7Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band7", 50);
        band8Pos = sp.getInt("com.mp3player.sensormusicplayer.musicplayer.band8", 50);

        sbBassBoost = (SeekBar) view.findViewById(R.id.bass_boost);
        sbBassBoost.setOnSeekBarChangeListener(this);

        txtBass = (TextView) view.findViewById(R.id.txtBass);

        sliders[0] = (SeekBar) view.findViewById(R.id.slider_1);
        sliders[1] = (SeekBar) view.findViewById(R.id.slider_2);
        sliders[2] = (SeekBar) view.findViewById(R.id.slider_3);
        sliders[3] = (SeekBar) view.findViewById(R.id.slider_4);
        sliders[4] = (SeekBar) view.findViewById(R.id.slider_5);
        sliders[5] = (SeekBar) view.findViewById(R.id.slider_6);
        sliders[6] = (SeekBar) view.findViewById(R.id.slider_7);
        sliders[7] = (SeekBar) view.findViewById(R.id.slider_8);

        try {
            // Priority 0 on audio session 0, the global output mix. A RuntimeException leaves
            // equalizer null and numBands 0, so every band slider is hidden below.
            equalizer = new Equalizer(0, 0);

        } catch (RuntimeException e) {
        }

        if (equalizer != null) {
            // Restores the saved on/off state before any band level is applied.
            equalizer.setEnabled(isEqualizer);

            numBands = equalizer.getNumberOfBands();

            short[] bandLevelRange = equalizer.getBandLevelRange();

            // The range must be read before the setProgress calls below, because each call
            // triggers onProgressChanged, which converts the position with minLevel and maxLevel
            // and applies it to the equalizer.
            minLevel = bandLevelRange[0];
            maxLevel = bandLevelRange[1];

            for (int i = 0; i < numBands && i < MAX_SLIDERS; i++) {
                final short band = (short) i;

                equalizer.getBandFreqRange(band);

                SeekBar slider = sliders[i];

                slider.setOnSeekBarChangeListener(this);

                // Example: with a range of -1500 to 1500 and a saved 75, onProgressChanged
                // computes -1500 + 3000 * 75 / 100 = 750 for this band.
                if (i == 0) {
                    slider.setProgress(band1Pos);

                } else if (i == 1) {
                    slider.setProgress(band2Pos);

                } else if (i == 2) {
                    slider.setProgress(band3Pos);

                } else if (i == 3) {
                    slider.setProgress(band4Pos);

                } else if (i == 4) {
                    slider.setProgress(band5Pos);

                } else if (i == 5) {
                    slider.setProgress(band6Pos);

                } else if (i == 6) {
                    slider.setProgress(band7Pos);

                } else if (i == 7) {
                    slider.setProgress(band8Pos);
                }
            }
        }

        // Hides the bars past the device's band count; with 5 bands, sliders 5 to 7 are hidden,
        // and with 8 or more, nothing is.
        for (int i = numBands; i < MAX_SLIDERS; i++) {
            sliders[i].setVisibility(View.GONE);
        }

        // If construction fails, bassBoost stays null and the bar is hidden.
        try {
            bassBoost = new BassBoost(0, 0);

            if (bassBoost != null) {
                sbBassBoost.setProgress(bassBoostPos);

            } else {
                sbBassBoost.setVisibility(View.GONE);
                txtBass.setVisibility(View.GONE);
            }

        } catch (RuntimeException e) {
            // A failed BassBoost leaves the field null and hides both the bar and its label.
            sbBassBoost.setVisibility(View.GONE);
            txtBass.setVisibility(View.GONE);
        }

        List<String> spinnerArrayList = new ArrayList<>();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, spinnerArrayList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        equalizerPresetSpinner = (Spinner) view.findViewById(R.id.spinner);

        // The adapter wraps this same list, so names added before setAdapter appear without a
        // notify call. Without an equalizer the list stays empty.
        for (short i = 0; equalizer != null && i < equalizer.getNumberOfPresets(); i++) {
            spinnerArrayList.add(equalizer.getPresetName(i));
        }

        equalizerPresetSpinner.setAdapter(spinnerArrayAdapter);

        // Fires on every selection; isFirstLoad makes it skip only the first callback after
        // setAdapter.
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (!isFirstLoad) {
                    // Loads the chosen preset's levels into the equalizer, then reads them back to
                    // move the sliders.
                    equalizer.usePreset((short) pos);

                    short numberFrequencyBands = equalizer.getNumberOfBands();

                    short[] bandLevelRange = equalizer.getBandLevelRange();

                    minLevel = bandLevelRange[0];
                    maxLevel = bandLevelRange[1];

                    for (short i = 0; i < numberFrequencyBands; i++) {
                        // Reverses the mapping in onProgressChanged: with a range of -1500 to
                        // 1500, a level of -600 gives -600 * 100 / 3000 + 50 = 30.
                        int v = (equalizer.getBandLevel(i) * 100
                                / (maxLevel - minLevel) + 50);

                        SeekBar slider = sliders[i];
                        // This call also triggers onProgressChanged, which applies the level again
                        // and stores the position; the writes below store the same progress value.
                        slider.setProgress(v);

                        if (i == 0) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band1", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 1) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band2", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 2) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band3", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 3) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band4", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 4) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band5", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 5) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band6", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 6) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band7", sliders[i].getProgress());
                            editor.commit();

                        } else if (i == 7) {
                            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band8", sliders[i].getProgress());
                            editor.commit();
                        }
                    }

                } else {
                    isFirstLoad = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reads each band's current level back from the equalizer into its slider, then shows the
        // bass boost's actual strength.
        updateSliders();
        updateBassBoost();

        return view;
    }

    /**
     * Tints the band bars and the bass bar only on Lollipop and later, then colors the switch. It
     * is called from onCreateOptionsMenu because changeEqualizerColor needs switchEqualizer to be
     * set.
     */
    public void setTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < numBands && i < MAX_SLIDERS; i++) {
                final short band = (short) i;

                equalizer.getBandFreqRange(band);

                sliders[i].getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
                sliders[i].getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            }

            sbBassBoost.getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            sbBassBoost.getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        }

        changeEqualizerColor();
    }

    /**
     * Expects a two-element array of low and high frequency in milli-Hz; 30000 and 120000 give
     * "30Hz-120Hz".
     */
    public String formatBandLabel(int[] band) {
        return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
    }

    /**
     * Integer division truncates: 60000 gives "60Hz", 14000000 gives "14kHz", and anything under
     * 1000 gives an empty string.
     */
    public String milliHzToString(int milliHz) {
        if (milliHz < 1000) return "";
        else if (milliHz < 1000000) return "" + (milliHz / 1000) + "Hz";
        else return "" + (milliHz / 1000000) + "kHz";
    }

    /**
     * Each view makes its own effects in onCreateView, so they are released with it.
     */
    @Override
    public void onDestroyView() {
        if (equalizer != null) {
            equalizer.release();
            // Nulled after release so the null checks elsewhere treat the effect as absent.
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        super.onDestroyView();
    }

    /**
     * Runs for user drags and for setProgress calls from code alike, because fromUser is not
     * checked, so seeding and preset changes also reach the effects and preferences.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == sbBassBoost) {
            // Bass boost is switched on only for a position above 0, and the position is passed
            // unchanged to setStrength.
            bassBoost.setEnabled(progress > 0);

            // setStrength may throw UnsupportedOperationException on devices without strength
            // control; the position is saved anyway.
            try {
                bassBoost.setStrength((short) progress);
            } catch (UnsupportedOperationException e) {
            }

            editor.putInt("com.mp3player.sensormusicplayer.musicplayer.bass_boost", sbBassBoost.getProgress());
            // commit writes to storage synchronously before it returns.
            editor.commit();

        } else {
            if (equalizer != null) {
                // Maps a 0 to 100 position onto the device range: with -1500 to 1500 and progress
                // 20, the level is -1500 + 3000 * 20 / 100 = -900.
                int v = minLevel + (maxLevel - minLevel) * progress / 100;

                // Finds the band by matching the SeekBar instance; break stops the search after
                // the match.
                for (int i = 0; i < numBands; i++) {
                    if (sliders[i] == seekBar) {
                        try {
                            // A RuntimeException from setBandLevel skips the save, so the stored
                            // position keeps its previous value.
                            equalizer.setBandLevel((short) i, (short) v);

                            if (i == 0) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band1", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 1) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band2", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 2) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band3", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 3) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band4", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 4) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band5", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 5) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band6", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 6) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band7", sliders[i].getProgress());
                                editor.commit();

                            } else if (i == 7) {
                                editor.putInt("com.mp3player.sensormusicplayer.musicplayer.band8", sliders[i].getProgress());
                                editor.commit();
                            }

                        } catch (RuntimeException e) {
                        }

                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    public void updateSliders() {
        for (short i = 0; i < numBands; i++) {
            SeekBar slider = sliders[i];
            short level = 0;

            if (equalizer != null) {
                level = equalizer.getBandLevel(i);
            }

            // Level 0 maps to 50; with a range of -1500 to 1500, a level of 300 gives 300 * 100 /
            // 3000 + 50 = 60.
            slider.setProgress(level * 100 / (maxLevel - minLevel) + 50);
        }
    }

    public void updateBassBoost() {
        // getRoundedStrength reports the effect's current strength; without a BassBoost the bar is
        // set to 0.
        if (bassBoost != null) {
            sbBassBoost.setProgress(bassBoost.getRoundedStrength());
        } else {
            sbBassBoost.setProgress(0);
        }
    }

    /**
     * Depends on onCreateView having set the spinner and the bars, which checkIfEqualizerOn and
     * setTheme use.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_switch, menu);

        MenuItem item = menu.findItem(R.id.menu_switch);
        switchEqualizer = (Switch) item.getActionView();
        switchEqualizer.setChecked(isEqualizer);

        checkIfEqualizerOn();

        // On a toggle, the handler applies the state to the equalizer if one exists, updates the
        // field, shows a toast, enables or disables the controls, recolors the switch and saves
        // the flag.
        switchEqualizer
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (equalizer != null) {
                            equalizer.setEnabled(isChecked);
                        }

                        isEqualizer = isChecked;

                        if (isEqualizer) {
                            Toast.makeText(getActivity(), "Equalizer On", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), "Equalizer Off", Toast.LENGTH_SHORT).show();
                        }

                        checkIfEqualizerOn();

                        changeEqualizerColor();

                        editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.is_equalizer", isChecked);
                        editor.commit();
                    }
                });

        setTheme();
    }

    /**
     * Disabling only blocks user input; the effects keep the levels last applied, and the
     * equalizer itself is switched through setEnabled.
     */
    private void checkIfEqualizerOn() {
        for (int i = 0; i < numBands && i < MAX_SLIDERS; i++) {
            sliders[i].setEnabled(isEqualizer);
        }

        sbBassBoost.setEnabled(isEqualizer);
        equalizerPresetSpinner.setEnabled(isEqualizer);
    }

    /**
     * When on, the switch uses the theme tint; when off, it uses default_switch_off_color, which
     * is parsed with Color.parseColor on each call.
     */
    public void changeEqualizerColor() {
        if (isEqualizer) {
            switchEqualizer.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);

        } else {
            switchEqualizer.getThumbDrawable().setColorFilter(Color.parseColor(getResources().
                    getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(Color.parseColor(getResources().
                    getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
