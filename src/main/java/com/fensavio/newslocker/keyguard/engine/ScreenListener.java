package com.fensavio.newslocker.keyguard.engine;

import android.view.MotionEvent;

/**
 * Requests NewMainView passes on from the lock window: touches no child took, Back (show the lock
 * again) and a long volume press (dismiss).
 */
public interface ScreenListener
{
	public boolean onTouchEvent(MotionEvent event);

	public void onShowRequest();

	public void onDismissRequest();
}
