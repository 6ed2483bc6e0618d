/*
 * Builds the top-level settings menu and turns taps into navigation events. The locker, language
 * and bottom-setting entries send codes 28, 30 and 29 to a ChildEventListener parent and leave it
 * to act on them. Feedback opens SettingFeedbackActivity, and the Facebook entry opens the page in
 * the Facebook app or in a browser.
 */
package com.fensavio.newslocker.ui.view.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.SettingFeedbackActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.SettingsItemView;

public class LeftMainSettingView extends RelativeLayout implements View.OnClickListener, ChildEventListener{

	View mSettingMenu;
	View mLanguageMenu;
	View mFeedbackMenu;
	SettingsItemView mLockerSelectCheck;
	SettingsItemView mFacebookAboutus;

	public LeftMainSettingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LeftMainSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftMainSettingView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.left_main_setting_layout, this);
		mSettingMenu = findViewById(R.id.bottom_setting_item);
		mFeedbackMenu = findViewById(R.id.feedback_menu);
		mLockerSelectCheck = (SettingsItemView) findViewById(R.id.locker_item);
		mLanguageMenu = findViewById(R.id.language_item);
		mFacebookAboutus = (SettingsItemView) findViewById(R.id.facebook_item);
		mFacebookAboutus.setOnClickListener(this);
		
		mLockerSelectCheck.setOnClickListener(this);
		mFeedbackMenu.setOnClickListener(this);
		mSettingMenu.setOnClickListener(this);
		mLanguageMenu.setOnClickListener(this);
	}

	/**
	 * Writes straight into the existing layout params, so it must be called after init; the new
	 * height takes effect on the next layout pass.
	 */
	public void setBottomSettingHeight(int height){
		mSettingMenu.getLayoutParams().height = height;
	}
	
	/**
	 * Only the locker switch is refreshed here, from the same isUseLocker key that the locker
	 * panel writes.
	 */
	public void onResume(){
		mLockerSelectCheck.setChecked(PrefsManager.getInstance().getBoolean("isUseLocker"));
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.locker_item:
			OnChildEventCallback(this, 28, 0, 0,null);
			break;
		case R.id.language_item:
			OnChildEventCallback(this, 30, 0, 0,null);
			break;
		case R.id.bottom_setting_item:
			OnChildEventCallback(this, 29, 0, 0,null);
			break;
		case R.id.feedback_menu:
			getContext().startActivity(new Intent(getContext(),SettingFeedbackActivity.class));
			break;
		case R.id.facebook_item:
			StatsReporter.reportNewsEvent(getContext(), 0x1, "setting", "facebookpage", "", "", "");

            if (DeviceUtils.isPackageInstalled(getContext(), "com.facebook.katana")) {
                try {
                    getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/" + getContext().getString(R.string.facebook_url_id)));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    DeviceUtils.openWebPage(getContext().getString(R.string.facebook_url));
                }
            }  else {
                DeviceUtils.openWebPage(getContext().getString(R.string.facebook_url));
            }
			break;
		default:
			break;
		}

	}

	@Override
	public boolean OnChildEventCallback(Object obj, int code, int arg1, int arg2, Object arg3) {
		// Forwards to a ChildEventListener parent with this view as sender; any other parent drops
		// the event, and the method returns false.
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, code, arg1, arg2, arg3);
		}
		return false;
	}
}
