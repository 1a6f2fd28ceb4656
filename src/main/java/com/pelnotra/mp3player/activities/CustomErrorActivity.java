/*
 * Shows an error report passed in the launching intent under ERROR_REPORT and lets the user send
 * it by email through a chooser.
 */
package com.pelnotra.mp3player.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.mp3player.R;

public class CustomErrorActivity extends AppCompatActivity {
	
	private RelativeLayout layout;
	private Button btnEmailReport;
	private TextView txtErrorReport;
	
	/**
	 * Extra key under which the launching intent must put the report text.
	 */
	public static final String ERROR_REPORT = "com.pelnotra.mediaplayer.error_report";
	private String errorMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_error);
		
		// Null when the extra is absent, in which case the TextView shows nothing and the email
		// body is empty.
		errorMessage = getIntent().getStringExtra(ERROR_REPORT);
		
		txtErrorReport = (TextView) findViewById(R.id.txtErrorReport);
		btnEmailReport = (Button) findViewById(R.id.btnEmailReport);
		layout = (RelativeLayout) findViewById(R.id.main_layout);
		
		txtErrorReport.setText(errorMessage);
		
		btnEmailReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject is
				// fixed and the body carries the report text.
				Intent emailIntent = new Intent(
						Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + "reports@app-feedback.example"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Music Player Bugs");
				emailIntent.putExtra(Intent.EXTRA_TEXT, errorMessage);
				
				startActivity(Intent.createChooser(emailIntent, "Music Player Bugs"));
			}
	    });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_custom_error, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The settings item is consumed without doing anything.
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
