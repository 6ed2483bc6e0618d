package com.fensavio.newslocker.ui.view.component.scroller;

/**
 * Host of a ScreenScroller: told when a scroll starts, moves, changes screen and settles.
 */
public interface ScrollEventListener {

	ScreenScroller getScreenScroller();

	void setScreenScroller(ScreenScroller scroller);

	/** A press caught a scroll that was still running. */
	void onFlingIntercepted();

	void onScrollStart();

	/** A release fast enough to page on to the next screen. */
	void onFlingStart();

	void onScrollChanged(int newScroll, int oldScroll);

	/**
	 * Called when the screen under the scroll changes; oldScreen is the one just left.
	 */
	void onScreenChanged(int newScreen, int oldScreen);

	/**
	 * Called once the scroll has settled, with the screen it rests on.
	 */
	void onScrollFinish(int currentScreen);
}
