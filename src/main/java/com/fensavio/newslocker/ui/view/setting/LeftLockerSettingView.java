/*
 * Builds the lock-screen settings panel and keeps its switches in step with stored preferences.
 * onResume reads the locker, sound and vibration booleans from PrefsManager and the device-active
 * state from AppConfig. Each toggle click flips its switch and writes the new checked value back
 * under the same key. Other entries launch screens: wallpaper through SubActivity, the system
 * password settings, or one of three lock screens chosen by the stored lock type. The title row
 * reports a stats event and sends code 27 up to a ChildEventListener parent.
 */
package com.fensavio.newslocker.ui.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.keyguard.lock.ConfirmLockPassword;
import com.fensavio.newslocker.keyguard.lock.ConfirmLockPattern;
import com.fensavio.newslocker.ui.activity.SecurityActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.SettingsItemView;
import com.fensavio.newslocker.stats.StatsReporter;

public class LeftLockerSettingView extends RelativeLayout implements View.OnClickListener, ChildEventListener{
	
	SettingsItemView mLockerSelectCheck;

	SettingsItemView mActiveDevice;
	SettingsItemView mSoundSelectCheck;
	SettingsItemView mVibrateSelectCheck;
	SettingsItemView mPasswordSet;
	private SettingsItemView mCloseSystemLock;
	SettingsItemView mWallpaperSelectCheck;

	public LeftLockerSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LeftLockerSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftLockerSettingView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.left_lock_setting_layout, this);
		View title = findViewById(R.id.locker_setting_title_view);
		TextView titleTextView = (TextView) title.findViewById(R.id.left_title_text);
		titleTextView.setText(R.string.news_locker_setting);
		title.setOnClickListener(this);
		
		mLockerSelectCheck = (SettingsItemView) findViewById(R.id.locker_switch_item);
		mWallpaperSelectCheck = (SettingsItemView) findViewById(R.id.wallpaper_item);
		mSoundSelectCheck = (SettingsItemView) findViewById(R.id.sound_item);
		mVibrateSelectCheck = (SettingsItemView) findViewById(R.id.vibration_item);
		mPasswordSet = (SettingsItemView) findViewById(R.id.password_item);
		mCloseSystemLock = (SettingsItemView) findViewById(R.id.close_system_lock);
		mActiveDevice = (SettingsItemView) findViewById(R.id.device_active_switch);
		
		mLockerSelectCheck.setOnClickListener(this);
		mWallpaperSelectCheck.setOnClickListener(this);
		mSoundSelectCheck.setOnClickListener(this);
		mVibrateSelectCheck.setOnClickListener(this);
		mPasswordSet.setOnClickListener(this);
		mCloseSystemLock.setOnClickListener(this);
		mActiveDevice.setOnClickListener(this);
		
	}

	/**
	 * Call this after construction and whenever the panel becomes visible again, because other
	 * screens may have changed these values; the keys here must match those written in onClick.
	 */
	public void onResume(){
		mLockerSelectCheck.setChecked(PrefsManager.getInstance().getBoolean("isUseLocker"));
		mSoundSelectCheck.setChecked(PrefsManager.getInstance().getBoolean("isUseLockerSound"));
		mVibrateSelectCheck.setChecked(PrefsManager.getInstance().getBoolean("isUseLockerVibrat"));
		mActiveDevice.setChecked(AppConfig.isDeviceActive(getContext()));
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.locker_setting_title_view:
			
			StatsReporter.reportNewsEvent(getContext(), 1, "setting", "back", "lockpage", "", "");
			OnChildEventCallback(this, 27, 0, 0,null);
			break;
		case R.id.locker_switch_item:
			// The switch is flipped first and then persisted, so the preference always receives
			// the switch's new state.
			mLockerSelectCheck.setChecked(!mLockerSelectCheck.isChecked());
			PrefsManager.getInstance().putBoolean("isUseLocker", mLockerSelectCheck.isChecked());
			// Turning the locker on starts the keyguard service before messaging the lock-screen
			// controller; turning it off only sends the controller a different message.
			if(mLockerSelectCheck.isChecked()){
				DeviceUtils.startKeyguardService();
				LockScreenController.getInstance().handleMessage(0, 1, null);
			}else{
				LockScreenController.getInstance().handleMessage(1, 0, null);
			}
			break;
		case R.id.wallpaper_item:
			Bundle bundle = new Bundle();
			// The bundle carries key_entrance = 2 and is handed to SubActivity.start together with
			// code 33; SubActivity resolves their meaning.
			bundle.putInt("key_entrance", 2);
			SubActivity.start(getContext(), 33, bundle);
			break;
		case R.id.close_system_lock:
			// Starts whatever intent DeviceUtils builds for the system password settings, using
			// this view's context.
			Intent intent = DeviceUtils.getPasswordSettingsIntent(getContext());
			getContext().startActivity(intent);
			break;
		case R.id.password_item:
			// Routes on the stored lock type: -1 and 0 open SecurityActivity, 1 opens
			// ConfirmLockPassword, 2 opens ConfirmLockPattern, and any other value opens nothing.
			switch (PrefsManager.getInstance().getInt("pref_key_lock_type")) {
			case -1:
			case 0:
				getContext().startActivity(new Intent(getContext(), SecurityActivity.class));
				break;
			case 1:
				getContext().startActivity(new Intent(getContext(), ConfirmLockPassword.class));
				break;
			case 2:
				getContext().startActivity(new Intent(getContext(), ConfirmLockPattern.class));
				break;
			default:
				break;
			}
			break;
		case R.id.sound_item:
			mSoundSelectCheck.setChecked(!mSoundSelectCheck.isChecked());
			PrefsManager.getInstance().putBoolean("isUseLockerSound", mSoundSelectCheck.isChecked());
			break;
		case R.id.vibration_item:
			mVibrateSelectCheck.setChecked(!mVibrateSelectCheck.isChecked());
			PrefsManager.getInstance().putBoolean("isUseLockerVibrat", mVibrateSelectCheck.isChecked());
			break;
		case R.id.device_active_switch:
			// The branch is chosen from AppConfig's current state, not from the switch. When
			// active, it deactivates and unchecks the switch at once; otherwise it calls
			// activateDevice, and onResume later sets the switch from AppConfig.
			if(AppConfig.isDeviceActive(getContext())){
				AppConfig.deactivateDevice(getContext());
				mActiveDevice.setChecked(false);
			}else{
				AppConfig.activateDevice(getContext());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean OnChildEventCallback(Object obj, int code, int arg1, int arg2, Object arg3) {
		// Only a ChildEventListener parent hears the event, with this view as sender; the method
		// returns false regardless.
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, code, arg1, arg2, arg3);
		}
		return false;
	}
}
