/*
 * Base activity for screens that host one fragment under a themed toolbar. onCreate inflates the
 * shared layout and installs the toolbar as the action bar with an up arrow. It then applies
 * colors read from the app's private preferences, and adds the subclass's fragment only when the
 * container is empty. setTheme and the two change methods use the toolbar, window and root layout
 * captured in onCreate, so they can run only after it.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public abstract class SingleFragmentActivity extends AppCompatActivity {

	private Toolbar mToolbar;
	private ShareActionProvider provider;
	private RelativeLayout layout;
	private Window window;
	private FragmentDrawer drawerFragment;
	
	
	
	/**
	 * Called only when the container holds no fragment. After a recreation the FragmentManager
	 * restores the old fragment, so this is not called again.
	 */
	protected abstract Fragment createFragment();

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_single_fragment);

		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		window = this.getWindow();
		// setSupportActionBar must come before the getSupportActionBar calls below, which would
		// otherwise return null here.
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		layout = (RelativeLayout) findViewById(R.id.main_layout);
		// Runs after mToolbar and layout are assigned, because setTheme dereferences both.
		setTheme();
	
		
		
		//Get a reference to FragmentManager which is responsible for managing fragments in the activity
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		if (fragment == null) {
			fragment = createFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
	}
	

	/**
	 * Works only once onCreate has installed the action bar.
	 */
	protected void changeToolbarTitle(String title){
		this.getSupportActionBar().setTitle(title);
	}




	/**
	 * Missing keys fall back to the string resources. A stored value that Color.parseColor cannot
	 * read throws IllegalArgumentException.
	 */
	public void setTheme() {
		SharedPreferences sp = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu", getResources().getString(R.string.default_top_menu));
		
		// Status bar coloring exists only from Lollipop (API 21), so older devices keep their
		// default status bar.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.5));
		} 	
		
		mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));
		String bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
		
		// The gradient is on when the key is absent. Its four stops run top to bottom: body color,
		// getBrightness at 1.4, getBrightness at 1.1, then body color again.
		if(sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true)){
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				Color.parseColor(bodyColor), 
				Utilities.getBrightness(bodyColor, 1.4),
				Utilities.getBrightness(bodyColor, 1.1),
				Color.parseColor(bodyColor)
			});	
				
			// setBackground arrived in Jelly Bean (API 16), so older devices use
			// setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
				layout.setBackgroundDrawable(gradient);		
			}else{
				layout.setBackground(gradient);
			}	
		}else{
			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}
		
	}

	/**
	 * Sets a plain body color on the root layout even when the gradient preference is on. The
	 * toolbar and status bar are left as they are.
	 */
	protected void changeBackgroundColor(){
		SharedPreferences sp = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu", getResources().getString(R.string.default_top_menu));
		String bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",getApplicationContext().getResources().getString(R.string.default_body_color));
		
		layout.setBackgroundColor(Color.parseColor(bodyColor));
	}
	


	/**
	 * Paints the background as setTheme does. The toolbar takes the body color instead of the top
	 * menu color. On API 21+, both system bars take getBrightness(bodyColor, 0.6) through the
	 * window captured in onCreate.
	 */
	protected void changeBackgroundFullScreen(){
		SharedPreferences sp = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",getApplicationContext().getResources().getString(R.string.default_body_color));
		String topMenuColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_top_menu",getApplicationContext().getResources().getString(R.string.default_top_menu));
		
		if(sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true)){
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				Color.parseColor(bodyColor), 
				Utilities.getBrightness(bodyColor, 1.4),
				Utilities.getBrightness(bodyColor, 1.1),
				Color.parseColor(bodyColor)
			});	
			
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
				layout.setBackgroundDrawable(gradient);		
			}else{
				layout.setBackground(gradient);
			}	
		}else{
			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}
		mToolbar.setBackgroundColor(Color.parseColor(bodyColor));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			window.setStatusBarColor(Utilities.getBrightness(bodyColor, 0.6));
			window.setNavigationBarColor(Utilities.getBrightness(bodyColor, 0.6));
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up arrow finishes this activity instead of navigating to a declared parent, and
	    // returning true marks the event handled.
	    if(item.getItemId() == android.R.id.home){
	        this.finish();
	        return true;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	
}
