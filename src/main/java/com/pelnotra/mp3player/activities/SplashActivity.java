/*
 * Launch screen that fades in the logo and title, paints the background from the saved body color,
 * and after about one second opens Mp3PlayerActivity. First, onCreate installs a process-wide
 * default handler for uncaught exceptions. Crashes on any thread without its own handler then go
 * to CustomErrorActivity.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SplashActivity extends AppCompatActivity {

	private ImageView imgAppSplash;
	private TextView txtAppTitle;
	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);

		// From the app's start on, an uncaught exception opens the crash screen with its stack trace.
		final Context appContext = getApplicationContext();
		// Replaces any default handler set before. Starting an activity from the application
		// context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK drops the existing task so the
		// crash screen stands alone. The process is then killed so the crashed state does not go
		// on running.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter stackTrace = new StringWriter();
				ex.printStackTrace(new PrintWriter(stackTrace));
				Intent intent = new Intent(appContext, CustomErrorActivity.class);
				intent.putExtra(CustomErrorActivity.ERROR_REPORT, stackTrace.toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				appContext.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		layout = (RelativeLayout)findViewById(R.id.layout);
		imgAppSplash = (ImageView)findViewById(R.id.app_splash);
		txtAppTitle = (TextView)findViewById(R.id.txtAppTitle);
		
		// One Animation instance drives both views, so they fade in together.
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		imgAppSplash.startAnimation(anim);
		txtAppTitle.startAnimation(anim);

		// Must follow the findViewById for layout, which setTheme uses.
		setTheme();
		
		// The one-second sleep runs off the UI thread so the fade-in can still draw. Any exception
		// from it is swallowed.
		new Thread(){
			
			@Override
			public void run(){
				try{
					super.run();
					sleep(1000);
				} catch(Exception e){
					
				} finally {
					
					// This sits in finally so the player still opens if the sleep is interrupted.
					// finish removes the splash from the back stack, so Back does not return here.
					// A splash destroyed to be made again (a rotation) leaves this to the new one.
					if (!isChangingConfigurations()) {
						Intent intent = new Intent(SplashActivity.this, Mp3PlayerActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * Same background rule as SingleFragmentActivity.setTheme: a gradient by default, or a plain
	 * body color when the preference is off. This screen has no toolbar to color.
	 */
	private void setTheme() {
		SharedPreferences sp = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body",getApplicationContext().getResources().getString(R.string.default_body_color));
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
	}

}
