/*
 * ScreenScroller variant whose screens wrap around. Positions past either end shift by the full
 * scroll range, and target screens take the shorter direction around the loop. Near the seam, the
 * screens are drawn a second time one range away, faded by shadow alpha or drawable alpha. With
 * fewer than two screens it uses the parent's clamping, bounds and visible-screen rules instead.
 */
package com.fensavio.newslocker.ui.view.component.fling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import com.fensavio.newslocker.ui.view.component.scroller.ScreenScroller;
import com.fensavio.newslocker.ui.view.component.scroller.ScrollEventListener;

class LoopGalleryScroller extends ScreenScroller {
	boolean drawShadow = true;
	public LoopGalleryScroller(Context context, ScrollEventListener scroller, VelocityTracker velocityTracker) {
		super(context, scroller, velocityTracker);
		loopEnabled = true;
	}
	
	public LoopGalleryScroller(Context context, ScrollEventListener scroller) {
		super(context, scroller, null);
		loopEnabled = true;
	}

	/**
	 * Wraps by one length only. With len 5: -1 becomes 4 and 5 becomes 0, but -6 becomes -1.
	 */
	static final int wrapIndex(int index, int len) {
		if (index < 0) {
			return index + len;
		} else if (index >= len) {
			return index - len;
		}
		return index;
	}

	// the argument is ignored; the pivot is always centred
	@Override
	public void setPivot(float pivot) {
		if (scrollRange > 0 && this.pivot != 0.5f) {
			settle();
			this.pivot = 0.5f;
			// Centering puts minScroll half a screen before 0. For example, screenSize 1000 and
			// scrollRange 5000 give minScroll -500 and maxScroll 4500.
			minScroll = -screenSize / 2;
			maxScroll = minScroll + scrollRange;
			scrollRangeInverse = maxScroll > minScroll ? 1f / (maxScroll - minScroll) : 0f;

			// Re-applies the destination screen's position under the new bounds.
			onPositionChanged((int) (getDstScreen() * screenSize));
		}
	}

	@Override
  protected void onPositionChanged(int pos) {
		int newPos = wrapOffset(pos);

		// During easing, the target shifts by the same wrap amount, so the easing continues toward
		// the equivalent spot instead of running back across the loop.
		if (state == 2) {
			finalPosition += newPos - pos;
		}
		super.onPositionChanged(newPos);
	}

	@Override
	protected int computeScreenIndex(int index) {
		int ret = super.computeScreenIndex(index);
		if (ret >= 0 && ret < screenCount) {
			return ret;
		}
		return 0;
	}

	@Override
	protected int clampScreenIndex(int index) {
		if (screenCount < 2) {
			return super.clampScreenIndex(index);
		}
		return index;
	}

	int wrapOffset(int offset) {
		// Here offsets at or below 0 stop the scroller and pin to 0; only the far end wraps.
		if (clampAtStart) {
			if (offset <= 0) {
				state = 0;
				return 0;
			} else if (offset >= maxScroll) {
				return offset - scrollRange;
			}
		} else {
			// With minScroll -500 and range 5000: -600 becomes 4400, and 4600 becomes -400.
			if (offset <= minScroll) {
				return offset + scrollRange;
			} else if (offset >= maxScroll) {
				return offset - scrollRange;
			}
		}
		return offset;
	}

	@Override
	public boolean gotoScreen(int index, int duration) {
		return gotoScreen(index, duration, DECELERATE_INTERPOLATOR);
	}

	@Override
  protected int adjustPosition(int position) {
		return position;
	}

	@Override
	public boolean gotoScreen(int index, int duration, Interpolator interp) {
		// take the shorter way around the loop
		if (index > currentScreen && (index - currentScreen) * 2 > screenCount) {
			index -= screenCount;
		} else if (index < currentScreen && (currentScreen - index) * 2 > screenCount) {
			index += screenCount;
		}
		return super.gotoScreen(index, duration, interp);
	}

	@Override
	public int getDstScreen() {
		// dstScreen may lie outside the range after a wrap-around gotoScreen, so it is folded
		// back.
		return wrapIndex(dstScreen, screenCount);
	}

	@Override
	public boolean isScrollBounded() {
		if (screenCount < 2) {
			return super.isScrollBounded();
		}

		return false;
	}

	@Override
	public boolean drawScreens(Canvas canvas, int currentTime) {
		boolean ret = true;

		// A second pass draws the screens across the seam when the view is past either end.
		if (super.drawScreens(canvas, currentTime)) {
			if (edgeFadeEnabled && drawShadow && !edgeFadeSuspended && fadeTarget != null && screenCount >= 2
					&& (state != 1 || !skipFadeWhileScrolling)) {
				int alpha;
				// The copy's alpha grows with the distance past the end. 250 px past on a 1000 px
				// screen gives 255 * 250 / 1000 = 63, and the screens are redrawn one scroll range
				// back.
				if (currentTime > lastScreenOffset) {
					alpha = 255 * (currentTime - lastScreenOffset) / screenSize;
					currentTime -= scrollRange;
				} else if (currentTime < 0) {
					alpha = -255 * currentTime / screenSize;
					currentTime += scrollRange;
				} else {
					alpha = 0;
				}

				if (alpha != 0) {
					if (shadowDrawable != null && shadowPaint != null) {
						// The alpha is reset to 255 after the extra pass so later ordinary draws
						// are opaque.
						shadowPaint.setAlpha(alpha);
						super.drawScreens(canvas, currentTime);
						shadowPaint.setAlpha(255);
					} else {
						fadeTarget.setAlpha(alpha);
						super.drawScreens(canvas, currentTime);
						fadeTarget.setAlpha(255);
					}
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	protected int dampOverScroll(int distance) {
		// Overscroll past either end is halved before the parent damps it. With lastScreenOffset
		// 4000, a distance of 4200 becomes 4100.
		if (distance > lastScreenOffset) {
			distance = (lastScreenOffset + distance) / 2;
		} else if (distance < 0) {
			distance /= 2;
		}
		return super.dampOverScroll(distance);
	}

	
	@Override
	public void setShadowDrawable(Drawable shadow) {
		super.setShadowDrawable(shadow);
		if (shadowDrawable != null) {
			// A Paint is kept only while a shadow drawable exists; drawScreens checks both before
			// using it.
			shadowPaint = new Paint();
			drawShadow = true;
		} else {
			shadowPaint = null;
			drawShadow = false;
		}
	}

	@Override
	public int getFirstVisibleScreen() {
		int position = currentScreen;
		// When scrolling in the positive direction, the previous screen is the first visible one.
		// With 5 screens and current 0, this gives 4.
		if (getScrollDirection() > 0) {
			--position;
		}

		int ret = wrapIndex(position, screenCount);
		// With fewer than two screens there is no wrapping, so a wrapped index becomes -1.
		if (screenCount < 2 && ret != position) {
			ret = -1;
		}
		return ret;
	}

	@Override
	public int getSecondVisibleScreen() {
		int position = currentScreen;
		int dir = getScrollDirection();
		// With no scroll direction, only one screen is visible.
		if (dir == 0) {
			return -1;
		} else if (dir < 0) {
			++position;
		}

		int ret = wrapIndex(position, screenCount);
		if (screenCount < 2 && ret != position) {
			ret = -1;
		}
		return ret;
	}
}
