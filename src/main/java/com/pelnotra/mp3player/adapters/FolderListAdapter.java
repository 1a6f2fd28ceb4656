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
import com.pelnotra.mp3player.models.Folder;

import java.util.ArrayList;

/**
 * Each row is either a folder, shown with the folder icon, or an entry showing album art in a
 * card while album art is shown, depending on isFolder().
 */
public class FolderListAdapter extends BaseAdapter{

	
	private Context mContext;
	private ArrayList<Folder> folderList;
	public ImageLoader imageLoader;
	private boolean showAlbumArt;
	
	public FolderListAdapter(Context context, boolean showAlbumArt, ArrayList<Folder> items){
		mContext = context;
		folderList = items;
		// The loader gets the application context, so it keeps no reference to the context passed
		// in.
		imageLoader = new ImageLoader(context.getApplicationContext());
		this.showAlbumArt = showAlbumArt;
	}
	
	@Override
	public int getCount() {
		return folderList.size();
	}
	
	@Override
	public Folder getItem(int position) {		
		return folderList.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		// Every row reports id 0, so callers identify rows by position.
		return 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			
			//Layout inflater is used to create a view object from an xml file
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//inflate the view using the layout file that is defined by list_item
			convertView = inflater.inflate(R.layout.list_item_folder, null);
		}
		ImageView albumArt = (ImageView) convertView.findViewById(R.id.image_album_art);	
		ImageView folderImage = (ImageView) convertView.findViewById(R.id.image_folder);
		TextView txtFolderName = (TextView) convertView.findViewById(R.id.txt_folder_name);	
		txtFolderName.setText(folderList.get(position).getName());
		CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
		// Every branch sets both visibilities because a recycled row may last have shown another
		// kind.
		if(folderList.get(position).isFolder()){
			albumArt.setImageResource(R.drawable.folder);
			cardView.setVisibility(View.GONE);
			folderImage.setVisibility(View.VISIBLE);
		}else if(showAlbumArt){
			imageLoader.DisplayImage(folderList.get(position).getAlbumImage(),albumArt);
			cardView.setVisibility(View.VISIBLE);
			folderImage.setVisibility(View.GONE);
		}else{
			cardView.setVisibility(View.GONE);
			folderImage.setVisibility(View.GONE);
		}

		
		
		return convertView;
	}
	

	/**
	 * A null list is ignored and the current one is kept. The new list is held by reference, not
	 * copied.
	 */
	public void setFolderList(ArrayList<Folder> newFolderList){
		if(newFolderList != null){
			folderList = newFolderList;
			notifyDataSetChanged();
		}
	}
	
	
}
