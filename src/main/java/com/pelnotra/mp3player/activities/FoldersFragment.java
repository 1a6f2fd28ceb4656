/*
 * Shows the device's audio files from the media store as a folder tree that starts at the top
 * storage directory, and opens PlayMusicActivity for a whole folder or for one chosen song.
 * currentPath holds the folder being shown. listAllFolders appends that folder's entries into the
 * shared folderList field, so every caller clears the list first and then attaches a new adapter.
 * Back, item taps, search and show-all each change currentPath or folderList and then call
 * checkIfIsRootDirectory to update the buttons. Settings are read from the shared preferences file
 * and written back through editor.commit.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.FolderListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Folder;
import com.pelnotra.mp3player.models.Song;

import java.io.File;
import java.util.ArrayList;

public class FoldersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Minimum song length in milliseconds, compared with media store durations; songs no longer
	 * than this are left out of the listing.
	 */
	private long durationFilter;
	/**
	 * includeSubfolder is stored in preferences and sent with every PlayMusicActivity launch;
	 * showAlbumArt decides whether listAllFolders looks up cover images.
	 */
	private boolean includeSubfolder, showAlbumArt;
	/**
	 * Entries for currentPath, with folders first and then songs; listAllFolders fills it in
	 * place, the search dialog prunes it in place, and list view positions index straight into it.
	 */
	private ArrayList<Folder> folderList;
	/**
	 * root is the top storage directory from getRoot; currentPath starts at the stored default
	 * folder and changes as the user moves down or back.
	 */
	private String defaultFolder, root, currentPath;
	private FolderListAdapter listAdapter;
	private CoordinatorLayout layout;
	private ArrayList<Song> mSongList;
	private SharedPreferences.Editor editor;
	private FloatingActionButton fab;
	private ListView folderListView;
	private ImageView btnShowAllFolders, btnBack, btnDefaultFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// root is computed before the preference read because it is the fallback when no default
		// folder is stored.
		root = getRoot();
		// The inherited sp field is set here and read again in onCreateView, so this must run
		// first.
		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = sp.edit();
		defaultFolder = sp.getString("com.mp3player.sensormusicplayer.musicplayer.default_folder", root);
		includeSubfolder = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.include_subfolder", false);
		currentPath = defaultFolder;
	}

	/**
	 * Returns the first segment of the external storage path. For example, "/storage/emulated/0"
	 * splits into ["", "storage", "emulated", "0"] and gives "/storage"; "/" splits into no parts
	 * and is returned unchanged.
	 */
	public String getRoot() {
		String storagePath = Environment.getExternalStorageDirectory().toString();
		String[] pathParts = storagePath.split("/");
		return pathParts.length < 2 ? storagePath : "/" + pathParts[1];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_folders, container, false);
		layout = (CoordinatorLayout) rootView.findViewById(R.id.main_layout);
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		folderListView = (ListView) rootView.findViewById(R.id.list_folders);
		folderListView.setOnItemClickListener(this);
		// These are read here rather than in onCreate, so a changed filter or album-art setting
		// applies each time the view is rebuilt.
		durationFilter = sp.getLong("com.mp3player.sensormusicplayer.musicplayer.duration_filter", 15000);
		showAlbumArt = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.album_art", true);

		// listAllFolders appends to the folderList field, so the field must hold a list before the
		// call; the call returns that same list.
		folderList = new ArrayList<Folder>();
		folderList = listAllFolders(currentPath);
		listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
		folderListView.setAdapter(listAdapter);

		btnShowAllFolders = (ImageView) rootView.findViewById(R.id.btnShowAllFolders);
		btnShowAllFolders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search is the only action that shows this button; reset rescans currentPath,
				// which brings back the entries the search removed.
				reset();
				btnShowAllFolders.setVisibility(View.GONE);
				checkIfIsRootDirectory();
			}
		});
		btnShowAllFolders.setVisibility(View.GONE);

		btnBack = (ImageView) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves up one level; for example, "/storage/Music" becomes "/storage".
				currentPath = new File(currentPath).getParent();
				reset();
				checkIfIsRootDirectory();
			}
		});

		btnDefaultFolder = (ImageView) rootView.findViewById(R.id.btnDefaultFolder);
		btnDefaultFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Default folder set", Toast.LENGTH_LONG).show();
				// commit writes synchronously, but the stored folder is read only in onCreate, so
				// it takes effect the next time the fragment is created.
				editor.putString("com.mp3player.sensormusicplayer.musicplayer.default_folder", currentPath);
				editor.commit();
			}
		});

		// When the list starts at root, the back and default-folder buttons are hidden.
		checkIfIsRootDirectory();

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
			    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.folder_path", currentPath);
			    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.include_subfolder", includeSubfolder);
			    startActivity(intent);
			}
		});
		// setTheme uses fab and layout, so it runs after both are looked up.
		setTheme();
		return rootView;
	}

	/**
	 * Tints the button with the body colour brightened by a factor of 1.5. The background is
	 * either a top-to-bottom gradient of body, 1.4, 1.1 and body again, or a flat body colour; a
	 * colour string that Color.parseColor cannot read throws IllegalArgumentException.
	 */
	public void setTheme() {
	    SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String bodyColor = sharedpreferences.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
		fab.setBackgroundTintList(ColorStateList.valueOf(Utilities.getBrightness(bodyColor, 1.5)));
        boolean gradient = sharedpreferences.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
		if(gradient){
		    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
		        new int[] {Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});
		    // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		        layout.setBackgroundDrawable(gd);
		    } else {
		        layout.setBackground(gd);
		    }
	    } else {
	        layout.setBackgroundColor(Color.parseColor(bodyColor));
	    }
	}

	@Override
	public void onClick(View view) {}

	/**
	 * Compares names only; within one listing every folder is a direct child of the same path, so
	 * the name is enough to spot a repeat.
	 */
	private boolean contains(ArrayList<Folder> myList, String path) {
		for (Folder o : myList) {
			if (o.getName().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the songs inside path, removes path from each location and splits the rest on "/".
	 * Example with path "/storage": "/storage/Music/a.mp3" becomes ["", "Music", "a.mp3"] and gives
	 * folder "Music"; "/storage/a.mp3" becomes ["", "a.mp3"] and gives a song entry named "a.mp3";
	 * "/storage2/b.mp3" is not inside it. Folders are inserted at the front, songs are appended,
	 * and only folders are de-duplicated.
	 */
	public ArrayList<Folder> listAllFolders(String path) {
		// Queries every external audio row with all columns and no filter; the check against path
		// is made per row below.
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// The title is cut at the first dot, so "Song.mp3" gives "Song" and ".mp3"
					// gives an empty string, which sends the row to the tag fallback below.
					String[] songTitle = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE)).split("\\.");
					String songLocation = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
					long songDuration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
					String duration = Utilities.getDuration(songDuration);
					String title = "";
					if(songTitle.length > 0){
						title = songTitle[0];
					}
					// A duration shown as "00:00" or an empty title makes the code read the file's
					// own tags. Any failure there, including a missing duration tag that makes
					// parseLong throw, keeps the media store values.
					if (duration.equals("00:00") || title == null || title.isEmpty()) {
						MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
						try {
							metaRetriver.setDataSource(songLocation);
							songDuration = Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							duration = Utilities.getDuration(songDuration);
							title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception e) {
						} finally {
							try {
								// release is attempted on every path, and any failure it raises is
								// ignored.
								metaRetriver.release();
							} catch (Exception e) {}
						}
					}
					// Only songs strictly longer than durationFilter are kept; with the default
					// 15000, a 15-second track is dropped and a 15.001-second one is kept.
					if (songDuration > durationFilter && songLocation != null && !songLocation.isEmpty()) {
						try {
							if (songLocation.startsWith(path + "/")) {
								String[] split = songLocation.substring(path.length()).split("/");
								if (split.length >= 2) {
									Folder folder = new Folder();
									folder.setName(split[1]);
									// A folder entry keeps the location of the first qualifying
									// song found beneath it, and its cover comes from that song's
									// album.
									folder.setFullPath(songLocation);
									String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
									if(showAlbumArt){
									    try {
									        // A null or non-numeric album id makes parseLong throw
									        // NumberFormatException, which leaves the entry with
									        // an empty image.
									        folder.setAlbumImage(Utilities.getAlbumArt(Long.parseLong(albumId), getActivity()));
									    } catch (NumberFormatException nfe) {
									        folder.setAlbumImage("");
									    }
									} else {
									    folder.setAlbumImage("");
									}
									if (split.length == 2) {
										folder.setIsFolder(false);
										folderList.add(folder);
									} else {
										folder.setIsFolder(true);
										if (!contains(folderList, split[1])) {
											// Inserting at index 0 keeps every folder ahead of
											// every song, with folders in reverse order of
											// discovery.
											folderList.add(0,folder);
										}
									}
								}
							}
						} catch (NullPointerException e) {}

					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return folderList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes folderList directly, so this depends on the adapter showing that list
		// in the same order.
		if (!folderList.get(position).isFolder()) {
		    Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
		    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.folder_path", currentPath);
		    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.selected_song_path", folderList.get(position).getFullPath());
		    intent.putExtra("com.mp3player.sensormusicplayer.musicplayer.include_subfolder", includeSubfolder);
		    startActivity(intent);
		} else {
			// Descends one level: "/storage" plus the tapped folder "Music" gives
			// "/storage/Music", which then passes the prefix test in listAllFolders.
			currentPath += "/" + folderList.get(position).getName();
			btnShowAllFolders.setVisibility(View.GONE);
			// This is the same rebuild as reset, done inline after the path change.
			folderList.clear();
			folderList = listAllFolders(currentPath);
			listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
			folderListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			checkIfIsRootDirectory();
		}
	}

	private void checkIfIsRootDirectory() {
		// The comparison ignores case; at root the back and default-folder buttons are hidden, and
		// anywhere else both are shown.
		if (!currentPath.equalsIgnoreCase(root)) {
			btnBack.setVisibility(View.VISIBLE);
			btnDefaultFolder.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
			btnDefaultFolder.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem mi = menu.findItem(R.id.action_include_subfolder);
		// Shows the include-subfolder item, whose selection is handled in onOptionsItemSelected.
		mi.setVisible(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		if (itemId == R.id.action_album) {
			((Mp3PlayerActivity)getActivity()).showHideAlbumArt();
			return true;
		} else if (itemId == R.id.action_search) {
			LayoutInflater li = LayoutInflater.from(getActivity());
			View promptsView = li.inflate(R.layout.prompts, null);
			TextView promptsText = (TextView)promptsView.findViewById(R.id.textView);
			promptsText.setText("Search Folders");
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setView(promptsView);
			final EditText userInput = (EditText) promptsView.findViewById(R.id.userInput);
			alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) {
					// The loop walks backwards, so removing index i does not shift entries still
					// to be checked. Matching is a case-insensitive substring test, so an empty
					// query keeps every entry.
					int size = folderList.size()-1;
					for (int i = size; i >= 0; i--) {
						if (folderList.get(i) != null) {
							if (folderList.get(i).getName() != null && userInput.getText() != null) {
								if (!folderList.get(i).getName().toLowerCase().contains(String.valueOf(userInput.getText()).toLowerCase())) {
									folderList.remove(i);
								}
							}
						}
					}
					listAdapter.notifyDataSetChanged();
					// After filtering, only show-all is offered; its handler rescans currentPath
					// and then restores the back and default-folder buttons through
					// checkIfIsRootDirectory.
					btnShowAllFolders.setVisibility(View.VISIBLE);
					btnBack.setVisibility(View.GONE);
					btnDefaultFolder.setVisibility(View.GONE);
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return true;
		} else if (itemId == R.id.sortTitle) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.sortArtist) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.sortAlbum) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.sortYear) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.sortDateAdded) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.sortDuration) {
			((Mp3PlayerActivity)getActivity()).sortSongs();
			return true;
		} else if (itemId == R.id.action_include_subfolder) {
			// Flips the setting and stores it at once. It only affects the next PlayMusicActivity
			// launch, so the current list is not rebuilt.
			includeSubfolder = !includeSubfolder;
			editor.putBoolean("com.mp3player.sensormusicplayer.musicplayer.include_subfolder", includeSubfolder);
			editor.commit();
			String text = includeSubfolder ? "Include Subfolder ON: all music will be loaded in this folder, including subfolders" : "Include Subfolder OFF: music from subfolders will NOT be loaded in this folder";
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		 super.onResume();
	}

	/**
	 * Rescans currentPath and attaches a new adapter; folderList is cleared first because
	 * listAllFolders appends into this same list instead of starting a new one.
	 */
	public void reset() {
		folderList.clear();
		folderList = listAllFolders(currentPath);
		listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
		folderListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
}
