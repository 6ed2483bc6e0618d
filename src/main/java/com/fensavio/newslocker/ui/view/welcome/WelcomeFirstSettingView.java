/*
 * Hosts the welcome title and the phone mockup, and runs the full welcome sequence. start waits
 * 100 ms and then calls startUpAnimation. That method fades the mockup in and fades the title in
 * half a duration later. When the title fade ends, the mockup runs its own two-phase animation
 * with mContentListener. The listener notifies the callback, waits one second and calls
 * startOutAnim. startOutAnim fades the title out, slides the mockup off to the left, and then
 * notifies the callback again.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.ui.activity.WelcomeAnimCallback;

public class WelcomeFirstSettingView extends RelativeLayout implements View.OnClickListener {


    TextView mFirstTitle;
    WelcomeFirstContentView mContentView;

    public WelcomeFirstSettingView(Context context) {
        this(context, null, 0);
    }

    public WelcomeFirstSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeFirstSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated into this view, so R.id lookups find its children. Both views
        // stay hidden until startUpAnimation.
        LayoutInflater.from(getContext()).inflate(R.layout.welcome_first_setting_layout, this);
        mContentView = (WelcomeFirstContentView) findViewById(R.id.welcome_phone_view);
        mContentView.setVisibility(INVISIBLE);
        mFirstTitle = (TextView) findViewById(R.id.welcome_first_title);
        mFirstTitle.setVisibility(INVISIBLE);
        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
    }

    public void start() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpAnimation();
            }
        }, 100);
    }

    public void startUpAnimation() {
        final int duration = 500;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        alphaAnimation.setDuration(duration);
        mContentView.setVisibility(VISIBLE);
        mContentView.setAnimationCacheEnabled(true);
        mContentView.setDrawingCacheEnabled(true);
        mContentView.startAnimation(alphaAnimation);
        mFirstTitle.setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.f, 1.f);
        alphaAnimation1.setDuration(duration);
        // 500/2 gives a 250 ms offset, so the title fade runs from 250 ms to 750 ms and ends after
        // the content fade.
        alphaAnimation1.setStartOffset(duration / 2);
        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The caches on the content view are released before its tile animations, which
                // change child alpha and translation on every frame.
                mContentView.destroyDrawingCache();
                mContentView.setAnimationCacheEnabled(false);
                mContentView.setDrawingCacheEnabled(false);
                mContentView.startRectAnim(mContentListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFirstTitle.startAnimation(alphaAnimation1);
    }

    AnimatorListener mContentListener = new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The callback is notified as soon as the tile entrance ends, before the one-second
            // pause that leads into the exit.
            if (mCallback != null) {
                mCallback.onAnimationEnd();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOutAnim();
                }
            },1000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void startOutAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mFirstTitle.setAlpha(1 - value);
                // The offset is the progress times this view's width, so at 1 the mockup has moved
                // one full width to the left.
                mContentView.setTranslationX(-value * getWidth());
                postInvalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnterAnimStart fires only after the exit slide has finished.
                if (mCallback != null) {
                    mCallback.onEnterAnimStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * This stays null until setAnimationCallback is called, and each use checks it first.
     */
    WelcomeAnimCallback mCallback;

    public void setAnimationCallback(WelcomeAnimCallback callback) {
        mCallback = callback;
    }
}
