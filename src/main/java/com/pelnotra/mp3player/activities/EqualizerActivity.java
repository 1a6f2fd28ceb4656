/*
 * Each createFragment call returns a new EqualizerFragment for SingleFragmentActivity to show.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts EqualizerFragment.
 */
public class EqualizerActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new EqualizerFragment();
	}
}
