package com.pelnotra.mp3player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelnotra.mp3player.activities.AlbumsFragment;
import com.pelnotra.mp3player.activities.ArtistsFragment;
import com.pelnotra.mp3player.activities.FoldersFragment;
import com.pelnotra.mp3player.activities.GenresFragment;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.PlaylistsFragment;

/**
 * Supplies the main screen's six tabs: Songs, Playlists, Artists, Albums, Genres and Folders. Pages
 * that leave the screen are only detached, never destroyed, because destroying the songs page
 * stops the music service.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private int mNumOfTabs;
	/**
	 * The pages whose views currently exist, by position.
	 */
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public PagerAdapter(FragmentManager fm, int numTabs) {
		super(fm);
		this.mNumOfTabs = numTabs;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new Mp3PlayerFragment();
			case 1:
				return new PlaylistsFragment();
			case 2:
				return new ArtistsFragment();
			case 3:
				return new AlbumsFragment();
			case 4:
				return new GenresFragment();
			case 5:
				return new FoldersFragment();
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the page at this position, or null while the pager holds no view for it.
	 */
	public Fragment getCurrentFragment(int position) {
		return registeredFragments.get(position);
	}
}
