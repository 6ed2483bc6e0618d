package com.fensavio.newslocker.ui.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.manager.ThemeManager;

/**
 * Wraps a list (its first child) and refreshes it on a downward pull. While the list is at its
 * top, a vertical pull moves it down and shows a head band above it; releasing past the band's
 * height keeps the band showing "loading" and calls PullRefreshListener.onRefresh(). The owner
 * ends the refresh with setRefreshing(false, count), which shows how many items are new before
 * the band closes. Horizontal swipes that start on the recommend head are left to it.
 */
public class PullRefreshLayout extends FrameLayout {
	private static final int ANIM_DURATION = 250;
	private static final int COUNT_SHOW_TIME = 1000;

	private PullRefreshListener mListener;
	private final TextView mHeadView;
	private View mRecommendHead;
	private final int mThreshold;
	private final int mTouchSlop;

	private boolean mNeedRefresh = true;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mHorizontalOnHead;
	private float mDownX;
	private float mDownY;
	private int mOffset;
	private ValueAnimator mAnimator;
	private final Rect mHeadRect = new Rect();

	/**
	 * Closes the band after the count has shown. Every setRefreshing, cleanAnim and new drag
	 * removes it, so a stale close never shuts a band opened since.
	 */
	private final Runnable mCloseRunnable = new Runnable() {
		@Override
		public void run() {
			animateOffsetTo(0);
		}
	};

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Serves both as the band height and as the pull needed to refresh. Example: 50dp is 150
		// px at density 3.
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeadView = new TextView(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Hidden until the list is offset; setOffset toggles it.
		mHeadView.setVisibility(View.INVISIBLE);
		addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
	}

	public void setOnRefreshListener(PullRefreshListener listener) {
		mListener = listener;
	}

	/** Horizontal swipes that start on this view (the banner in the list head) are not taken. */
	public void setRecommendHead(View recommendHead) {
		mRecommendHead = recommendHead;
	}

	/** Switches pulling on or off; a refresh already showing is not affected. */
	public void setNeedRefresh(boolean needRefresh) {
		mNeedRefresh = needRefresh;
	}

	public void setRefreshing(boolean refreshing, int count) {
		setRefreshing(refreshing, false, false, count);
	}

	/**
	 * refreshing true shows the loading band (and calls onRefresh when notify is set); false closes
	 * it, first showing "count new" for a moment when count is above 0. immediate closes it at once,
	 * without animation or count.
	 */
	public void setRefreshing(boolean refreshing, boolean notify, boolean immediate, int count) {
		// Drops a pending close so it cannot shut the band this call may reopen.
		removeCallbacks(mCloseRunnable);
		if (refreshing) {
			boolean wasRefreshing = mRefreshing;
			mRefreshing = true;
			setHeadText(R.string.pull_refresh_loading);
			animateOffsetTo(mThreshold);
			// onRefresh fires only when refreshing goes from false to true, so repeated calls
			// during a load do not start another.
			if (notify && !wasRefreshing && mListener != null) {
				mListener.onRefresh();
			}
			return;
		}
		boolean wasRefreshing = mRefreshing;
		mRefreshing = false;
		if (immediate) {
			cleanAnim();
			return;
		}
		// The count shows only when a refresh actually ended and the band is still open. Otherwise
		// the band closes now. During a drag it is left to the release, which closes or refreshes.
		if (wasRefreshing && count > 0 && mOffset > 0) {
			mHeadView.setText(getResources().getString(R.string.pull_refresh_count, count));
			postDelayed(mCloseRunnable, COUNT_SHOW_TIME);
		} else if (!mBeingDragged) {
			animateOffsetTo(0);
		}
	}

	/** Stops any band animation or pending close and puts the list back in place. */
	public void cleanAnim() {
		removeCallbacks(mCloseRunnable);
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mBeingDragged = false;
		setOffset(0);
	}

	/** Called when the list scrolls away from its top: the band is dropped, the load goes on. */
	public void forceToCancelRefresh() {
		if (mRefreshing || mOffset != 0) {
			mRefreshing = false;
			cleanAnim();
		}
	}

	/** Refreshes as if the user had pulled. */
	public void handMakeRefresh() {
		if (!mRefreshing) {
			setRefreshing(true, true, false, 0);
		}
	}

	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			// The head view is the first child, added in the constructor. The list is the first
			// other child.
			if (getChildAt(i) != mHeadView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean isTouchOnHead(float x, float y) {
		if (mRecommendHead == null || mRecommendHead.getHeight() == 0 || !mRecommendHead.isShown()) {
			return false;
		}
		// The head's own rect, moved into this layout's coordinates so it can be compared with the
		// touch point.
		mRecommendHead.getDrawingRect(mHeadRect);
		try {
			offsetDescendantRectToMyCoords(mRecommendHead, mHeadRect);
		} catch (IllegalArgumentException e) {
			// not (or no longer) inside this layout
			return false;
		}
		return mHeadRect.contains((int) x, (int) y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mBeingDragged = false;
				mHorizontalOnHead = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Once a gesture is judged horizontal on the head, the rest of it stays with the
				// head.
				if (mHorizontalOnHead) {
					return false;
				}
				if (Math.abs(dx) > Math.abs(dy) && isTouchOnHead(mDownX, mDownY)) {
					mHorizontalOnHead = true;
					return false;
				}
				View target = getTarget();
				// A drag needs a downward move past the touch slop, more vertical than horizontal,
				// with the list unable to scroll further up.
				if (mNeedRefresh && !mRefreshing && dy > mTouchSlop && dy > Math.abs(dx)
						&& target != null && !target.canScrollVertically(-1)) {
					removeCallbacks(mCloseRunnable);
					if (mAnimator != null) {
						mAnimator.cancel();
					}
					mBeingDragged = true;
					// Rebases the start so the drag continues from the current offset.
					// onTouchEvent uses (y - mDownY) / 2, so with mOffset 40 the first move gives
					// 40, not 0.
					mDownY = ev.getY() - mOffset * 2;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
			default:
				break;
		}
		// True takes the rest of the gesture away from the list.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mBeingDragged) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				// the list moves half as far as the finger, at most twice the band height
				int offset = (int) Math.max(0, Math.min((ev.getY() - mDownY) / 2, mThreshold * 2));
				// Example: threshold 150 and a 180 px pull gives offset 90 ("pull"). A 400 px pull
				// gives 200 ("release"). The offset never exceeds 300.
				setHeadText(offset >= mThreshold ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
				setOffset(offset);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				// A cancel never refreshes, even past the threshold.
				if (mOffset >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setRefreshing(true, true, false, 0);
				} else {
					animateOffsetTo(0);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void setHeadText(int resId) {
		mHeadView.setText(resId);
	}

	private void animateOffsetTo(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// No animation is needed when already there. setOffset still runs so the band's visibility
		// matches.
		if (offset == mOffset) {
			setOffset(offset);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, offset);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animator still reports its end. The field is cleared only if no
				// newer animator has replaced it.
				if (mAnimator == animation) {
					mAnimator = null;
				}
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		View target = getTarget();
		if (target != null) {
			target.setTranslationY(offset);
		}
		mHeadView.setTranslationY(offset);
		if (offset > 0 && mHeadView.getVisibility() != View.VISIBLE) {
			// The text colour is re-read from the theme each time the band comes into view.
			mHeadView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
		}
		mHeadView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the band sits just above the top edge and comes into view with the list's offset
		mHeadView.layout(0, -mThreshold, right - left, 0);
	}
}
