package com.pelnotra.mp3player.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.pelnotra.mp3player.R;

/**
 * Displays the fragment_theme layout.
 */
public class ThemeFragment extends Fragment{

	
	private SharedPreferences.Editor editor;

	private Switch switchSensor;
	private Switch switchSensorShake;
	private Switch switchSensorProximity;

	private float sensorShakeLevel;
	private boolean isSensorOn;
	private boolean isSensorProximityOn;
	private boolean isSensorShakeOn;
	
	private SharedPreferences sp;
	
	private RadioButton levelHard;
	private RadioButton levelMedium;
	private RadioButton levelSoft;
	private RadioGroup rdoSensorLevel;




	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//Inform the FragmentManager that the fragment needs to receive the call to
		//onCreateOptionsMenu(...) method.
		setHasOptionsMenu(true);
	}
	
	
	/**
	 * The inflate call passes false for attachToRoot because the FragmentManager adds the returned
	 * view to the container itself. Attaching it here would add it twice.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		//inflate the UI corresponding to this fragment and assign the View object that is inflated from
		//the XML file to a local variable.
		View view = inflater.inflate(R.layout.fragment_theme, parent, false);

		return view;
	}
	
	
	
}
