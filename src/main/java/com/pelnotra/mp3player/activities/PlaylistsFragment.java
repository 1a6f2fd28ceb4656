package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.pelnotra.mp3player.adapters.PlaylistListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;

import java.util.ArrayList;

/**
 * Lists the playlists in the order Playlist.listAllPlaylists gives them (My Favorite and Recently
 * Played ahead of Recently Added), filters them by name on request, and opens the player for the
 * tapped playlist.
 */
public class PlaylistsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private ImageView btnShowAllPlaylists;
	private LinearLayout layout;
	private ListView playlistListView;
	
	/**
	 * The adapter holds this same list, so search removals show after notifyDataSetChanged and
	 * positions index the rows the user sees.
	 */
	private ArrayList<Playlist> playlistList;
	private PlaylistListAdapter listAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playlists, container, false);
		
		// set views
		layout = (LinearLayout) view.findViewById(R.id.main_layout);
		playlistListView = (ListView) view.findViewById(R.id.list_playlists);
		
		// listeners
		playlistListView.setOnItemClickListener(this);
		
		playlistList = Playlist.listAllPlaylists(getActivity());
		listAdapter = new PlaylistListAdapter(getActivity(), playlistList);
		playlistListView.setAdapter(listAdapter);
		
		btnShowAllPlaylists = (ImageView) view.findViewById(R.id.btnShowAllPlaylists);
		btnShowAllPlaylists.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	reset();
	        }
	    });
		btnShowAllPlaylists.setVisibility(View.GONE);
		
		setTheme();
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
		// Recently Added carries its sentinel id -2, which PlayMusicFragment lists by date added.
		intent.putExtra(PlayMusicFragment.PLAYLIST_ID, playlistList.get(position).getPlaylistId());
		intent.putExtra(PlayMusicFragment.PLAYLIST_NAME, playlistList.get(position).getName());
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// BaseFragment stores the album-art or sort choice first; the activity then redraws.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_album:
				((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
				return true;
			case R.id.action_search:
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View promptView = layoutInflater.inflate(R.layout.prompts, null);
				
				TextView txtPrompt = (TextView) promptView.findViewById(R.id.textView);
				txtPrompt.setText("Search Playlists");
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				alertBuilder.setView(promptView);
				
				final EditText userInput = (EditText) promptView.findViewById(R.id.userInput);
				alertBuilder.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Case-insensitive substring match, walking backwards so removals
								// do not shift rows not yet visited.
								for (int i = playlistList.size() - 1; i >= 0; i--) {
									if (playlistList.get(i) != null
											&& playlistList.get(i).getName() != null
											&& userInput.getText() != null) {
										if (!playlistList.get(i).getName().toLowerCase()
												.contains(String.valueOf(userInput.getText()).toLowerCase())) {
											playlistList.remove(i);
										}
									}
								}
								listAdapter.notifyDataSetChanged();
								btnShowAllPlaylists.setVisibility(View.VISIBLE);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = alertBuilder.create();
				alert.show();
				return true;
			case R.id.sortTitle:
			case R.id.sortArtist:
			case R.id.sortAlbum:
			case R.id.sortYear:
			case R.id.sortDateAdded:
			case R.id.sortDuration:
				((Mp3PlayerActivity) getActivity()).sortSongs();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reloads all playlists, for example after a song was added to a new playlist.
	 */
	public void reset() {
		btnShowAllPlaylists.setVisibility(View.GONE);
		playlistList = Playlist.listAllPlaylists(getActivity());
		listAdapter.setPlaylistList(playlistList);
	}
	
	/**
	 * Deprecation is suppressed for setBackgroundDrawable, which is used only below API 16.
	 */
	@SuppressWarnings("deprecation")
	public void setTheme() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		// set theme color to background
		String strThemeColor = sharedPreferences.getString(
				"com.mp3player.sensormusicplayer.musicplayer.theme_color_body",
				getResources().getString(R.string.default_body_color));
		
		Boolean isEnableGradient = sharedPreferences.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
		if (isEnableGradient) {
			// Stops run top to bottom: base colour, brightness factor 1.4, factor 1.1, base colour.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(strThemeColor),
							Utilities.getBrightness(strThemeColor, 1.4), Utilities.getBrightness(strThemeColor, 1.1),
							Color.parseColor(strThemeColor) });
			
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
