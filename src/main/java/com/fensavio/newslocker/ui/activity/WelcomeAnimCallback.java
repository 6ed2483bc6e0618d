/*
 * Two hooks, implemented in WellcomeActivity and handed to WelcomeFirstView through
 * setAnimationCallback.
 */
package com.fensavio.newslocker.ui.activity;

public interface WelcomeAnimCallback {
	public void onAnimationEnd();
	public void onEnterAnimStart();
}
