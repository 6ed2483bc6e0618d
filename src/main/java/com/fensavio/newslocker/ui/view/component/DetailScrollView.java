/*
 * A ScrollView that passes each new scroll position to an optional listener and can be told to
 * stop intercepting touch events.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** detail滚动view */
public class DetailScrollView extends ScrollView {
	private ScrollChangeListener mOnScrollListener;
	boolean isIntercept;

	public DetailScrollView(Context context) {
		super(context);
	}

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener(ScrollChangeListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener gets the new x and y before the default handling runs.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(l, t);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the flag is set this returns false, so touches always go to the children; otherwise
		// the normal ScrollView decision applies.
		if(isIntercept) {
			return !isIntercept;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
