/*
 * A RelativeLayout with the same drag-from-the-left-edge dismissal, but with no background fill,
 * and it reports progress on the MessageBus. When a left-edge drag is stolen from the children it
 * posts FRAGMENT_EXIT_ANIM. A snap-back animation ends by posting FRAGMENT_SHOW. A completed hide
 * calls finishHide, which either posts FRAGMENT_EXIT for a FragmentActivity host or finishes a
 * plain Activity. A cancelled gesture is resolved the same way as a release, using the velocity
 * and offset reached so far.
 */
package com.fensavio.newslocker.ui.view.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.ui.view.component.fling.VelocityTracker;
import com.fensavio.newslocker.util.DensityUtil;

public class LeftEdgeTouchRelativelayout extends RelativeLayout {

    Drawable mEdgeDrawable;
    float mDownX;
    /**
     * Horizontal content offset in pixels, written by touch moves and the animation and clamped at
     * zero when drawn.
     */
    float mTrancateX;
    protected VelocityTracker mVelocityTracker;
    int mTouchSlop;
    int mMinFlingVelocity;
    int mMaxFlingVelocity;
    boolean mIsInterceptTouch;
    float mInterceptTouchX;
    protected final int TOUCH_MODE = 1;
    /**
     * Set to TOUCH_MODE on the first released gesture; nothing in this class resets it.
     */
    protected int mTouchMode = 0;

    public LeftEdgeTouchRelativelayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LeftEdgeTouchRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftEdgeTouchRelativelayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        mEdgeDrawable = getResources().getDrawable(R.drawable.detail_bg_shadow);
        mVelocityTracker = new VelocityTracker();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.save();
            if (mTrancateX <= 0) {
                mTrancateX = 0;
            }
            canvas.translate(mTrancateX, 0);
            // The shadow's opacity falls linearly with the offset: half the width gives about 127,
            // and the full width gives 0.
            mEdgeDrawable.setAlpha((int) (255 * (getWidth() - mTrancateX) / getWidth()));
            // Places the 15 dp shadow just left of the shifted content.
            mEdgeDrawable.setBounds(-DensityUtil.dp(15), 0, 0, getHeight());
            mEdgeDrawable.draw(canvas);
            super.dispatchDraw(canvas);
            canvas.restore();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setTrancatX(int trancateX) {
        mTrancateX =trancateX;
    }

    public void startFinishAnimation(final boolean hiding) {
        final float startX = mTrancateX;

        // A 200 ms factor from 1 to 0, applied toward the full width when hiding and toward zero
        // when restoring.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (hiding) {
                    finishHide();
                }else{
                    // The content has settled back at zero, so listeners are told it is shown
                    // again; the message carries no payload.
                    MessageBus.getInstance().post(MessageType.FRAGMENT_SHOW, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float factror = (Float) animator.getAnimatedValue();
                if (hiding) {
                    // For example, with width 720 and startX 240, the offset goes 240, then 480 at
                    // a factor of 0.5, then 720.
                    mTrancateX = startX + (1 - factror) * (getWidth() - startX);
                }else{
                    mTrancateX = startX * factror;
                }
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.addMovement(event);

                mDownX = event.getX();
                // Returning true only for downs within 40 px of the left edge keeps later events
                // of that gesture in this view.
                if (mDownX <= 40) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                mTrancateX = event.getX() - mDownX;

                postInvalidate();
                break;
            // A cancel is handled like a release, so an interrupted drag still either completes
            // the hide or snaps back.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocityTracker = (int)mVelocityTracker.getXVelocity();
                mVelocityTracker.clear();

                boolean hide = false;
                // A fast rightward release hides regardless of distance; otherwise at least a
                // third of the width is needed (for example 240 of 720).
                if (velocityTracker > mMinFlingVelocity && mDownX < event.getX()) {
                    hide = true;
                }else if (mTrancateX >= (getWidth()) / 3) {
                    hide = true;
                }
                mTouchMode = TOUCH_MODE;
                startFinishAnimation(hide);
                mIsInterceptTouch = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mIsInterceptTouch) {
                    // A stolen gesture released before onTouchEvent sees it resets the offset to
                    // zero.
                    mTrancateX = 0;
                    mIsInterceptTouch = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mInterceptTouchX = event.getX();
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsInterceptTouch) {
                    // The gesture is stolen after 10 px of sideways travel, but only if it started
                    // within 40 px of the left edge.
                    if (Math.abs(event.getX() - mInterceptTouchX) >= 10 && mDownX <= 40) {
                        mIsInterceptTouch = true;
                        // Posted once per stolen gesture, at the moment the layout takes over from
                        // its children.
                        MessageBus.getInstance().post(MessageType.FRAGMENT_EXIT_ANIM, null);
                        return true;
                    }
                }else{
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * FragmentActivity is tested first because it is also an Activity; swapping the branches would
     * finish fragment hosts instead of messaging them. Other context types are ignored.
     */
    public void finishHide() {
        Context context = getContext();
        if (context instanceof FragmentActivity) {
                  // The context's hashCode is the payload, identifying which host instance the
                  // dismissed content belongs to.
                  MessageBus.getInstance().post(MessageType.FRAGMENT_EXIT, context.hashCode());
        } else if (context instanceof Activity) {
                  ((Activity)context).finish();
        }
    }
}
