/*
 * Each createFragment call returns a new SettingsFragment for SingleFragmentActivity to show.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SettingsFragment();
	}
}
