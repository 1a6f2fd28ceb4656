/*
 * Holds the navigation drawer list. It builds the entries from a string array, dropping the
 * rate-app entry unless the stored like flag and usage count allow it, and reports each tap to a
 * FragmentDrawerListener by title before closing the drawer. onCreate reads the preferences and
 * titles, and onCreateView builds the list and its touch handling. setUp must be called next with
 * the drawer layout and toolbar, because a tap closes the drawer through fields that only setUp
 * assigns.
 */
package com.pelnotra.mp3player.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.NavigationDrawerAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentDrawer extends Fragment {
	/**
	 * Static, so one array is shared by every instance and replaced on each onCreate.
	 */
	private static String[] titles;
	private RecyclerView recyclerView;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private NavigationDrawerAdapter adapter;
	private View containerView;
	private static String TAG = FragmentDrawer.class.getSimpleName();
    private RelativeLayout layout;
    private String rateApp, bodyColor;
    private FragmentDrawerListener drawerListener;
    private boolean likeApp;
    private int usageCount;
	/**
	 * The filtered drawer items; tap positions index this list rather than titles, so a hidden
	 * entry does not shift the reported title.
	 */
	private List<NavDrawerItem> data;

	public FragmentDrawer() {}

	public void setDrawerListener(FragmentDrawerListener listener) {
		this.drawerListener = listener;
	}

	public static interface ClickListener {
		public void onClick(View view, int position);

		public void onLongClick(View view, int position);
	}

	/**
	 * Turns raw touches on the RecyclerView into tap and long-press callbacks that carry the
	 * touched child's layout position.
	 */
	static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private GestureDetector gestureDetector;
		private ClickListener clickListener;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
				@Override
				public void onLongPress(MotionEvent e) {
					// The detector itself delivers a long press, using the child under the press
					// point; a press between items does nothing.
					View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && clickListener != null) {
						clickListener.onLongClick(child, recyclerView.getChildLayoutPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
				clickListener.onClick(child, rv.getChildLayoutPosition(child));
			}
			// Never intercepts, so the RecyclerView still scrolls and the item views still receive
			// their own touches.
			return false;
		}

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new ArrayList<NavDrawerItem>();
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// With these defaults, a fresh install counts as liking the app with zero uses, so the
		// rate entry stays hidden until the count reaches 3.
		likeApp = sharedpreferences.getBoolean("com.mp3player.sensormusicplayer.musicplayer.like_app", true);
        usageCount = sharedpreferences.getInt("com.mp3player.sensormusicplayer.musicplayer.count_usage", 0);
        bodyColor = sharedpreferences.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
        rateApp = getResources().getString(R.string.nav_item_rate_app);
		titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootLayout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		layout = (RelativeLayout) rootLayout.findViewById(R.id.nav_header_container);
		// Starts with a flat body colour; setTheme can later replace it with a gradient.
		layout.setBackgroundColor(Color.parseColor(bodyColor));

		recyclerView = (RecyclerView) rootLayout.findViewById(R.id.drawerList);
		adapter = new NavigationDrawerAdapter(getActivity(), getData());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
				recyclerView, new ClickListener() {
					@Override
					public void onClick(View view, final int position) {
						// The drawer item's title is passed rather than its position, so receivers
						// do not depend on the order of the string array.
						drawerListener.onDrawerItemSelected(view, data.get(position).getTitle());
						mDrawerLayout.closeDrawer(containerView);
					}
					@Override
					public void onLongClick(View view, int position) {}
				}));

		return rootLayout;
	}
	
	/**
	 * Builds a three-stop top-to-bottom gradient of the colour, then the colour brightened by
	 * factors 1.5 and 1.2. layout is assigned in onCreateView, so this can only be called after
	 * the view exists.
	 */
	public void setTheme(String color){
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {Color.parseColor(color), Utilities.getBrightness(color, 1.5), Utilities.getBrightness(color, 1.2)});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackgroundDrawable(gd);
		} else {
			layout.setBackground(gd);
		}
	}

    /**
     * Appends to the data field and returns that same list. With likeApp true and usageCount 2,
     * the title equal to nav_item_rate_app (ignoring case) is skipped and all others are kept;
     * with usageCount 3, every title is kept.
     */
    public List<NavDrawerItem> getData() {
		for (int i = 0; i < titles.length; i++) {
		    // the rate-app entry is only listed once the user likes the app and has used it a few times
		    if (!(likeApp & (usageCount >= 3) || !titles[i].equalsIgnoreCase(rateApp))) {
	            continue;
		    }
			NavDrawerItem navItem = new NavDrawerItem();
			navItem.setTitle(titles[i]);
			data.add(navItem);
		}
		return data;
	}

	/**
	 * fragmentId must name the activity view that holds this fragment; it becomes the view that
	 * closeDrawer targets after a tap.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
		containerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Invalidating the options menu makes the activity rebuild it, so the menu can
				// change with the drawer's open or closed state.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// slideOffset runs from 0 when closed to 1 when open, so the toolbar fades from
				// alpha 1 to 0.5; for example, half open gives 0.75.
				toolbar.setAlpha(1 - slideOffset / 2);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// syncState is posted rather than called directly, so it runs later on the UI thread
		// against the drawer's state at that moment.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

	}

	public static interface FragmentDrawerListener {
		public void onDrawerItemSelected(View view, String title);
	}
}
