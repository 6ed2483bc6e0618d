/*
 * Full-screen activity that keeps a static reference to its latest instance, swallows every key
 * event and back press, and is closed from outside through finishInBackground. The window mode is
 * chosen in applyFullscreen, which runs in onCreate and again once the activity is attached to a
 * window. a_2.a is called with the same tag on creation and on each resume.
 */
package com.fensavio.newslocker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mobvista.a_2;
import com.fensavio.newslocker.util.AppConfig;

public class DismissActivity extends Activity {
	/**
	 * Set in onCreate and cleared only by finishInBackground; a newer instance overwrites an older
	 * one.
	 */
	public static DismissActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_ALT_FOCUSABLE_IM marks this window as not needing to interact with an input method.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		instance = this;
		applyFullscreen();
		a_2.a(this, "mob_fnews");
	}

	@Override
	protected void onResume() {
		a_2.a(this, "mob_fnews");
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The mode is reapplied once the window is attached, so the decor view gets the same
		// visibility flags after attachment.
		applyFullscreen();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void applyFullscreen() {
		try {
			// There are three cases. The translucent setting on a non-custom ROM and the immersive
			// setting both hide the navigation bar with a stable immersive layout. Otherwise,
			// fullscreen is forced off. Any exception from these window calls is dropped, leaving
			// the window as it was.
			if (AppConfig.translucentStatus && !AppConfig.isCustomRom()) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(0);
			} else if (AppConfig.immersiveMode) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(0);
			} else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		} catch (RuntimeException e) {

		} catch (Exception e) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Returning false without calling super means no key reaches the views or the default
		// handling, so Back and other keys do nothing here.
		return false;
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Moves the task back, finishes without a transition and clears the reference. With a null
	 * instance this does nothing, and exceptions are only printed.
	 */
	public static void finishInBackground() {
		try {
			if (instance != null) {
				instance.moveTaskToBack(true);
				instance.finish();
				instance.overridePendingTransition(0, 0);
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
