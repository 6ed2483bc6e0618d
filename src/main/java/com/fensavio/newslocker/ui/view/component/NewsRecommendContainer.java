/*
 * Shows news banners as horizontal screens that page by touch and also advance on their own.
 * setRecommendList builds one NewsListRecommendItem per NewsItem2, sizes the view and restarts the
 * carousel. onLayout puts the items side by side and gives the ScreenScroller the size and screen
 * count. The scroller takes touch input from onInterceptTouchEvent and onTouchEvent, animates
 * through computeScroll and dispatchDraw, and draws each screen back through drawScreen. Its
 * ScrollEventListener callbacks keep mCurrentScreen and the IndicatorView in step and send show
 * stats, while the pause, touching and stop flags decide whether the carousel runnable may
 * advance.
 */
package com.fensavio.newslocker.ui.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.fling.AnimatedScreenScroller;
import com.fensavio.newslocker.ui.view.component.scroller.ScreenDrawer;
import com.fensavio.newslocker.ui.view.component.scroller.ScreenScroller;
import com.fensavio.newslocker.ui.view.component.scroller.ScrollEventListener;
import com.fensavio.newslocker.ui.view.component.scroller.ScrollerTouchHandler;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;
import com.fensavio.newslocker.ui.view.welcome.IndicatorView;

import java.util.List;

/**
 * Several methods cast every child to NewsListRecommendItem without a check, so only those items
 * may be added as children.
 */
