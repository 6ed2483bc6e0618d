package com.fensavio.newslocker.ui.view.component.scroller;

import android.graphics.Canvas;

/**
 * Draws one screen of a ScreenScroller onto a canvas already moved to that screen's place.
 */
public interface ScreenDrawer {

	void drawScreen(Canvas canvas, int screen);

	/**
	 * ScreenScroller here calls only the two-argument form.
	 */
	void drawScreen(Canvas canvas, int screen, int alpha);
}
