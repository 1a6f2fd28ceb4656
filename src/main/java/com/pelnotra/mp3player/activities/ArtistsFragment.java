/*
 * Lists every artist in the device's external MediaStore with its track count and opens
 * PlayMusicActivity with the artist name when one is tapped. onCreateView loads artistList through
 * listAllArtists and binds an ArtistListAdapter. The search dialog filters artistList in place and
 * shows a button that calls reset to reload everything. Menu items run BaseFragment's preference
 * handling before calling the hosting activity cast to Mp3PlayerActivity.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.ArtistListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Artist;

import java.util.ArrayList;

public class ArtistsFragment extends BaseFragment
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Hidden while the full list is shown; becomes visible after a search and calls reset when
	 * clicked.
	 */
	private ImageView btnShowAllArtists;
	private LinearLayout layout;
	private ListView artistListView;
	
	/**
	 * Feeds the adapter, is shrunk in place by the search dialog and is indexed by onItemClick.
	 */
	private ArrayList<Artist> artistList;
	private ArtistListAdapter listAdapter;
	
	public ArtistsFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_artists, container, false);
		
		// set views
		layout = (LinearLayout) view.findViewById(R.id.main_layout);
		artistListView = (ListView) view.findViewById(R.id.list_artists);
		
		// listeners
		artistListView.setOnItemClickListener(this);
		
		// listAllArtists appends to the artistList field and returns it, so the field must be an
		// empty list first or add() would run on a null or stale list.
		artistList = new ArrayList<Artist>();
		artistList = listAllArtists();
		listAdapter = new ArtistListAdapter(getActivity(), artistList);
		artistListView.setAdapter(listAdapter);
		
		btnShowAllArtists = (ImageView) view.findViewById(R.id.btnShowAllArtists);
		btnShowAllArtists.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	reset();
	        }
	    });
		btnShowAllArtists.setVisibility(View.GONE);
		
		setTheme();
		
		return view;
	}
	
	
	// get list of all artists
	private ArrayList<Artist> listAllArtists() {
		// Only the artist name and track count are fetched; each row becomes an Artist appended to
		// artistList, and a null cursor or zero rows leaves the list unchanged.
		ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = new String[] { MediaStore.Audio.Artists.ARTIST,
											 MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
        String sortOrder = "";
        Cursor cursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection
                , null, null, sortOrder);
        
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
	        	do {
					Artist artist = new Artist();
					
					artist.setName(cursor.getString(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Artists.ARTIST)));
					artist.setNumberOfSongs(cursor.getInt(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
					
					artistList.add(artist);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return artistList;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes artistList directly, so after a search it points into the filtered list
		// and the right name is passed on.
		Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
		intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.artist", artistList.get(position).getName());
		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// BaseFragment's handler runs first and saves the album-art toggle or sort choice before
		// the cases below call the activity; its result is ignored.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_album:
				((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
				return true;
			case R.id.action_search:
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View promptView = layoutInflater.inflate(R.layout.prompts, null);
				
				TextView txtPrompt = (TextView) promptView.findViewById(R.id.textView);
				
				txtPrompt.setText("Search Artists");
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				alertBuilder.setView(promptView);
				
				final EditText userInput = (EditText) promptView.findViewById(R.id.userInput);
				alertBuilder.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Removes non-matching artists in place, iterating from the end so
							// each remove(i) leaves the unvisited lower indices unchanged.
							public void onClick(DialogInterface dialog,int id) {
								// get user input and set it to result
								// remove artist list and replace with new filtered list
								for (int i = artistList.size() - 1; i >= 0; i--) {
									if (artistList.get(i) != null
											&& artistList.get(i).getName() != null
											&& userInput.getText() != null) {
										// Case-insensitive substring test: input 'bea' keeps 'The
										// Beatles' and drops 'Queen'; empty input matches every
										// name and removes nothing.
										if (!artistList.get(i).getName().toLowerCase()
												.contains(String.valueOf(userInput.getText()).toLowerCase())) {
											artistList.remove(i);
										}
									}
								}
								listAdapter.notifyDataSetChanged();
								// Lets the user restore the full list through reset.
								btnShowAllArtists.setVisibility(View.VISIBLE);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = alertBuilder.create();
				alert.show();
				return true;
			// All six sort entries make the same activity call; the chosen option and order are
			// already stored by the super call.
			case R.id.sortTitle:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			case R.id.sortArtist:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			case R.id.sortAlbum:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			case R.id.sortYear:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			case R.id.sortDateAdded:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			case R.id.sortDuration:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reloads all artists and drops any filter; unlike the album list there is no art setting to
	 * re-read.
	 */
	public void reset() {
		btnShowAllArtists.setVisibility(View.GONE);
		// Must precede listAllArtists, which appends to this field; otherwise reloaded artists
		// would be added after the filtered ones.
		artistList = new ArrayList<Artist>();
		artistList = listAllArtists();
		listAdapter = new ArtistListAdapter(getActivity(), artistList);
		artistListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException if the stored body color is not a valid
	 * color string.
	 */
	@SuppressWarnings("deprecation")
	public void setTheme() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		// set theme color to background
		String strThemeColor = sharedPreferences.getString(
				"com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
				getResources().getString(R.string.default_body_color));
		
		// if gradient effect is enabled change color of gradiant effect
		boolean isEnableGradient = sharedPreferences.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
		if (isEnableGradient) {
			// Top-to-bottom gradient of the base color, two Utilities.getBrightness variants with
			// factors 1.4 and 1.1, then the base color again.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(strThemeColor),
							Utilities.getBrightness(strThemeColor, 1.4), Utilities.getBrightness(strThemeColor, 1.1),
							Color.parseColor(strThemeColor) });
			
			// setBackground is available only from API 16 (Jelly Bean); earlier versions fall back
			// to the deprecated setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(gd);
			} else {
				layout.setBackground(gd);
			}
		} else {
			layout.setBackgroundColor(Color.parseColor(strThemeColor));
		}
	}
}
