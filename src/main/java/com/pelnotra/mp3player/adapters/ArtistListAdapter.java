/*
 * Feeds a list of Artist rows showing each artist's name and track count, recycling row views
 * through convertView. setArtistList replaces the list and triggers a redraw.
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
import com.pelnotra.mp3player.models.Artist;

import java.util.ArrayList;

public class ArtistListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Artist> artistList;
	Typeface tf;
	
	public ArtistListAdapter(Context context, ArrayList<Artist> items){
		mContext = context;
		artistList = items;
	}
	
	@Override
	public int getCount() {
		return artistList.size();
	}
	
	@Override
	public Artist getItem(int position) {		
		return artistList.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		// Every row reports id 0, so identify rows by position.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// A new row is inflated only when no recycled view is offered.
		if (convertView == null) {
		
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_artist, null);

		}
				
		TextView artistNameTextView = (TextView) convertView.findViewById(R.id.txt_artist_name);	
		TextView txtNumberOfSongs = (TextView) convertView.findViewById(R.id.txt_listitem_number_songs);	
		// Produces text such as "total tracks: 7" for an artist with 7 songs.
		txtNumberOfSongs.setText("total tracks: " + artistList.get(position).getNumberOfSongs());
		artistNameTextView.setText(artistList.get(position).getName());
		
		return convertView;
	}
	
	/**
	 * A null list is ignored, leaving the current rows shown. Otherwise notifyDataSetChanged makes
	 * the list view rebind its rows.
	 */
	public void setArtistList(ArrayList<Artist> newArtistList){
		if(newArtistList != null){
			artistList = newArtistList;
			notifyDataSetChanged();
		}
	}
	
	
}
