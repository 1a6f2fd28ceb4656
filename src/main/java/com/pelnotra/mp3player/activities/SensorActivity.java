/*
 * Each createFragment call returns a new SensorFragment for SingleFragmentActivity to show.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts SensorFragment.
 */
public class SensorActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SensorFragment();
	}
}
