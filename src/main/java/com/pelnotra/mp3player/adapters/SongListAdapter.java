/*
 * Feeds the song list, each row showing the name, artist, duration and optional album art. One
 * position can be marked as selected, and that row gets a tinted background and a running
 * equalizer animation. selectedPosition starts at -1, which matches no row. Neither
 * setSelectedPosition nor changeBodyColor redraws anything, so the caller must refresh the list
 * before the change shows.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.lazylist.ImageLoader;
import com.pelnotra.mp3player.models.Song;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Song> songList;
	public ImageLoader imageLoader;
	private int selectedPosition;
	private boolean showAlbumArt;
	/**
	 * Body color string from which the selected row's tint is derived.
	 */
	private String bodyColor;

	
	public SongListAdapter(Context context, ArrayList<Song> items, boolean showAlbumArt, String bodyColor){
		mContext = context;
		songList = items;
		imageLoader = new ImageLoader(context.getApplicationContext());
		this.showAlbumArt = showAlbumArt;
		selectedPosition = -1;
		this.bodyColor = bodyColor;
	}
	
	@Override
	public int getCount() {
		return songList.size();
	}
	
	@Override
	public Song getItem(int position) {		
		return songList.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_song, null);
		}
		
		ImageView albumArt = (ImageView) convertView.findViewById(R.id.image_album_art);
		TextView fileName = (TextView) convertView.findViewById(R.id.txt_listitem_filename);	
		TextView duration = (TextView) convertView.findViewById(R.id.txt_listitem_duration);	
		TextView artist = (TextView) convertView.findViewById(R.id.txt_listitem_artist);
		CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
		ImageView equalizerImage = (ImageView) convertView.findViewById(R.id.image_equalizer_effect);
		
		// The equalizer background is reset and its animation started on every bind. The selection
		// check below decides whether it is visible.
		equalizerImage.setBackgroundResource(R.drawable.equalizer_effect);
		AnimationDrawable equalizerAnimation = (AnimationDrawable) equalizerImage.getBackground();
		equalizerAnimation.start();
		
		
		// Both branches set background and visibility, because a recycled row may have been the
		// selected one. With selectedPosition 3, only the row at position 3 gets
		// getBrightness(bodyColor, 0.85) and shows the equalizer.
		if(position==getSelectedPosition()){
			convertView.setBackgroundColor(Utilities.getBrightness(bodyColor,0.85));
			equalizerImage.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);	
			equalizerImage.setVisibility(View.GONE);
		}
		
		
		// Album art is shown or hidden both ways so recycled rows never keep the other state.
		if(showAlbumArt){
			imageLoader.DisplayImage(songList.get(position).getAlbumImage(),albumArt);
			albumArt.setVisibility(View.VISIBLE);
			cardView.setVisibility(View.VISIBLE);
		}else{
			albumArt.setVisibility(View.GONE);
			cardView.setVisibility(View.GONE);
		}	
		
		
		
		fileName.setText(songList.get(position).getSongName());
		artist.setText(songList.get(position).getArtist());
		duration.setText(songList.get(position).getSongDuration());
		return convertView;
	}
	
	public void changeBodyColor(String bodyColor){
		this.bodyColor = bodyColor;
	}
	
	public void setSongsList(ArrayList<Song> newSongList){
		if(newSongList != null){
			songList = newSongList;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Any value outside 0 to getCount()-1, such as the initial -1, leaves no row highlighted.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	
}
