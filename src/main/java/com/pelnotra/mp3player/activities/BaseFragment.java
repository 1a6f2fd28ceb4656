/*
 * Shared base for the list fragments: it gives each an options menu, makes the back key send the
 * whole task to the background, and stores album-art and sorting choices in the app's preference
 * file. onCreate opens sp, so it must run before onOptionsItemSelected reads it. Sort menu items
 * store an option name plus an ASC or DESC order that getSortingOrder derives from the previously
 * stored pair.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelnotra.mp3player.R;

/**
 * Base class for all fragments.
 */
public abstract class BaseFragment extends Fragment {
	
	/**
	 * Opened in onCreate and readable by subclasses for the same preference file.
	 */
	protected SharedPreferences sp;
	
	@Override
    public void onResume() {
        super.onResume();

        // The view needs focus to receive key events, so without this the listener below would not
        // see the back key.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(
            new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                	// Acts only on key release and consumes the back key, so the app is moved to
                	// the background rather than closed; getActivity is null once the fragment is
                	// detached, which the catch absorbs.
                	if (event.getAction() == KeyEvent.ACTION_UP) 
            		{
            		    if (keyCode == KeyEvent.KEYCODE_BACK) 
            		    {
            		    	try {
								getActivity().moveTaskToBack(true);
							} catch (NullPointerException e) {
							}
            		    	return true;
            		    }
            		}
            		return false;
                }
            }
        );
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        
        sp = getActivity().getSharedPreferences(
			getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // The subfolder item from menu_main is hidden for these fragments.
        menu.findItem(R.id.action_include_subfolder).setVisible(false);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	// Defaults are the option 'title' and the order from the default_sorting_order resource.
    	String sortingOption = sp.getString(
    			"com.mp3player.sensormusicplayer.musicplayer.sorting_option", "title");
    	String sortingOrder = sp.getString(
    			"com.mp3player.sensormusicplayer.musicplayer.sorting_order",
    			getResources().getString(R.string.default_sorting_order));
    	boolean showAlbumArt = sp.getBoolean(
    			"com.mp3player.sensormusicplayer.musicplayer.album_art", true);
    	
    	if (id == R.id.action_album) {
    		// Flips the stored album-art flag and returns true, so subclasses calling super have
    		// the new value saved before they react.
    		showAlbumArt = !showAlbumArt;
    		SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(
            		"com.mp3player.sensormusicplayer.musicplayer.album_art", showAlbumArt);
            editor.commit();
            return true;
    	}
    	
    	if (id == R.id.sortTitle) {
            sortingOrder = getSortingOrder(
            		sortingOption, "title", sortingOrder);
            saveSortingOptions("title", sortingOrder);
            return true;
        } else if (id == R.id.sortArtist) {
        	sortingOrder = getSortingOrder(
            		sortingOption, "artist", sortingOrder);
            saveSortingOptions("artist", sortingOrder);
            return true;
        } else if (id == R.id.sortAlbum) {
        	sortingOrder = getSortingOrder(
            		sortingOption, "album", sortingOrder);
            saveSortingOptions("album", sortingOrder);
            return true;
        } else if (id == R.id.sortYear) {
        	sortingOrder = getSortingOrder(
            		sortingOption, "year", sortingOrder);
            saveSortingOptions("year", sortingOrder);
            return true;
        } else if (id == R.id.sortDateAdded) {
        	sortingOrder = getSortingOrder(
            		sortingOption, "date_added", sortingOrder);
            saveSortingOptions("date_added", sortingOrder);
            return true;
        } else if (id == R.id.sortDuration) {
        	sortingOrder = getSortingOrder(
            		sortingOption, "duration", sortingOrder);
            saveSortingOptions("duration", sortingOrder);
            return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Toggles only when the same option is re-selected while ascending: stored 'title' ASC plus
     * tapping Title gives DESC, tapping Title again gives ASC, and tapping Artist from any state
     * gives ASC.
     */
    private String getSortingOrder(
    		String sortingOption, String menuOption, String sortingOrder) {
    	
    	if (menuOption.equalsIgnoreCase(sortingOption) 
    			&& sortingOrder.equalsIgnoreCase("ASC")) {
    		return "DESC";
    	} else {
    		return "ASC";
    	}
    }
    
    private void saveSortingOptions(String sortingOption, String sortingOrder) {
    	SharedPreferences.Editor editor = sp.edit();
        editor.putString(
        		"com.mp3player.sensormusicplayer.musicplayer.sorting_option", sortingOption);
        editor.putString(
        		"com.mp3player.sensormusicplayer.musicplayer.sorting_order", sortingOrder);
        // commit writes synchronously, so any read after this call sees the new option and order.
        editor.commit();
    }
}
