/*
 * Shows and stores motion-sensor settings: a master switch in the options menu, shake and
 * proximity switches, and a seek bar for shake sensitivity, all saved to a private
 * SharedPreferences file. onCreate works out the accent tint from the saved body color.
 * onCreateView reads the saved settings, sets up the child controls and their listeners, and sets
 * which ones are enabled. onCreateOptionsMenu then creates the master switch, clears the children
 * when the master is off, and applies the tints. The boolean fields mirror the stored settings and
 * are read by the enable and tint helpers, so every listener updates its field before calling
 * them.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public class SensorFragment extends Fragment {

    private Switch switchSensor, switchSensorShake, switchSensorProximity;
    private SeekBar seekSensor;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private RadioGroup rdoSensorLevel;
    private RadioButton levelHard, levelMedium, levelSoft;
    /**
     * In-memory copies of the stored flags; checkIfSensorOn can force the two child flags to
     * false.
     */
    private boolean isSensorOn, isSensorShakeOn, isSensorProximityOn;
    /**
     * Stored sensitivity, mapped to seek bar progress p as (p + 10) / 10.
     */
    private float sensorShakeLevel;

    private String bodyColor;
    /**
     * Passed with bodyColor to Utilities.getBrightness; the result, switchColor, is the tint for
     * every "on" switch and for the seek bar.
     */
    private float seekBarEffect;
    private int switchColor;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // This local shadows the field, which is only assigned in onCreateView.
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
        seekBarEffect = 3.5f;

        switchColor = Utilities.getBrightness(bodyColor, seekBarEffect);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View rootView = inflater.inflate(R.layout.fragment_sensor, container, false);

        //Initialize sharedpreference
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // One editor is shared by all listeners; each change is committed synchronously right
        // away.
        editor = sp.edit();

        //get for settings setting in shared preferences
        isSensorOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_on", false);
        isSensorShakeOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_on", true);
        isSensorProximityOn = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_proximity_on", true);
        sensorShakeLevel = sp.getFloat("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_level", 3);

        //Initialize switch
        switchSensorShake = (Switch) rootView.findViewById(R.id.sensorShakeSwitch);
        //Update switch button from settings setting
        switchSensorShake.setChecked(isSensorShakeOn);

        //Switch Shake Sensor
        switchSensorShake.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_on", isChecked);
                        editor.commit();
                        isSensorShakeOn = isChecked;
                        if (isChecked) {
                            Toast.makeText(getActivity(), "Shake Sensor On", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Shake Sensor Off", Toast.LENGTH_SHORT).show();
                        }
                        // The seek bar is usable only while both the master and shake switches are
                        // on.
                        seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
                        changeSensorShakeColor();
                    }
                }
        );

        //Initialize switch Proximity
        switchSensorProximity = (Switch) rootView.findViewById(R.id.sensorProximitySwitch);
        //Update switch button from settings setting
        switchSensorProximity.setChecked(isSensorProximityOn);

        //Switch Proximity Sensor
        switchSensorProximity.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_proximity_on", isChecked);
                        editor.commit();
                        isSensorProximityOn = isChecked;
                        if (isChecked) {
                            Toast.makeText(getActivity(), "Hover & Wave Sensor On", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Hover & Wave Sensor Off", Toast.LENGTH_SHORT).show();
                        }
                        // Re-tints the proximity switch from the field just updated.
                        changeSensorProximity();
                    }
                }
        );

        seekSensor = (SeekBar) rootView.findViewById(R.id.seek_shake_sensor_level);
        // The listener is attached before setProgress below, so restoring the progress fires it
        // when the value changes and writes back the rounded level.
        seekSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping at setProgress: progress 0 gives 1.0, progress 20 gives
                // 3.0, so each step is 0.1.
                double level = ((double) progress + 10) / 10.0;
                editor.putFloat("com.mp3player.sensormusicplayer.musicplayer.sensor_shake_level", (float) level);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Turns a stored level into progress, for example 3.0 * 10 - 10 = 20; Math.round absorbs
        // float error such as 2.9999998.
        seekSensor.setProgress(Math.round(sensorShakeLevel * 10 - 10));
        seekSensor.setEnabled(isSensorOn && isSensorShakeOn);

        // Children are only disabled here; their checked state stays as stored until
        // checkIfSensorOn runs when the menu is built.
        switchSensorShake.setEnabled(isSensorOn);
        switchSensorProximity.setEnabled(isSensorOn);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_switch, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_switch);
        // The menu item's action view is expected to be the Switch that menu_switch declares.
        switchSensor =(Switch) menuItem.getActionView();

        // The state is set before the listener is attached, so restoring it neither writes
        // preferences nor shows a toast.
        switchSensor.setChecked(isSensorOn);
        // Needs seekSensor and both child switches, which onCreateView sets.
        checkIfSensorOn();
        //Master sensor switch
        switchSensor.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.sensor_on", isChecked);
                    editor.commit();
                    // The field must change first because the enable calls and changeSensorColor
                    // read it.
                    isSensorOn = isChecked;
                    switchSensorShake.setEnabled(isSensorOn);
                    switchSensorProximity.setEnabled(isSensorOn);
                    seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
                    if(isSensorOn) {
                        Toast.makeText(getActivity(), "Sensor On", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "Sensor Off", Toast.LENGTH_SHORT).show();
                    }
                    // Only the off path has an effect: turning the master off unchecks both
                    // children, and turning it back on leaves them unchecked.
                    checkIfSensorOn();
                    changeSensorColor();
                }
            }
        );

        setTheme();
    }

    public void setTheme(){
        // Tints are applied only on API 21 and above; older devices keep the default widget
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Seekbar
            seekSensor.getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            seekSensor.getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);

            changeSensorColor();
            changeSensorShakeColor();
            changeSensorProximity();
        }
    }

    /**
     * Does nothing while the master is on, so the children keep their own stored state.
     */
    private void checkIfSensorOn(){
        //when the main sensor switch is off, turn off and disable the seek bar and both sensor switches
        if(!isSensorOn){
            isSensorShakeOn = false;
            isSensorProximityOn = false;

            // Always evaluates to false here, because both operands were just cleared.
            seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
            // If the switch was checked, setChecked(false) fires the listener from onCreateView,
            // which stores false, shows the "Off" toast and re-tints.
            switchSensorShake.setChecked(isSensorOn);
            switchSensorShake.setEnabled(isSensorOn);

            switchSensorProximity.setChecked(isSensorOn);
            switchSensorProximity.setEnabled(isSensorOn);


            // Re-tints even when the switches were already unchecked and no listener fired.
            changeSensorProximity();
            changeSensorShakeColor();
        }
    }

    /**
     * Tints the master switch's thumb and track with switchColor when on, or with the default off
     * color otherwise.
     */
    public void changeSensorColor() {
        if (isSensorOn) {
            switchSensor.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // The off color is parsed from a string resource on every call; Color.parseColor
            // throws IllegalArgumentException if the string is not a valid color.
            switchSensor.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Same pattern as changeSensorColor, driven by isSensorShakeOn.
     */
    public void changeSensorShakeColor() {
        if (isSensorShakeOn) {
            switchSensorShake.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            switchSensorShake.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Same pattern for the proximity switch, driven by isSensorProximityOn; checkIfSensorOn also
     * calls it after forcing that flag off.
     */
    public void changeSensorProximity() {
        if (isSensorProximityOn) {
            switchSensorProximity.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            switchSensorProximity.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
