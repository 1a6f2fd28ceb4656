/*
 * Feeds a list of Genres rows showing only each genre's name, recycling row views through
 * convertView. setGenressList replaces the list and triggers a redraw.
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
import com.pelnotra.mp3player.models.Genres;

import java.util.ArrayList;

public class GenresListAdapter extends BaseAdapter{
	
	
	private Context mContext;
	private ArrayList<Genres> genresList;
	Typeface tf;
	
	public GenresListAdapter(Context context, ArrayList<Genres> items){
		mContext = context;
		genresList = items;
	}


	@Override
	public int getCount() {
		return genresList.size();
	}

	@Override
	public Genres getItem(int position) {
		return genresList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a row only when no recycled view is offered; a reused row just has its text
		// replaced.
		if (convertView == null) {
			
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_genres, null);
		}
		
		TextView genresNameTxt = (TextView) convertView.findViewById(R.id.txt_genres_name);	
		genresNameTxt.setText(genresList.get(position).getGenreName());
		
		return convertView;
	}
	
	/**
	 * Null is ignored and the current list stays. A new list is stored by reference, so the
	 * caller's later edits show up on the next redraw.
	 */
	public void setGenressList(ArrayList<Genres> newGenresList){
		if(newGenresList != null){
			genresList = newGenresList;
			notifyDataSetChanged();
		}
	}

}
