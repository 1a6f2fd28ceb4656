package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts PlayMusicFragment, the songs of the album, artist, genre, playlist or folder named in the
 * intent.
 */
public class PlayMusicActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PlayMusicFragment();
	}
}
