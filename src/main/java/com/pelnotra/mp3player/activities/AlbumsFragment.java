/*
 * Shows every album in the device's external MediaStore as a list and opens PlayMusicActivity with
 * the album name when one is tapped. onCreateView reads the album-art setting, loads albums into
 * albumList through listAllAlbums and binds them to an AlbumListAdapter. The search dialog filters
 * albumList in place and reveals the show-all button, and that button calls reset to run the same
 * load again. Menu items first pass through BaseFragment's handler, which stores the album-art and
 * sorting preferences, and then call the hosting activity cast to Mp3PlayerActivity, so any other
 * host would throw ClassCastException.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
import com.pelnotra.mp3player.adapters.AlbumListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Album;

import java.util.ArrayList;

public class AlbumsFragment extends BaseFragment
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Hidden while the full list is shown and made visible after a search; clicking it calls reset
	 * to reload all albums.
	 */
	private ImageView btnShowAllAlbums;
	private LinearLayout layout;
	private ListView albumListView;
	/**
	 * Decides in listAllAlbums whether each Album gets an art URI, and is handed to the adapter.
	 */
	private boolean showAlbumArt;
	
	private ArrayList<Album> albumList;
	private AlbumListAdapter listAdapter;
	
	/**
	 * Declared here as well as in BaseFragment, so this field hides the inherited one; both are
	 * opened on the same preference file.
	 */
	private SharedPreferences sp;
	
	public AlbumsFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already filled the inherited sp; this line fills the class's own sp,
		// which is the one onCreateView and reset read.
		sp = getActivity().getSharedPreferences(
			getString(R.string.preference_file_key), Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_albums, container, false);
		
		// Read here and in reset(), so a view the pager rebuilds shows the current album-art setting.
		showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);
		
		// set views
		layout = (LinearLayout) view.findViewById(R.id.main_layout);
		albumListView = (ListView) view.findViewById(R.id.list_albums);
		
		// listeners
		albumListView.setOnItemClickListener(this);
		
		// listAllAlbums appends to the albumList field and returns it, so the field must hold an
		// empty list first or add() would run on a null or stale list.
		albumList = new ArrayList<Album>();
		albumList = listAllAlbums();
		listAdapter = new AlbumListAdapter(getActivity(), albumList, showAlbumArt);
		albumListView.setAdapter(listAdapter);
		
		btnShowAllAlbums = (ImageView) view.findViewById(R.id.btnShowAllAlbums);
		btnShowAllAlbums.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	reset();
	        }
	    });
		btnShowAllAlbums.setVisibility(View.GONE);
		
		setTheme();
		
		return view;
	}
	
	
	// get list of all albums
	private ArrayList<Album> listAllAlbums() {
		// Queries external albums sorted by name ascending and appends one Album per row; a null
		// cursor or zero rows leaves the list as it was.
		ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = new String[] { MediaStore.Audio.Albums._ID,
											 MediaStore.Audio.Albums.ALBUM,
											 MediaStore.Audio.Albums.ALBUM_ART,
											 MediaStore.Audio.Albums.NUMBER_OF_SONGS };
        String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection
                , null, null, sortOrder);
        
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
	        	do {
					Album album = new Album();
					
					// Get album id - to get right album art
					long albumID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
					album.setAlbumID(albumID);
					
					album.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Albums.ALBUM)));
					
					// get album art
					if (showAlbumArt) {
						// The art URI is derived from the row's album ID, so it is built only when
						// the setting is on.
						album.setAlbumImage(getAlbumArt(albumID, getActivity()));
					} else {
						album.setAlbumImage("");
					}
					
					album.setNumberOfSongs(cursor.getInt(cursor.getColumnIndexOrThrow(
							MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
					
					albumList.add(album);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return albumList;
	}
	
	public String getAlbumArt(Long album_id, Context context) {
		try {
		    Uri path = Uri.parse("content://media/external/audio/albumart");
		    Uri uri = ContentUris.withAppendedId(path, album_id);
		    return uri.toString();
		} catch (Exception e) {
		}
		return "";
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes albumList directly, so after a search it refers to the filtered list
		// and the name passed matches the tapped row.
		Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
		intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.album_name", albumList.get(position).getAlbumName());
		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs BaseFragment's handler first so the album-art toggle and sorting choice are already
		// saved before the activity methods below are called; its return value is ignored.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_album:
				((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
				return true;
			case R.id.action_search:
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View promptView = layoutInflater.inflate(R.layout.prompts, null);
				
				TextView txtPrompt = (TextView) promptView.findViewById(R.id.textView);
				
				txtPrompt.setText("Search Albums");
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				alertBuilder.setView(promptView);
				
				final EditText userInput = (EditText) promptView.findViewById(R.id.userInput);
				alertBuilder.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Filters albumList in place, walking from the end so remove(i) never
							// shifts an element that has not been checked yet.
							public void onClick(DialogInterface dialog,int id) {
								// get user input and set it to result
								// remove album list and replace with new filtered list
								for (int i = albumList.size() - 1; i >= 0; i--) {
									if (albumList.get(i) != null
											&& albumList.get(i).getAlbumName() != null
											&& userInput.getText() != null) {
										// Case-insensitive substring match: input 'rock' keeps
										// 'Classic Rock' and drops 'Jazz Hits'; empty input
										// matches every name, so nothing is removed.
										if (!albumList.get(i).getAlbumName().toLowerCase()
												.contains(String.valueOf(userInput.getText()).toLowerCase())) {
											albumList.remove(i);
										}
									}
								}
								listAdapter.notifyDataSetChanged();
								// Shown so the user can undo the filter through reset.
								btnShowAllAlbums.setVisibility(View.VISIBLE);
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
			// Every sort entry makes the same activity call; which option and order were chosen
			// was stored by the super call above.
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
	 * Rebuilds the full list after a search: re-reads the album-art setting, hides the show-all
	 * button, reloads albums into a new list and binds a new adapter.
	 */
	public void reset() {
		showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);
		
		btnShowAllAlbums.setVisibility(View.GONE);
		// Must precede listAllAlbums, which appends to this field; without it the filtered rows
		// would remain and reloaded albums would be added after them.
		albumList = new ArrayList<Album>();
		albumList = listAllAlbums();
		listAdapter = new AlbumListAdapter(getActivity(), albumList, showAlbumArt);
		albumListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the body color and gradient flag from preferences; Color.parseColor throws
	 * IllegalArgumentException if the stored color string is not a valid color.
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
			// Four stops top to bottom: the base color, then Utilities.getBrightness results with
			// factors 1.4 and 1.1, then the base color again.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(strThemeColor),
							Utilities.getBrightness(strThemeColor, 1.4), Utilities.getBrightness(strThemeColor, 1.1),
							Color.parseColor(strThemeColor) });
			
			// setBackground exists only from API 16 (Jelly Bean), so older versions use the
			// deprecated setBackgroundDrawable, which is why the warning is suppressed.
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
