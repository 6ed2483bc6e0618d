/*
 * Hosts a two-screen horizontal slider: a left menu as screen 0 and a news list as screen 1,
 * placed side by side and moved by a circular ScreenScroller with a 400 ms default duration. The
 * scroller's callbacks keep isScrolling, mScroll and mCurrentScreen current, and dispatchDraw
 * reads them on each frame to scale the list, scale and fade the menu, and paint tinted rectangles
 * behind them. onInterceptTouchEvent chooses which gestures reach the scroller, and onTouchEvent
 * forwards them. On the list screen a drag starts only from the left 40 px, and a tap right of the
 * menu returns to the list. A guide overlay added on child event 34 is removed by a click or by
 * the next intercepted touch.
 */
package com.fensavio.newslocker.ui.view.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.fling.AnimatedScreenScroller;
import com.fensavio.newslocker.ui.view.component.scroller.ScreenScroller;
import com.fensavio.newslocker.ui.view.component.scroller.ScrollEventListener;
import com.fensavio.newslocker.ui.view.component.scroller.ScreenDrawer;
import com.fensavio.newslocker.ui.view.component.scroller.ScrollerTouchHandler;
import com.fensavio.newslocker.ui.view.locker.LeftMenuSettingGuideView;

public class MainScrollView extends FrameLayout implements ChildEventListener, ScrollEventListener, ScreenDrawer {

    private static final long SHOW_ANOTHER_FEED_DELAY = 10 * 1000L;


    /**
     * States of the intercept logic: REST lets touches pass to the children, and SCROLLING means a
     * horizontal drag is in progress and moves are claimed.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private static final int SCROLLER_DURATION = 400;
    /**
     * Screen index 1 is the news list. It is applied during the next onLayout, not right away.
     */
    private int mDefaultScreen = 1;


    private int mCurrentScreen;
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mlastMotionY;
    private float mDownX;
    private float mDownY;

    private int mHeight;

    private ScreenScroller mScroller;
    private boolean isScrolling = false;
    private Paint mSettingPaint;
    private Paint mBgPaint;
    private Paint mShadowPaint;
    /**
     * Horizontal scroll offset reported through onScrollChanged, read in dispatchDraw as a
     * fraction of mWidth.
     */
    public int mScroll;
    private Context mContext;


    MainLeftMenu mLeftMenu;
    MainNewsListView mListView;
    private int mWidth;
    /**
     * Makes sure the default screen is applied only once per setDefaultScreen call, on the first
     * layout after it.
     */
    boolean mHasScrollToDefault = false;
    private boolean mIsTouchLeft = false;
    private boolean mIsTouchMainScreen = false;
    private boolean mIsIntercept = false;
    LeftMenuSettingGuideView mGuideView;
    /**
     * Gesture kind on the list screen: -1 none, 1 started within 40 px of the left edge (drives
     * the scroller), 2 started elsewhere (left to the list).
     */
    private int mScrollType = -1;


