package com.fensavio.newslocker.ui.view.component;

/**
 * Callback receiving two integers, l and t, on scroll changes.
 */
public interface ScrollChangeListener {
	public void onScrollChanged(int l, int t);
}
