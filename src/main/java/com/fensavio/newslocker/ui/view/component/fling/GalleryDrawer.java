/*
 * Base for drawing the pages of a ScreenScroller. updateSize copies the scroller's size, padding
 * and orientation into fields. drawPage saves the canvas and lets the subclass's prepareDraw set
 * up the transform. It then clips to one page and draws the background and content at the
 * configured alpha before restoring. drawSliding is a static helper that draws one page shifted
 * along the scroll axis. release drops the scroller and drawer references.
 */
package com.fensavio.newslocker.ui.view.component.fling;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.fensavio.newslocker.ui.view.component.scroller.ScreenDrawer;
import com.fensavio.newslocker.ui.view.component.scroller.ScreenScroller;

abstract class GalleryDrawer {

	protected static PaintFlagsDrawFilter noFilter = null;
	/**
	 * Clears no paint flags and adds anti-aliasing.
	 */
	protected static PaintFlagsDrawFilter antiAliasFilter = new PaintFlagsDrawFilter(
			0, Paint.ANTI_ALIAS_FLAG);
	/**
	 * Adds bitmap filtering on top of anti-aliasing for smoother scaled pages.
	 */
	protected static PaintFlagsDrawFilter smoothFilter = new PaintFlagsDrawFilter(
			0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	protected ScreenDrawer screenDrawer;
	protected boolean looping;

	protected ScreenScroller scroller;
	protected int orientation;
	protected int width;
	protected int height;
	protected float centerX;
	protected float centerY;
	protected int padding;
	protected int pageCount;
	protected int currentIndex; // 当前页
	protected boolean drawBackground = false;
	protected boolean drawForeground;
	/**
	 * 255 draws through the plain drawScreen, 1 to 254 through the alpha overload, and 0 or less
	 * skips the content.
	 */
	protected int alpha;
	protected int maxLayer;
	protected boolean drawOverlayFirst;

	protected abstract boolean prepareDraw(final Canvas canvas,
			final int i, final int offset, boolean clip);

	protected boolean canDrawPage(Canvas canvas, int i, int offset) {
		return true;
	}

	protected final void clipLayer(Canvas canvas, int layer) {
		layer = Math.min(layer, maxLayer);
		switch (layer) {
		case 0:
			break;
		case 1:
			break;
		}
	}

	protected void drawPage(final Canvas canvas, final int index,
			final int offset, boolean clip) {

		// -1 means no page, so nothing is drawn.
		if (index != -1) {
			canvas.getDrawFilter();

			if (drawOverlayFirst) {
				clipLayer(canvas, 2);
			}
			

			// The saved count lets restoreToCount undo whatever prepareDraw changed, even when it
			// returns false.
			int count = canvas.save();
			// When prepareDraw returns false, the page is skipped but the canvas is still
			// restored.
			if (prepareDraw(canvas, index, offset, clip)) {
				canvas.clipRect(0, 0, width, height);

				if (drawBackground) {
					scroller.drawScreenBackground(canvas, index);
				}

				if (drawForeground) {
					canDrawPage(canvas, index, offset);
				}
				
				if (alpha == 255) {
					screenDrawer.drawScreen(canvas, index);
				} else if(alpha > 0) {
					screenDrawer.drawScreen(canvas, index, alpha);
				}
				
			}

			canvas.restoreToCount(count);
		}
	}

	static void drawSliding(ScreenDrawer screenDrawer, ScreenScroller scroller,
			Canvas canvas, int i, int offset, boolean clip) {

		if (i != -1) {
			int orientation = scroller.getOrientation();
			// The scroller's current position is the shift. For example, in orientation 0 with
			// position -300 and offset 480, the canvas moves right 180 px.
			int padding = scroller.getCurrentPosition();

			int screenWidth = scroller.getScreenWidth();
			int screenHeight = scroller.getScreenHeight();

			canvas.save();
			if (orientation == 0) {
				canvas.translate(padding + offset, 0);
			} else {
				canvas.translate(0, padding + offset);
			}
			canvas.clipRect(0, 0, screenWidth, screenHeight);

			// The background is drawn only when not clipping.
			if (!clip) {
				scroller.drawScreenBackground(canvas, i);
			}
			
			screenDrawer.drawScreen(canvas, i);
			canvas.restore();
		}
	}

	/**
	 * Must run after the scroller's size changes so drawPage clips to the current page rectangle.
	 */
	public void updateSize() {
		padding = scroller.getPadding();
		orientation = scroller.getOrientation();
		width = scroller.getScreenWidth();
		height = scroller.getScreenHeight();
		centerX = width * 0.5f;
		centerY = height * 0.5f;
	}

	protected boolean isLooping() {
		return looping;
	}

	public int getPageCount() {
		return pageCount;
	}

	protected void release() {
		scroller = null;
		screenDrawer = null;
	}

	protected void setCurrentIndex(int i, int j) {
		currentIndex = i;
	}

	public boolean isDrawBackground() {
		return drawBackground;
	}
}
