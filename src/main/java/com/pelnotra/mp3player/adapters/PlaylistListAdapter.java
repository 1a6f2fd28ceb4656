/*
 * Feeds a list of Playlist rows showing each playlist's name, recycling row views through
 * convertView. setPlaylistList replaces the list and triggers a redraw.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.models.Playlist;

import java.util.ArrayList;

public class PlaylistListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Playlist> playlistList;
	Typeface tf;
	
	public PlaylistListAdapter(Context context, ArrayList<Playlist> items){
		mContext = context;
		playlistList = items;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null, because the count reads its size directly.
		return playlistList.size();
	}
	
	@Override
	public Playlist getItem(int position) {		
		return playlistList.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		// Every row reports id 0, so identify rows by position.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_playlist, null);
		}
		TextView playlistNameTextView = (TextView) convertView.findViewById(R.id.txt_playlist_name);	
		playlistNameTextView.setText(playlistList.get(position).getName());
		
		return convertView;
	}
	
	/**
	 * Null is ignored and the current list stays. A non-null list is stored by reference, and
	 * notifyDataSetChanged makes the list rebind.
	 */
	public void setPlaylistList(ArrayList<Playlist> newPlaylistList){
		if(newPlaylistList != null){
			playlistList = newPlaylistList;
			notifyDataSetChanged();
		}
	}
	
	
	
	
}