    public MainScrollView(Context context) {
        this(context, null, 0, true);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, true);
    }

    public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, 0, true);
    }

    public void setIsNoNeedtoSendScreen(boolean isNeedToSend) {
    	mListView.setIsNoNeedtoSendScreen(isNeedToSend);
    }
    
    public MainScrollView(Context context, AttributeSet attrs, int defStyle, boolean animate) {
        super(context, attrs, defStyle);
        mHasScrollToDefault = false;
        mContext = context;
        mDefaultScreen = 1;
        mCurrentScreen = mDefaultScreen;
        mScroller = new ScreenScroller(getContext(), this);

        mScroller.setCircular(true);
        mScroller.setDuration(SCROLLER_DURATION);
        mScroller.setOffset(0);
        ScreenScroller.setScrollable(this, false);
        ScrollerTouchHandler scroller = new ScrollerTouchHandler(mScroller);
        scroller.setListener(this);
        mScroller.setTouchHandler(scroller);
        mScroller.setFriction(0.0f);
        DensityUtil.init(getContext());


        mLeftMenu = new MainLeftMenu(mContext);

        mListView = new MainNewsListView(mContext);

        // Menu width is three quarters of the display, e.g. 1080 px gives 810. height2 is 7.5% of
        // display height, e.g. 1920 gives 144.
        int pWidth = context.getResources().getDisplayMetrics().widthPixels;
        mWidth = pWidth * 3 / 4;
        int pHeight = context.getResources().getDisplayMetrics().heightPixels;
        int height2 = (int) (pHeight * 0.15 / 2);
        // Adding order matters: the menu becomes child 0 and the list child 1, which match the
        // screen indices drawScreen passes to getChildAt.
        addView(mLeftMenu);
        addView(mListView);
        mLeftMenu.setSettingLayoutWidth(mWidth, height2);
        mScroller.setScrollMode(2);

        mScroller.setCurrentScreen(mDefaultScreen);

        mSettingPaint = new Paint();
        mSettingPaint.setColor(0x55000000);
        mBgPaint = new Paint();
        mBgPaint.setColor(mContext.getResources().getColor(R.color.client_setting_bg));
        mShadowPaint = new Paint();
        isScrolling = false;
    }



    public void setDefaultScreen(int screen) {
        mDefaultScreen = screen;
        mHasScrollToDefault = false;
    }

    public void onResume() {
        mListView.onResume();
        isScrolling = false;
    }


    public void onPause() {
        mListView.onPause();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childWidth = right - left;
        int childHeight = bottom - top;
        int childCount = getChildCount();

        // Screens are mWidth wide, so a full swipe between them moves exactly one menu width. This
        // also overrides the full width that onSizeChanged sets.
        mScroller.setSize(mWidth, childHeight);
        mScroller.setScrollMode(2);

        if (!mHasScrollToDefault) {
            mScroller.setCurrentScreen(mDefaultScreen);
            mCurrentScreen = mDefaultScreen;
            mHasScrollToDefault = true;
        }

        mLeftMenu.layout(0, 0, mWidth, childHeight);
        // The list keeps the full view width but starts at mWidth, to the right of the menu.
        mListView.layout(mWidth, 0, mWidth + childWidth, childHeight);
        if (mGuideView != null) {
            // Places the guide's highlight 60 dp below the top of the menu's setting layout, level
            // with the setting panel's right edge, 52 dp tall.
            int menuTop = mLeftMenu.getTop() + mLeftMenu.getSettingLayoutTop() + DensityUtil.dp2px(60f);
            int menuLeft = mLeftMenu.mLockerSetting.getMeasuredWidth();
            int menuHeight = DensityUtil.dp2px(52f);
            mGuideView.setLayoutParms(menuTop, menuLeft, menuHeight);
            mGuideView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void destory() {

    }



    @SuppressLint("WrongCall")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions are logged and dropped. If one occurs before super.dispatchDraw, the children
        // are not drawn that frame.
        try {
            // Runs before mScroll is read so the transforms below use this frame's offset.
            mScroller.updateScroll();

            // Shrink the list and fade the menu in proportion to the scroll offset
            float r = (float) mScroll / (mWidth * 1.0f);
            // At mScroll = mWidth (list showing) the scale is 1. At mScroll = 0 (menu showing) it
            // is 0.85.
            float scale = 1 - 0.15f * (1 - r);

            mListView.setScaleX(scale);
            mListView.setScaleY(scale);
            // Pivot at the left edge and vertical middle, so the list shrinks toward the menu
            // side.
            mListView.setPivotX(0);
            mListView.setPivotY(getHeight() / 2);

            // The menu scale falls from 1 at offset 0 to 0.7 at offset mWidth.
            float value = (1 - 0.3f * mScroll / (mWidth * 1.0f));
            mLeftMenu.setScaleX(value);
            mLeftMenu.setScaleY(value);
            // Pivot at 4/3 of the view width, to the right of the menu, so scaling pulls the menu
            // toward the list.
            mLeftMenu.setPivotX(getWidth() * 4 / 3);
            mLeftMenu.setPivotY(getHeight() / 2);
            // Alpha is 1 at offset 0 and reaches 0 at offset 5/6 of mWidth, e.g. 675 when mWidth
            // is 810.
            float alpha = 1 - mScroll * 1.0f / (mWidth * 5 * 1.0f / 6.0f);
            mLeftMenu.setAlpha(alpha);
            // The background, dimmed setting band and shadow are drawn only on the menu screen or
            // while moving.
            if (mCurrentScreen == 0 || isScrolling) {
                canvas.drawRect(0, 0, mWidth * getChildCount(), getHeight(), mBgPaint);
                float top = mLeftMenu.getSettingLayoutTop() * value;
                // Adds half the height lost to scaling about the vertical centre, so the band's
                // top follows the scaled setting layout.
                float bottom = (mLeftMenu.getHeight() * (1 - value) / 2);
                canvas.drawRect(0, top + bottom, mWidth * getChildCount(), getHeight(), mSettingPaint);
                // Integer maths: 7/6 of the offset fraction times 255, clamped to 0..255. With
                // mWidth 810 and mScroll 405 it gives 148, and it saturates at 6/7 of mWidth.
                int maxValue = 255 * 7 * mScroll / mWidth / 6;
                if (maxValue > 255) {
                    maxValue = 255;
                }
                if (maxValue < 0) {
                    maxValue = 0;
                }
                mShadowPaint.setAlpha(maxValue);
                canvas.drawRect(0, 0, getWidth() + mWidth, getHeight(), mShadowPaint);
            }
            // Children are drawn after the rectangles, so these sit behind the menu and list.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Logger.warn("ZSR", "NewsHContainer:" + e.getMessage());
        }
    }

    public int getCurScreen() {
        // Refreshes the cached screen from the scroller rather than waiting for onScrollFinish.
        mCurrentScreen = mScroller.getCurrentScreen();
        return mCurrentScreen;
    }

    public boolean isScrolling() {
        return isScrolling;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isCanScroll = false;
        int action = event.getAction();
        int action2 = (action & MotionEvent.ACTION_MASK);
        // While the guide is showing, any touch only removes it and is consumed.
        if (mGuideView != null) {
            removeView(mGuideView);
            mGuideView = null;
            return true;
        }
        // While a scroll animation runs, nothing is intercepted. The flag is cleared once the
        // scroller reports screen 1.
        if (isScrolling) {
            int curScreen = getCurScreen();
            if (curScreen == 1) {
                isScrolling = false;
            }
            return false;
        }
        // On the list screen, touches in the list's non-scrolling top area, away from the left 40
        // px, stay with the list.
        if (event.getY() <= mListView.getUnScrollHeight() && mCurrentScreen == 1 && event.getX() > 40) {
            return isCanScroll;
        }
        if (mListView.isClassfyEditVisible()) {
            return isCanScroll;
        }
        if (mCurrentScreen == 1) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    // A down within 40 px of the left edge marks an edge swipe and pauses the list
                    // carousels.
                    if (mLastMotionX <= 40) {
                        mScrollType = 1;
                        mListView.stopAllListScrollCarousel();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move without an edge down is marked type 2 and left to the list for the
                    // rest of the gesture.
                    if (mScrollType != 1) {
                        mScrollType = 2;
                    }
                    if (mScrollType == 2) {
                        return isCanScroll;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mScrollType == 2) {
                        mScrollType = -1;
                        return isCanScroll;
                    }
                    mIsTouchLeft = true;
                    mScrollType = -1;
                    break;
            }
        }
        // Once dragging, every further move is claimed without more checks.
        if (action2 == MotionEvent.ACTION_MOVE && (mTouchState != TOUCH_STATE_REST)) {
            isCanScroll = true;
            return isCanScroll;
        }
        float x = event.getX();
        float y = event.getY();
        switch (action2) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mlastMotionY = y;
                // A down while the scroller is still animating continues as a drag.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                // A tap right of the menu (under 10 px of movement on both axes) scrolls back to
                // the list.
                if (event.getX() > mWidth) {
                    if (Math.abs(mLastMotionX - event.getX()) < 10 && Math.abs(mlastMotionY - event.getY()) < 10) {
                        gotoNewsList();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) (x - mLastMotionX);
                final int yDiff = (int) (y - mlastMotionY);


                // Dragging starts only when horizontal movement exceeds vertical movement and the
                // touch slop.
                if (Math.abs(yDiff) < Math.abs(xDiff)) {
                    if (Math.abs(xDiff) > DensityUtil.touchSlop) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        mScroller.handleTouchEvent(event, 0);
                    }


                }

                break;
        }

        isCanScroll = mTouchState == TOUCH_STATE_REST ? false : true;
        if (mIsTouchMainScreen) {
            isCanScroll = false;
        }
        return isCanScroll;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scroller gets events only for an edge swipe or when the menu screen is current, and
        // only when both children are present.
        if (mScroller != null && getChildCount() > 1) {
            if (mScrollType == 1 || mCurrentScreen != 1) {
                mScroller.handleTouchEvent(event, event.getAction());
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Ends the gesture's type on release so the next gesture is classified again.
            mScrollType = -1;
        }
        return true;
    }




    @Override
    public ScreenScroller getScreenScroller() {
        return mScroller;
    }

    @Override
    public void setScreenScroller(ScreenScroller scroller) {
        // A null scroller is ignored so mScroller stays usable.
        if (scroller != null) {
            mScroller = scroller;
        }
    }


    @Override
    public void onFlingIntercepted() {
    }


    @Override
    public void onScrollStart() {
        isScrolling = true;
    }


    @Override
    public void onFlingStart() {
    }


    @Override
    public void onScrollChanged(int scrollX, int scrollViewId) {
        mScroll = scrollX;
    }


    @Override
    public void onScreenChanged(int oldScreen, int newScreen) {


    }


    @Override
    public void onScrollFinish(int position) {
        // Resumes the list carousel when the list is shown. Arriving on the menu reports a
        // left-slide stat with the current category and stops the carousels.
        mCurrentScreen = position;
        if (mCurrentScreen == 1) {
            mListView.startListScrollCarousel();

        } else {

            StatsReporter.reportNewsEvent(getContext(), 1, "newslist", "leftslide", "", "", mListView.getCurrentClassfy());
            mListView.stopAllListScrollCarousel();
        }
        isScrolling = false;
        mIsTouchLeft = false;
    }


    public void gotoScreen(int position) {
        mScroller.scrollToScreen(position, SCROLLER_DURATION, true);
    }

    public void gotoScreen(int position, int duration) {
        mScroller.scrollToScreen(position, duration, true);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Gives the scroller the full size. onLayout later sets the width back to mWidth.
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
    public void drawScreen(Canvas canvas, int screen) {
        canvas.save();
        canvas.translate(0, getPaddingTop());
        // Assumes mScroller is an AnimatedScreenScroller. Drawing with any other scroller type
        // throws ClassCastException here.
        if (mScroller.getVelocity() != 0) {
            ((AnimatedScreenScroller) mScroller).setEnabled(false);
        }
        // The screen index is used directly as the child index: 0 is the menu, 1 is the list.
        View child = getChildAt(screen);
        child.draw(canvas);
        canvas.restore();
    }

    @Override
    public void drawScreen(Canvas canvas, int screen, int alpha) {
        // The alpha argument is not applied. The screen is drawn as in the two-argument form.
        drawScreen(canvas, screen);
    }


    public void onDestory() {
        mListView.onDestroy();
        mLeftMenu.onDestory();
        // Releases the children after letting the list and menu clean up.
        removeAllViews();
    }

    public void gotoNewsList() {
        // Returns to the list in 300 ms, faster than the 400 ms default.
        gotoScreen(1, 300);
    }

    public void gotoLeftSettingMenu() {
        if (mLeftMenu != null) {
            mLeftMenu.quickShowSettingMenu();
        }
    }

    /**
     * Returns true when the back press was handled here: leaving the menu, or the list consuming
     * it.
     */
    public boolean onBackPressed() {
    	boolean result = true;
        if (!isShowingListView()) {
            gotoNewsList();
        } else {
            if (!mListView.onBackPress()) {
            	result = false;
            }
        }
        return result;
    }

    public boolean isShowingListView() {
        // Counts as showing only once the scroller has stopped on screen 1.
        return mScroller.isFinished() && mCurrentScreen == 1;
    }

    public MainLeftMenu getMenu() {
        return mLeftMenu;
    }

    public String getCurrentClassfy() {
        return mListView.getCurrentClassfy();
    }

    @Override
    public boolean OnChildEventCallback(Object sender, int eventType, int param1, int param2, Object extra) {
        // Event 34 adds the guide overlay once. The callback always returns false.
        if (eventType == 34) {
            if (mGuideView == null) {
                mGuideView = new LeftMenuSettingGuideView(getContext());
                mGuideView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeView(mGuideView);
                        mGuideView = null;
                    }
                });
                // -1 is MATCH_PARENT for both dimensions, so the guide covers the whole view.
                addView(mGuideView, new LayoutParams(-1 , -1 ));
            }
        }
        return false;
    }

}
