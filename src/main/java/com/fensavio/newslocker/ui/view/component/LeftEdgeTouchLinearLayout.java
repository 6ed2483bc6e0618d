/*
 * A LinearLayout whose content can be dragged to the right from its left edge to dismiss it. A
 * touch that starts within 40 px of the left edge is stolen from the children once it moves 10 px
 * sideways. From then on the finger's distance from the down point becomes mTrancateX, which
 * dispatchDraw uses to shift a background rectangle, an edge shadow and the children. On release,
 * a fast rightward fling or a drag past a third of the width animates the content off to the right
 * and then calls the subclass's finishHide; otherwise it animates back to zero. mDownX and
 * mTrancateX are shared by the intercept, touch, draw and animation paths.
 */
package com.fensavio.newslocker.ui.view.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.component.fling.VelocityTracker;
import com.fensavio.newslocker.util.DensityUtil;

public abstract class LeftEdgeTouchLinearLayout extends LinearLayout {

    Drawable mEdgeDrawable;
    Paint mPaint;
    float mDownX;
    /**
     * Horizontal offset of the content in pixels; negative values from leftward drags are clamped
     * to zero when drawn, so the content never moves left.
     */
    float mTrancateX;
    protected VelocityTracker mVelocityTracker;
    int mTouchSlop;
    int mMinFlingVelocity;
    int mMaxFlingVelocity;
    boolean mIsInterceptTouch;
    float mInterceptTouchX;
    /**
     * Called once the hide animation ends with the content pushed fully off to the right; each
     * subclass decides how to close itself.
     */
    public abstract void finishHide();
    public LeftEdgeTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LeftEdgeTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftEdgeTouchLinearLayout(Context context) {
        super(context);
        init();
    }

    protected void init() {
        mEdgeDrawable = getResources().getDrawable(R.drawable.detail_bg_shadow);
        mPaint = new Paint();
        mPaint.setColor(ThemeManager.getInstance().getThemeColor("_background_color"));
        mVelocityTracker = new VelocityTracker();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is four times the platform minimum, so if the platform value is 50
        // px/s, a release counts as a fling only above 200 px/s.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setDrawBgColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.save();
            // Clamping here also writes back to the field, so a later release or animation starts
            // from zero rather than a negative offset.
            if (mTrancateX <= 0) {
                mTrancateX = 0;
            }
            canvas.translate(mTrancateX, 0);
            // The background rectangle is drawn inside the translated frame, so it moves with the
            // children and uncovers whatever lies behind on the left.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            // The shadow fades as the content slides away: with a width of 1080 and an offset of
            // 270, alpha is 255 * 810 / 1080 = 191, and it reaches 0 at a full-width offset.
            mEdgeDrawable.setAlpha((int) (255 * (getWidth() - mTrancateX) / getWidth()));
            // The 15 dp shadow strip sits just left of the translated origin, along the content's
            // moving left edge.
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

        // The factor runs from 1 to 0 over 200 ms; the listener below turns it into an offset.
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
                    // Hiding moves from the start offset to the full width: with width 1000 and
                    // startX 400, a factor of 0.5 gives 700 and a factor of 0 gives 1000.
                    mTrancateX = startX + (1 - factror) * (getWidth() - startX);
                }else{
                    // Snapping back scales the start offset toward zero, for example 400, then
                    // 200, then 0.
                    mTrancateX = startX * factror;
                }
                invalidate();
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
                // Claiming the gesture only near the left edge sends its later events here;
                // touches farther right fall through to the superclass.
                if (mDownX <= 40) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // The offset is measured from the down point, which onInterceptTouchEvent also
                // sets when the down event never reaches this method.
                mTrancateX = event.getX() - mDownX;

                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:

                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocityTracker = (int)mVelocityTracker.getXVelocity();
                // The tracker is cleared so the next gesture's velocity starts fresh.
                mVelocityTracker.clear();

                boolean hide = false;
                // A fling needs both enough speed and a release point to the right of the down
                // point; failing that, the drag must reach a third of the width, for example 360
                // px when the width is 1080 (integer division).
                if (velocityTracker > mMinFlingVelocity && mDownX < event.getX()) {
                    hide = true;
                }else if (mTrancateX >= (getWidth()) / 3) {
                    hide = true;
                }
                startFinishAnimation(hide);
                // Clears the intercept state so the next down event is judged from scratch.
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
                    // A stolen gesture that ends here, before onTouchEvent handles the release,
                    // drops the offset back to zero.
                    mTrancateX = 0;
                    mIsInterceptTouch = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Both fields are set so that the slop test below and the offset in onTouchEvent
                // share the same origin.
                mInterceptTouchX = event.getX();
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsInterceptTouch) {
                    // The 10 px test uses the absolute distance, so movement in either direction
                    // counts, but only gestures that began within 40 px of the left edge qualify.
                    if (Math.abs(event.getX() - mInterceptTouchX) >= 10 && mDownX <= 40) {
                        mIsInterceptTouch = true;
                        return true;
                    }
                }else{
                    // Once the gesture is stolen, every later move goes to onTouchEvent.
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