public class NewsRecommendContainer extends FrameLayout implements View.OnClickListener, ChildEventListener,
        ScrollEventListener, ScreenDrawer, LifecycleCallbacks {

    // 横滑动
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final long SHOW_ANOTHER_FEED_DELAY = 10 * 1000;
    /**
     * Default page-scroll animation length in milliseconds, used at setup and by the one-argument
     * gotoScreen.
     */
    private static final int SCROLLER_DURATION = 400;
    private int mHeight;
    private int mWidth;
    // touch sliding
    private float mLastMotionX;
    private float mlastMotionY;
    /**
     * REST leaves touches with the child views; SCROLLING makes onInterceptTouchEvent claim the
     * gesture for paging.
     */
    private int mTouchState = TOUCH_STATE_REST;
    public View.OnClickListener mChildClickListener;
    int mScroll;
    /**
     * Index of the screen shown, kept by onScreenChanged; the carousel advances from it and
     * setRecommendList returns to it after a rebuild.
     */
    int mCurrentScreen;
    /**
     * Stores the list given to setRecommendList by reference, with one child per entry in the same
     * order, so a child index is also a list index.
     */
    List mRecommendList;
    String mClassfy;
    int mTrackPositionType;
    IndicatorView mIndicator;
    /**
     * Carousel step: moves one screen right, wrapping to 0 after the last, then posts itself again
     * 4 seconds later. When a guard fails it does not post again, so auto-advance stays idle until
     * startCarousel runs.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (getChildCount() > 1 && !mIsPause && !mIsTouching && !mIsStopCarousel) {
                // Example: with 3 children and mCurrentScreen 2, next is 0; with mCurrentScreen 0,
                // next is 1.
                int next = (mCurrentScreen + 1) >= getChildCount() ? 0 : mCurrentScreen + 1;
                gotoScreen(next, 600);
                // Removing any queued copy before posting again keeps a single pending run of this
                // Runnable.
                removeCallbacks(this);
                Logger.warn("ZSR", "banner 轮播");
                postDelayed(this, 4000);
            }
        }
    };
    boolean mStartScroll;
    /**
     * Set from a touch DOWN until UP or CANCEL in onTouchEvent; the runnable does not advance
     * while it is set.
     */
    boolean mIsTouching;
    boolean mIsStopCarousel = false;
    /**
     * Set by onPause and cleared by onResume, so a startCarousel call during a pause posts the
     * runnable but it does not advance.
     */
    boolean mIsPause = false;
    private ScreenScroller mScroller;

    public NewsRecommendContainer(Context context) {
        this(context, null);
    }

    public NewsRecommendContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // the given style is not passed on
    public NewsRecommendContainer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, 0, true);
    }

    /**
     * The screen count set here is whatever children exist during construction; onLayout sets size
     * and count again on every layout.
     */
    public NewsRecommendContainer(Context context, AttributeSet attrs, int defStyle, boolean reserved) {
        super(context, attrs, defStyle);
        // smooth scroller
        mScroller = new ScreenScroller(getContext(), this);
        mScroller.setScrollEnabled(true);
        // configuration
        mScroller.setDuration(SCROLLER_DURATION);
        mScroller.setOverScrollDistance(0);

        // touch handler
        ScreenScroller.setDrawEnabled(this, false);
        ScrollerTouchHandler touchHandler = new ScrollerTouchHandler(mScroller);
        touchHandler.setEventListener(this);
        mScroller.setTouchHandler(touchHandler);
        mScroller.setFriction(0.00f);
        ScreenScroller.setDrawEnabled(this, true);
        // Initialises DensityUtil, whose touchSlop onInterceptTouchEvent compares drags against.
        DensityUtil.init(getContext());
        int screenCount = getChildCount();
        mScroller.setCurrentScreen(0);
        mScroller.setScreenCount(screenCount);

    }

    public void setTrackPositionType(int trackPositionType) {
        mTrackPositionType = trackPositionType;
    }

    public void setCurrentClassfy(String classfy) {
        mClassfy = classfy;
    }

    public void setIndicator(IndicatorView indicator) {
        mIndicator = indicator;
    }

    /**
     * Removing the pending step first keeps repeated calls from queueing extra runs; the first
     * advance comes 4 seconds after this call.
     */
    public void startCarousel() {
        stopCarousel();

        mIsStopCarousel = false;
        postDelayed(runnable, 4 * 1000);
    }

    public void stopCarousel() {
        mIsStopCarousel = true;
        removeCallbacks(runnable);
    }

    /**
     * Lays children out in one row from the top-left padding: each visible child gets its measured
     * size and the next starts at its right edge, while GONE children take no space. The scroller
     * gets the current size and child count on every layout, so added or removed items take effect
     * here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // update mScroller
        int screenCount = getChildCount();
        int width = r - l;
        int height = b - t;
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
        }
        mScroller.setSize(mWidth, mHeight);
        mScroller.setScreenCount(screenCount);

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            if (child != null && child.getVisibility() != GONE) {
                child.layout(childLeft, childTop,
                        childLeft + childWidth,
                        childTop + child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    public void setChildClickListener(View.OnClickListener listener) {
        mChildClickListener = listener;
    }

    /**
     * Null or empty input tears everything down. Otherwise the height is set and children are
     * rebuilt, unless the first newsId matches the current list, in which case existing children
     * only reload their images. The carousel restarts whenever the list is non-empty.
     */
    public void setRecommendList(List items) {

        if (items == null || items.size() == 0) {
            // mRecommendList is the list object passed in earlier, so clear() empties that same
            // list.
            if (mRecommendList != null) {
                mRecommendList.clear();
            }
            for (int i = 0; i < getChildCount(); i++) {
                ((NewsListRecommendItem) getChildAt(i)).destory();
            }
            removeAllViews();
            getLayoutParams().height = 0;
            setVisibility(View.GONE);
            requestLayout();
            mIndicator.setVisibility(GONE);
            stopCarousel();
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Height is 3/5 of the screen's shorter side, so it does not change with orientation;
            // e.g. 1080x1920 gives 1080 and a height of 648.
            int width = Math.min(dm.widthPixels, dm.heightPixels);
            getLayoutParams().height = width * 3 / 5;
            boolean isGoFirst = false;
            if (mRecommendList == null || mRecommendList.size() <= 0) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                mRecommendList = items;
                for (int i = 0; i < getChildCount(); i++) {
                    ((NewsListRecommendItem) getChildAt(i)).destory();
                }
                isGoFirst = true;
                removeAllViews();
                for (Object info : mRecommendList) {
                    NewsListRecommendItem item = new NewsListRecommendItem(getContext());
                    item.setData((NewsItem2) info, width, getLayoutParams().height);
                    item.setOnClickListener(mChildClickListener);
                    addView(item);
                }
            } else {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // When the first newsId matches and children exist, views are kept and only images
                // reload; mRecommendList still holds the earlier list.
                if (((NewsItem2) mRecommendList.get(0)).newsId.equals(((NewsItem2) items.get(0)).newsId)
                        && getChildCount() != 0) {
                    for (int i = 0; i < getChildCount(); i++) {
                        ((NewsListRecommendItem) getChildAt(i)).reloadImage();
                    }
                } else {
                    mRecommendList = items;
                    for (int i = 0; i < getChildCount(); i++) {
                        ((NewsListRecommendItem) getChildAt(i)).destory();
                    }
                    // Return to screen 0 only if the old index no longer exists: from screen 3
                    // with 3 new items, 3 >= 3 sends it to 0, while screen 1 would be kept.
                    isGoFirst = mCurrentScreen >= mRecommendList.size() ? true : false;
                    removeAllViews();
                    for (Object info : mRecommendList) {
                        NewsListRecommendItem item = new NewsListRecommendItem(getContext());
                        item.setData((NewsItem2) info, width, getLayoutParams().height);
                        item.setOnClickListener(mChildClickListener);
                        addView(item);
                    }
                }
            }
            if (mIndicator.getVisibility() != View.VISIBLE) {
                mIndicator.setVisibility(View.VISIBLE);
            }
            mIndicator.setIndicatorCount(getChildCount());
            if (isGoFirst) {
                // Duration 0 jumps without animation.
                gotoScreen(0, 0);
                mIndicator.setCurrentIndex(0);
            } else {
                gotoScreen(mCurrentScreen, 0);
                mIndicator.setCurrentIndex(mCurrentScreen);
            }
            // startCarousel stops first as well, so this restart begins a fresh 4-second wait.
            stopCarousel();
            startCarousel();
        }
        // In the empty path mRecommendList is null or empty here, so no stat is sent.
        addFirstShowStat();
    }

    /**
     * Sends a banner show stat for the first item, tagged with its category and mClassfy joined by
     * a comma.
     */
    private void addFirstShowStat() {
        if (mRecommendList != null && mRecommendList.size() > 0) {
            NewsItem2 item = (NewsItem2) mRecommendList.get(0);
            StatsReporter.reportNewsOnce(getContext(), mTrackPositionType, "newslist",
                    "bannernewsshow",
                    item.newsId, item.category + "," + mClassfy, item.url);
        }
    }

    public void reloadImage() {
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).reloadImage();
        }
    }

    public List getRecommendList() {
        return mRecommendList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Unlike the empty-list path of setRecommendList, this leaves visibility, the indicator and
     * mRecommendList as they are. gotoScreen runs before removeAllViews and moves the scroller to
     * screen 0 without animation.
     */
    public void destory() {
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).destory();
        }
        stopCarousel();
        gotoScreen(0, 0);
        removeAllViews();
        getLayoutParams().height = 0;
    }

    @Override
    @SuppressLint("WrongCall")
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (!mScroller.isFinished()) {
                mScroller.draw(canvas);
            } else {
                mScroller.finishDraw();
                super.dispatchDraw(canvas);
            }
        } catch (Exception e) {
            Logger.warn("ZSR", "NewsHContainer:" + e.getMessage());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mlastMotionY = ev.getY();
                // A touch during an unfinished scroll is taken at once, so the moving page can be
                // caught.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final int deltaX = (int) (x - mLastMotionX);
                final float y = ev.getY();
                final int deltaY = (int) (y - mlastMotionY);
                // Deltas are measured from the DOWN point. Example: dx 30 and dy 10 with a slop of
                // 20 intercepts; dx 10 and dy 30 does not.
                if (Math.abs(deltaY) < Math.abs(deltaX)) {
                    if (Math.abs(deltaX) > DensityUtil.touchSlop) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        // The scroller gets this MOVE as a DOWN, so its drag starts where
                        // interception began.
                        mScroller.handleTouch(ev, MotionEvent.ACTION_DOWN);
                    }
                }

                break;
        }

        return mTouchState == TOUCH_STATE_REST ? false : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With one child or none the scroller gets no events, so a single banner cannot be
        // dragged, but the touch is still consumed.
        if (mScroller != null && getChildCount() > 1) {
            mScroller.handleTouch(event, event.getAction());
        }
        // The action is compared unmasked, so multi-touch actions are not handled.
        // A CANCEL is handled like an UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopCarousel();
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                // After release, the next auto-advance comes a full 4 seconds later.
                stopCarousel();
                startCarousel();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        mIsPause = false;
        // Clears the pause flag, which the runnable checks each time it fires.
        startCarousel();
    }

    @Override
    public void onStart(Bundle bundle) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleCallbacks) {
                ((LifecycleCallbacks) view).onStart(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        mIsPause = true;
        stopCarousel();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleCallbacks) {
                ((LifecycleCallbacks) view).onDestroy();
            }
        }
    }

    @Override
    public void onMonitor(Bundle bundle) {

    }

    @Override
    public ScreenScroller getScreenScroller() {
        return mScroller;
    }

    @Override
    public void setScreenScroller(ScreenScroller scroller) {
        // A null argument is ignored, so mScroller keeps its current scroller.
        if (scroller != null) {
            mScroller = scroller;
        }
    }

    @Override
    public void onFlingIntercepted() {
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onFlingStart() {
    }

    @Override
    public void onScrollChanged(int l, int t) {
        mScroll = l;
    }

    @Override
    public void onScreenChanged(int newScreen, int oldScreen) {
        mCurrentScreen = newScreen;
        mIndicator.setCurrentIndex(mCurrentScreen);
    }

    @Override
    public void onScrollFinish(int currentScreen) {
        if (mRecommendList != null && mRecommendList.size() > 0) {
            NewsItem2 item = (NewsItem2) mRecommendList.get(currentScreen);
            StatsReporter.reportNewsOnce(getContext(), mTrackPositionType, "newslist",
                    "bannernewsshow",
                    item.newsId, item.category + "," + mClassfy, item.url);
            View v = getChildAt(currentScreen);
            if (v instanceof NewsListRecommendItem) {
                ((NewsListRecommendItem) v).reloadImage();
            }
        }
    }

    public void gotoScreen(int n) {
        mScroller.scrollToScreen(n, SCROLLER_DURATION, true);
    }

    /**
     * Duration is in milliseconds; 0 jumps immediately.
     */
    public void gotoScreen(int n, int duration) {
        mScroller.scrollToScreen(n, duration, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mScroller != null) {
            mScroller.setSize(w, h);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller != null) {
            mScroller.computeScrollOffset();
        }
    }

    @Override
    public void drawScreen(Canvas canvas, int positionX) {
        canvas.save();
        canvas.translate(0, getPaddingTop());
        if (mScroller.getAnimationOffset() != 0.0f) {
            ((AnimatedScreenScroller) mScroller).setEnabled(false);
        }
        View child = getChildAt(positionX);
        if (child != null) {
            child.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void drawScreen(Canvas canvas, int positionX, int positionY) {
        drawScreen(canvas, positionX);
    }

    @Override
    public boolean OnChildEventCallback(Object sendView, int childIndex, int type, int link, Object data) {
        if (getParent() instanceof ChildEventListener) {
            ((ChildEventListener) getParent()).OnChildEventCallback(this, childIndex, type, link, data);
        }
        return false;
    }

    public void onThemeChange() {
        // postInvalidate lets the redraw for a theme change be requested from any thread.
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).postInvalidate();
        }
    }

}
