package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Shows the open source libraries screen, FeedbackFragment.
 */
public class OpenSourceLibrariesActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new FeedbackFragment();
	}
}
