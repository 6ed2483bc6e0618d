/*
 * A ListView that lets a horizontally swiped recommend-pager header keep its gesture instead of
 * the list taking it as a scroll, and passes child events up to its parent. Touch handling applies
 * only when a gesture starts inside the header or one is already being passed on.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.NewsRecommendPager;

public class HeaderListView extends ListView implements ChildEventListener {

	public HeaderListView(Context context) {
		super(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set once a move inside the header is judged horizontal; stays set until ACTION_UP or the
	 * next ACTION_DOWN inside the header.
	 */
	boolean mHasInterrupt;
	float mDownX, mDownY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Precedence makes this (header set, sized and touched above its bottom edge) OR
		// mHasInterrupt, so a gesture already passed on is handled even after it leaves the
		// header.
		if (mRecommendContainer != null
				&& mRecommendContainer.getHeight() > 0
				&& ev.getY() < (mRecommendContainer.getTop() + mRecommendContainer
						.getHeight()) || mHasInterrupt) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mHasInterrupt = false;
				break;
			case MotionEvent.ACTION_UP:
				if (mHasInterrupt) {
					mHasInterrupt = false;
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mHasInterrupt) {
					// Vertical over horizontal distance of at least 1 leaves scrolling to the
					// list. Example: dx=10, dy=5 gives 0.5, so the move counts as horizontal.
					// Returning false then stops the list from intercepting it. A zero dx skips
					// the division.
					if (mDownX - ev.getX() == 0
							|| Math.abs(ev.getY() - mDownY)
									/ Math.abs(mDownX - ev.getX()) >= 1) {
						mHasInterrupt = false;
					} else {
						mHasInterrupt = true;
						return false;
					}
				} else
					return false;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	NewsRecommendPager mRecommendContainer;

	public void setRecommendHead(NewsRecommendPager mRecommendContainer) {
		this.mRecommendContainer = mRecommendContainer;
	}

	@Override
	public boolean OnChildEventCallback(Object sender, int what, int arg0,
			int arg1, Object arg2) {
		// Re-sends the event with this list as sender. The result is always false, whether or not
		// a parent listens.
		if (getParent() instanceof ChildEventListener) {
			((ChildEventListener) getParent()).OnChildEventCallback(this, what,
					arg0, arg1, arg2);
		}
		return false;
	}

}
