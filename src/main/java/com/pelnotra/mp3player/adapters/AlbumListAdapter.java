/*
 * Feeds a list of Album rows, each with the album name and its track count. When showAlbumArt is
 * set at construction, a row also shows album art loaded through ImageLoader. Rows are recycled
 * through convertView, and setAlbumsList swaps in a new list and refreshes the view.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.lazylist.ImageLoader;
import com.pelnotra.mp3player.models.Album;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter{
	
	private boolean showAlbumArt;
	private Context mContext;
	private ArrayList<Album> albumList;
	/**
	 * Built on the application context rather than on the context passed in.
	 */
	public ImageLoader imageLoader;
	
	public AlbumListAdapter(Context context, ArrayList<Album> items, boolean showAlbumArt){
		mContext = context;
		albumList = items;
		imageLoader = new ImageLoader(context.getApplicationContext());
		this.showAlbumArt = showAlbumArt;
	}
	
	@Override
	public int getCount() {
		return albumList.size();
	}
	
	@Override
	public Album getItem(int position) {		
		return albumList.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		// Every row reports id 0, so callers needing an identity must use the position or getItem.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates only when there is no row to reuse. With a null root, the XML root's layout
		// parameters are not applied.
		if (convertView == null) {
			
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_album, null);
		}
		
		TextView albumName = (TextView) convertView.findViewById(R.id.txt_album_name);	
		ImageView albumArt = (ImageView) convertView.findViewById(R.id.image_album_art);
		TextView numberOfSongs = (TextView) convertView.findViewById(R.id.txt_listitem_number_songs);	
		albumName.setText(albumList.get(position).getAlbumName());
		// For an album with 12 songs this reads "total tracks: 12".
		numberOfSongs.setText("total tracks: " + albumList.get(position).getNumberOfSongs());
		CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
		
		
		// Both branches set visibility because a recycled row may last have shown the other state.
		if(showAlbumArt){
			imageLoader.DisplayImage(albumList.get(position).getAlbumImage(),albumArt);
			albumArt.setVisibility(View.VISIBLE);
			cardView.setVisibility(View.VISIBLE);
		}else{
			albumArt.setVisibility(View.GONE);
			cardView.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void setAlbumsList(ArrayList<Album> newAlbumsList){
		if(newAlbumsList != null){
			albumList = newAlbumsList;
			notifyDataSetChanged();
		}
	}
	
	
	
	
	
}
