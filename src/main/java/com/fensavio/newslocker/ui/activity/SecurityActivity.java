/*
 * Settings screen for the lock screen's security type and two related switches. "No password"
 * clears the lock, stores lock type 0 through PrefsManager and closes. The number and pattern rows
 * open ChooseLockPassword or ChooseLockPattern without closing this screen. The visible-pattern
 * and vibrate switches mirror two booleans in the default SharedPreferences, which are read on
 * every resume and written on every tap. InstallTracker.start2 runs with the same token in both
 * onCreate and onResume, and page stats are sent on resume and pause.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.mobvista.InstallTracker;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.keyguard.lock.ChooseLockPassword;
import com.fensavio.newslocker.keyguard.lock.ChooseLockPattern;
import com.fensavio.newslocker.keyguard.lock.LockInitializer;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.component.SettingsItemView;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

	private SettingsItemView noPasswordItem, numberPasswordItem, patternPasswordItem, orbitItem,vibrateItem;

	Bitmap bitmap;
	View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.setting_password_layout, null);
		rootView.setBackgroundColor(getResources().getColor(R.color.client_setting_bg));
		setContentView(rootView);
		initViews();
		InstallTracker.start2(this, "kkxw_tw_mb");
	}

	@Override
	protected void onResume() {
		InstallTracker.start2(this, "kkxw_tw_mb");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Both keys default to true when never written. Reading them here rather than in onCreate
		// also picks up changes made while another screen, such as a chooser activity, was on top.
		boolean isPatternVisible = preferences.getBoolean("is_pattern_visible", true);
		orbitItem.setChecked(isPatternVisible);
		
		boolean hasVibrate = preferences.getBoolean("lock_pin_feedback_key", true);
		vibrateItem.setChecked(hasVibrate);
		
		StatsReporter.sendServiceEvent(SecurityActivity.this, 1, "securitypage", "", "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(SecurityActivity.this, 1, "securitypageend", "", "");
		super.onPause();
	}

	private void initViews() {
		View titleView = findViewById(R.id.password_title_view);
		((ImageView) titleView.findViewById(R.id.lock_back_title_image)).setOnClickListener(SecurityActivity.this);
		TextView titleText = (TextView) titleView.findViewById(R.id.lock_back_tile_text);
		titleText.setText(R.string.setting_password);
		titleText.setOnClickListener(this);

		noPasswordItem = (SettingsItemView) this.findViewById(R.id.no_password);
		numberPasswordItem = (SettingsItemView) this.findViewById(R.id.number_password);
		patternPasswordItem = (SettingsItemView) this.findViewById(R.id.pattern_password);
		orbitItem = (SettingsItemView) this.findViewById(R.id.has_orbit);
		vibrateItem = (SettingsItemView) this.findViewById(R.id.is_vibrate);


		noPasswordItem.setOnClickListener(SecurityActivity.this);
		numberPasswordItem.setOnClickListener(SecurityActivity.this);
		patternPasswordItem.setOnClickListener(SecurityActivity.this);
		orbitItem.setOnClickListener(SecurityActivity.this);
		vibrateItem.setOnClickListener(SecurityActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_back_title_image:
			finish();
			break;
		case R.id.no_password:
			// The lock is cleared before the type is stored, then the screen closes.
			LockInitializer.clearLock();
			PrefsManager.getInstance().putInt("pref_key_lock_type", 0);
			finish();
			break;
		case R.id.number_password:
			// Not followed by finish, so returning from the chooser resumes this screen.
			startActivity(new Intent(SecurityActivity.this, ChooseLockPassword.class));
			break;
		case R.id.pattern_password:
			startActivity(new Intent(SecurityActivity.this, ChooseLockPattern.class));
			break;
		case R.id.has_orbit:
			// Flips the shown state first, then stores the new value; commit writes it
			// synchronously before the next tap can run.
			orbitItem.setChecked(orbitItem.isChecked() ? false : true);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SecurityActivity.this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("is_pattern_visible", orbitItem.isChecked());
			editor.commit();
			break;
		case R.id.is_vibrate:
			vibrateItem.setChecked(vibrateItem.isChecked() ? false : true);

			SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(SecurityActivity.this);
			SharedPreferences.Editor editor2 = preferences2.edit();
			// Saves the vibrate switch under the key onResume reads back.
			editor2.putBoolean("lock_pin_feedback_key", vibrateItem.isChecked());
			editor2.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

}
