/*
 * Shows a list of NavDrawerItem in a RecyclerView, with one row per item. Each row is the
 * platform's one-line list layout, and it shows the item's title. The constructor keeps the
 * caller's list rather than a copy. Later changes to that list show once the adapter is notified.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.mp3player.models.NavDrawerItem;

import java.util.List;

/**
 * Backs the navigation drawer's list, one title per row.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

	private List<NavDrawerItem> data;
	private LayoutInflater inflater;

	public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.title.setText(data.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * Holds the title view of one row.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		public MyViewHolder(View itemView) {
			super(itemView);
			// android.R.id.text1 is the text view that simple_list_item_1 provides, and
			// onCreateViewHolder inflates that layout.
			title = (TextView) itemView.findViewById(android.R.id.text1);
		}
	}
}
