/*
 * Gives fragment-based screens the same window setup and stack bookkeeping as the plain base
 * activity: no title bar, a transparent status bar on API 21 and up, and registration in
 * UnlockManager.activityStack while the activity is alive.
 */
package com.fensavio.newslocker.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.manager.UnlockManager;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {

		// Requesting the feature before super.onCreate keeps it ahead of any content being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		if (AppConfig.translucentStatus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// 5.0+ 需要透明状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// Below API 21, translucency comes from the AppConfig flag. From 21, that flag is
			// cleared and the status bar is coloured transparent instead.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		UnlockManager.activityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removal matches the add in onCreate, so the shared stack only holds activities that
		// have not been destroyed.
		UnlockManager.activityStack.remove(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
