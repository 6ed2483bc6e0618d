package com.fensavio.newslocker.ui.view.component.scroller;

import android.view.MotionEvent;

import com.fensavio.newslocker.ui.view.component.fling.VelocityTracker;

/**
 * Turns touch events into drags and flings of a ScreenScroller. The action is passed apart from
 * the event, so a host may feed a move as ACTION_DOWN to start the drag where it took the touch.
 * A press alone starts no drag unless it catches a running scroll.
 */
public class ScrollerTouchHandler {

	private final ScreenScroller scroller;
	private ScrollEventListener listener;
	private float lastX;
	private boolean dragging;

	public ScrollerTouchHandler(ScreenScroller scroller) {
		this.scroller = scroller;
	}

	public void setListener(ScrollEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as setListener.
	 */
	public void setEventListener(ScrollEventListener listener) {
		setListener(listener);
	}

	/**
	 * Only the masked action is read, so pointer-index bits are ignored. Always returns true, so
	 * the caller keeps getting the rest of the gesture.
	 */
	public boolean onTouch(MotionEvent ev, int action) {
		VelocityTracker tracker = scroller.getVelocityTracker();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				tracker.clear();
				tracker.addMovement(ev);
				lastX = ev.getX();
				dragging = false;
				if (!scroller.isFinished()) {
					if (listener != null) {
						listener.onFlingIntercepted();
					}
					scroller.startDrag();
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tracker.addMovement(ev);
				if (!dragging) {
					scroller.startDrag();
					dragging = true;
				}
				// A finger moving left gives a positive delta. For example, with lastX 100.0 and x
				// 97.6, delta is 2 and lastX becomes 98.0, so the 0.4 carries over.
				int delta = (int) (lastX - ev.getX());
				// only whole pixels are used; the rest carries over to the next move
				lastX -= delta;
				scroller.dragBy(delta);
				break;
			case MotionEvent.ACTION_UP:
				tracker.addMovement(ev);
				if (dragging) {
					// The velocity is in pixels per second, capped at the scroller's maximum.
					tracker.computeCurrentVelocity(1000, scroller.getMaxVelocity());
					scroller.endDrag(tracker.getXVelocity());
					dragging = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// A cancelled drag ends with no velocity, so it settles without a fling.
					scroller.endDrag(0);
					dragging = false;
				}
				break;
			default:
				break;
		}
		return true;
	}
}
