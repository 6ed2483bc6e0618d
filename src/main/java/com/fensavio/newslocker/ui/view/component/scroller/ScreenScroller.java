package com.fensavio.newslocker.ui.view.component.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.fensavio.newslocker.ui.view.component.fling.AnimatedScreenScroller;
import com.fensavio.newslocker.ui.view.component.fling.VelocityTracker;

/**
 * Horizontal pager of equal screens. Screen i starts at scroll position i * screenSize; the
 * scroller moves the host view's scrollX itself and reports every step to its
 * ScrollEventListener. The host calls computeScrollOffset from computeScroll (one step per frame)
 * and one of updateScroll, draw or finishDraw while drawing, which allows the next step.
 * A drag eases toward the finger (state 2); a release or scrollToScreen runs a timed scroll
 * (state 1) to a screen.
 */
public class ScreenScroller extends AnimatedScreenScroller {

	public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	private static final int DEFAULT_DURATION = 400;

	protected ScrollEventListener listener;
	protected ScreenDrawer screenDrawer;
	protected View hostView;
	protected ScrollerTouchHandler touchHandler;
	protected VelocityTracker velocityTracker;

	protected Interpolator interpolator = tempInterpolator;

	// 2 screens until setScreenCount says otherwise
	protected int screenCount = 2;
	protected int screenSize;
	protected int screenHeight;
	protected int currentScreen;
	protected int dstScreen;
	protected int lastScreenOffset;
	protected int minScroll;
	protected int maxScroll;
	protected int scrollRange;

	/** Circular scrollers are not held at the ends while dragging; they spring back on release. */
	protected boolean loopEnabled;
	protected int overScrollDistance;
	protected int scrollDuration = DEFAULT_DURATION;
	protected float friction;

	// Used by fling.LoopGalleryScroller: pivot (share of a screen where screen 0 sits), the inverse
	// scroll range, a stop at 0 instead of wrapping back, and the edge fade / shadow of a wrapped
	// neighbour (drawn through fadeTarget, or shadowPaint once a shadow is set).
	protected float pivot;
	protected float scrollRangeInverse;
	protected boolean clampAtStart;
	protected boolean edgeFadeEnabled;
	protected boolean edgeFadeSuspended;
	protected boolean skipFadeWhileScrolling;
	protected Paint fadeTarget;
	protected Drawable shadowDrawable;
	protected Paint shadowPaint;

	private int dragPosition;
	private int dragStartScreen;

	public ScreenScroller(Context context, ScrollEventListener listener) {
		this(context, listener, null);
	}

	public ScreenScroller(Context context, ScrollEventListener listener, VelocityTracker tracker) {
		super(context);
		this.listener = listener;
		if (listener instanceof ScreenDrawer) {
			screenDrawer = (ScreenDrawer) listener;
		}
		if (listener instanceof View) {
			hostView = (View) listener;
		}
		velocityTracker = tracker != null ? tracker : new VelocityTracker();
		updateBounds();
	}

	/** Lets the host view draw itself (onDraw) or only its children. */
	public static void setDrawEnabled(View view, boolean enabled) {
		view.setWillNotDraw(!enabled);
	}

	public static void setScrollable(View view, boolean enabled) {
		setDrawEnabled(view, enabled);
	}

	public void setTouchHandler(ScrollerTouchHandler handler) {
		touchHandler = handler;
	}

	/** Without smooth scrolling, a drag moves the screens straight to the finger. */
	public void setScrollEnabled(boolean enabled) {
		scrollable = enabled;
	}

	public void setCircular(boolean circular) {
		loopEnabled = circular;
	}

	public void setDuration(int duration) {
		scrollDuration = duration;
	}

	/** How far a bounded drag may go past the first or last screen. */
	public void setOverScrollDistance(int distance) {
		overScrollDistance = distance;
	}

	public void setOffset(int offset) {
		setOverScrollDistance(offset);
	}

	/** A fling coasts velocity * friction pixels before the nearest screen is chosen. */
	public void setFriction(float friction) {
		this.friction = friction;
	}

	/** Mode 0 settles on the screen nearest to where a release coasts; others page by one screen. */
	public void setScrollMode(int mode) {
		this.mode = mode;
	}

	/** A new width puts the scroller back on its current screen; a new height only is kept. */
	public void setSize(int width, int height) {
		screenHeight = height;
		if (width == screenSize) {
			return;
		}
		screenSize = width;
		updateBounds();
		state = 0;
		onPositionChanged(adjustPosition(currentScreen * screenSize));
	}

