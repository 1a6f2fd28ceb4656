/*
 * Supplies the player screen: each createFragment call returns a new MusicPlayerFragment for
 * SingleFragmentActivity.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts MusicPlayerFragment, the full-screen player.
 */
public class MusicPlayerActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new MusicPlayerFragment();
	}
}
