/*
 * Hosts a RootView as the whole screen and forwards start, resume, pause and destroy to it, each
 * before the matching superclass call.
 */
package com.fensavio.newslocker.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fensavio.newslocker.ui.view.locker.RootView;

public class RootViewTestActivity extends Activity{
	RootView rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = new RootView(this);
		setContentView(rootView);
	}
	
	@Override
	protected void onStart() {
		// A new empty Bundle is passed, so the view never gets saved state here.
		rootView.onStart(new Bundle());
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		rootView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		rootView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		rootView.onDestroy();
		super.onDestroy();
	}
}
