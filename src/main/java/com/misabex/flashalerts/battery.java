package com.misabex.flashalerts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class battery extends AppCompatActivity {

	TextView percentLabel;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(battery.this);
		View v = inflator.inflate(R.layout.tittle, null);
		TextView title = v.findViewById(R.id.title);
		title.setText(R.string.battery_percent);
		getSupportActionBar().setCustomView(v);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();

		percentLabel = findViewById(R.id.textView2);
		SeekBar bar = findViewById(R.id.seekBar1);
		// The default of 20 is used both for the bar and for the label, so they match before the
		// first save. The bar stands one step below the stored percent (see below).
		bar.setProgress(preferences.getInt("bat", 20) - 1);
		percentLabel.setText(preferences.getInt("bat", 20) + "%");

		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// The stored value is progress plus 1, so a bar at 0 saves 1 and a bar at 19 saves 20.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// On the next open the bar is set to the stored value less one, so it opens where it
				// was left and the label shows the saved percent exactly.
				percentLabel.setText(Integer.toString(progress + 1) + "%");
				editor.putInt("bat", progress + 1);
				editor.commit();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back always opens Main explicitly, even when Main is not the activity underneath this
		// one.
		Intent intent = new Intent(getApplicationContext(), Main.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			Intent main = new Intent(getApplicationContext(), Main.class);
			startActivity(main);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

}