	public void setScreenCount(int count) {
		if (count == screenCount) {
			return;
		}
		screenCount = count;
		updateBounds();
		if (currentScreen >= screenCount && screenCount > 0) {
			setCurrentScreen(screenCount - 1);
		}
	}

	protected void updateBounds() {
		scrollRange = screenCount * screenSize;
		lastScreenOffset = Math.max(0, screenCount - 1) * screenSize;
		minScroll = 0;
		maxScroll = lastScreenOffset;
	}

	/** Jumps to the screen at once, without start or finish callbacks. */
	public void setCurrentScreen(int screen) {
		state = 0;
		dstScreen = clampScreenIndex(screen);
		onPositionChanged(adjustPosition(dstScreen * screenSize));
		setScreen(dstScreen);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public int getDstScreen() {
		return dstScreen;
	}

	public int getScreenWidth() {
		return screenSize;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getAnimationOffset() {
		return getInterpolatedProgress();
	}

	public boolean scrollToScreen(int screen, int duration, boolean animate) {
		if (!animate || duration <= 0) {
			setCurrentScreen(screen);
			return false;
		}
		return gotoScreen(screen, duration);
	}

	public boolean gotoScreen(int index, int duration) {
		return gotoScreen(index, duration, tempInterpolator);
	}

	/**
	 * Starts a timed scroll to the screen, even when already there, so every scroll start is
	 * matched by one onScrollFinish.
	 */
	public boolean gotoScreen(int index, int duration, Interpolator interp) {
		index = clampScreenIndex(index);
		dstScreen = index;
		interpolator = interp != null ? interp : tempInterpolator;
		if (state == 0 && listener != null) {
			listener.onScrollStart();
		}
		startScroll(currentPosition, adjustPosition(index * screenSize) - currentPosition, Math.max(1, duration));
		return true;
	}

	@Override
	protected void onProgress(float fraction) {
		float t = interpolator.getInterpolation(Math.min(fraction, 1.0f));
		onPositionChanged(start + Math.round(distance * t));
	}

	@Override
	protected void onPositionChanged(int pos) {
		int oldPosition = currentPosition;
		currentPosition = pos;
		if (hostView != null) {
			hostView.scrollTo(pos, 0);
		}
		setScreen(clampScreenIndex(computeScreenIndex(pos)));
		if (listener != null && oldPosition != pos) {
			listener.onScrollChanged(pos, oldPosition);
		}
		super.onPositionChanged(pos);
	}

	private void setScreen(int screen) {
		if (screen != currentScreen) {
			int oldScreen = currentScreen;
			currentScreen = screen;
			if (listener != null) {
				listener.onScreenChanged(screen, oldScreen);
			}
		}
	}

	@Override
	protected void notifyUpdate() {
		if (hostView != null) {
			hostView.invalidate();
		}
	}

	/** Screen nearest to a scroll position; it may lie outside 0..screenCount-1. */
	protected int computeScreenIndex(int position) {
		if (screenSize <= 0) {
			return currentScreen;
		}
		return Math.round(position / (float) screenSize);
	}

	protected int clampScreenIndex(int index) {
		return Math.max(0, Math.min(index, screenCount - 1));
	}

	protected int adjustPosition(int position) {
		return Math.max(minScroll, Math.min(position, maxScroll));
	}

	public boolean isScrollBounded() {
		return !loopEnabled;
	}

	/**
	 * Position a drag may reach: bounded scrollers stop overScrollDistance past the ends, others
	 * move half as far as the finger past the ends.
	 */
	protected int dampOverScroll(int position) {
		if (isScrollBounded()) {
			return Math.max(minScroll - overScrollDistance, Math.min(position, maxScroll + overScrollDistance));
		}
		if (position < minScroll) {
			return minScroll + (position - minScroll) / 2;
		} else if (position > maxScroll) {
			return maxScroll + (position - maxScroll) / 2;
		}
		return position;
	}

	/** Positive while the screen before currentScreen shows, negative for the one after. */
	public int getScrollDirection() {
		return Integer.signum(currentScreen * screenSize - currentPosition);
	}

	public int getFirstVisibleScreen() {
		int screen = getScrollDirection() > 0 ? currentScreen - 1 : currentScreen;
		return screen >= 0 && screen < screenCount ? screen : -1;
	}

	public int getSecondVisibleScreen() {
		int dir = getScrollDirection();
		if (dir == 0) {
			return -1;
		}
		int screen = dir < 0 ? currentScreen + 1 : currentScreen;
		return screen >= 0 && screen < screenCount ? screen : -1;
	}

	// ---- touch (driven by ScrollerTouchHandler)

	public boolean handleTouchEvent(MotionEvent ev, int action) {
		return onTouch(ev, action);
	}

	public boolean handleTouch(MotionEvent ev, int action) {
		return onTouch(ev, action);
	}

	@Override
	public boolean onTouch(MotionEvent ev, int action) {
		return touchHandler != null && touchHandler.onTouch(ev, action);
	}

	/** Stops a running scroll where it is and lets the finger move the screens. */
	void startDrag() {
		if (state == 0 && listener != null) {
			listener.onScrollStart();
		}
		velocity = 0;
		dragStartScreen = currentScreen;
		startSpringBack();
		dragPosition = currentPosition;
	}

	void dragBy(int delta) {
		dragPosition += delta;
		adjustFinal(dampOverScroll(dragPosition) - finalPosition);
	}

	/** Picks the screen for a release at the given horizontal velocity (px/s) and scrolls there. */
	void endDrag(float velocityX) {
		velocity = (int) velocityX;
		int position = finalPosition;
		int screen = computeScreenIndex(position - (int) (velocityX * friction));
		boolean fling = Math.abs(velocityX) > minVelocity && screenSize > 0;
		if (fling) {
			// a fling to the left pages forward, to the right backward
			screen = velocityX < 0 ? (int) Math.ceil(position / (float) screenSize)
					: (int) Math.floor(position / (float) screenSize);
			if (listener != null) {
				listener.onFlingStart();
			}
		}
		if (mode != 0) {
			screen = Math.max(dragStartScreen - 1, Math.min(screen, dragStartScreen + 1));
		}
		gotoScreen(screen, scrollDuration);
	}

	// ---- frames and drawing

	/** One animation step; reports onScrollFinish once a timed scroll has reached its screen. */
	public boolean computeScrollOffset() {
		boolean running = state == 1;
		boolean ret = advance();
		if (running && state == 0) {
			velocity = 0;
			setScreen(dstScreen);
			if (listener != null) {
				listener.onScrollFinish(currentScreen);
			}
		}
		return ret;
	}

	public void updateScroll() {
		resetUpdate();
	}

	public void finishDraw() {
		resetUpdate();
	}

	public boolean draw(Canvas canvas) {
		return onDraw(canvas);
	}

	/** Draws the visible screens; the canvas is the host's, already moved by its scrollX. */
	@Override
	public boolean onDraw(Canvas canvas) {
		int count = canvas.save();
		canvas.translate(hostView != null ? hostView.getScrollX() : 0, 0);
		boolean ret = drawScreens(canvas, currentPosition);
		canvas.restoreToCount(count);
		resetUpdate();
		return ret;
	}

	/** Draws the visible screens for the scroll position, screen i at i * screenSize - scroll. */
	public boolean drawScreens(Canvas canvas, int scroll) {
		if (screenDrawer == null) {
			return false;
		}
		drawScreen(canvas, getFirstVisibleScreen(), scroll);
		drawScreen(canvas, getSecondVisibleScreen(), scroll);
		return true;
	}

	private void drawScreen(Canvas canvas, int screen, int scroll) {
		if (screen < 0) {
			return;
		}
		int count = canvas.save();
		canvas.translate(screen * screenSize - scroll, 0);
		canvas.clipRect(0, 0, screenSize, screenHeight);
		drawScreenBackground(canvas, screen);
		screenDrawer.drawScreen(canvas, screen);
		canvas.restoreToCount(count);
	}

	public void setPivot(float pivot) {
		this.pivot = pivot;
	}

	public void setShadowDrawable(Drawable shadow) {
		shadowDrawable = shadow;
	}

	/** Space kept around each screen (fling.GalleryDrawer); this scroller keeps none. */
	public int getPadding() {
		return 0;
	}

	/** The axis screens lie along (fling.GalleryDrawer): 0, horizontal, the only one here. */
	public int getOrientation() {
		return 0;
	}

	public void drawScreenBackground(Canvas canvas, int screen) {
		// Empty, for override only.
	}

	VelocityTracker getVelocityTracker() {
		return velocityTracker;
	}

	int getMaxVelocity() {
		return maxVelocity;
	}
}
