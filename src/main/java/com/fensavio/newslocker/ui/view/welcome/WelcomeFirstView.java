/*
 * Plays the first welcome screen. A full-screen background holds a logo, app name, divider and one
 * or two slogan texts, which fade in on a single linear timeline before the whole view fades out.
 * init loads the background, reads the slogan strings and picks the WelcomeTextState. That state
 * sets both the timeline length and the slogan branch run on each frame of startWelcomeAnim. A
 * caller sets the callback, then calls startWelcomeAnim. When the timeline ends the callback gets
 * onAnimationEnd, startOutAnim runs 500 ms later, and the callback gets onEnterAnimStart once the
 * view is fully transparent.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.ui.activity.WelcomeAnimCallback;

public class WelcomeFirstView extends RelativeLayout {
    ImageView mWelcomeLogo;
    TextView mAppNameText;
    View mDrivie;
    /**
     * Holds the view found by id divier_line; it fades in together with the app name.
     */
    View mSloganView;
    TextView mSloganText;
    TextView mSloganTextSec;
    /**
     * Set once in init from whether the first slogan string is empty; it decides the timeline's
     * end value and duration, and which slogan branch runs on each frame.
     */
    WelcomeTextState mState;
    /**
     * May stay null; each use checks for null before calling it.
     */
    WelcomeAnimCallback mCallback;
    Bitmap mBackground;

    public WelcomeFirstView(Context context) {
        this(context, null);
    }

    public WelcomeFirstView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeFirstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The screen width and height are passed as the target size when the background resource
        // is decoded; the bitmap then becomes this view's background drawable.
        mBackground = BitmapUtils.decodeSampledResource(getResources(), R.drawable.welcome_background, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        LayoutInflater.from(getContext()).inflate(R.layout.welcome_first_layout, this);
        setBackgroundDrawable(new BitmapDrawable(mBackground));
        mWelcomeLogo = (ImageView) findViewById(R.id.welcome_logo);
        mAppNameText = (TextView) findViewById(R.id.welcome_app_name);
        // For locales containing "zh" the app name is switched to the default typeface, replacing
        // whatever typeface it had.
        if (DeviceUtils.getLocale().contains("zh")) {
            mAppNameText.setTypeface(Typeface.DEFAULT);
        }
        mDrivie = findViewById(R.id.divier_line);
        mSloganView = findViewById(R.id.slogan_view);
        mSloganText = (TextView) findViewById(R.id.app_slogan_first_text);
        mSloganTextSec = (TextView) findViewById(R.id.app_slogan_second_text);
        String firstText = getContext().getString(R.string.start_slogan_text_first);
        // A non-empty first slogan gets a trailing space and selects the two-text timeline; an
        // empty one hides its TextView and selects the one-text timeline.
        if (!TextUtils.isEmpty(firstText)) {
            firstText += " ";
            mState = WelcomeTextState.TWO_TEXT_STATE;
        } else {
            mState = WelcomeTextState.ONE_TEXT_STATE;
            mSloganText.setVisibility(GONE);
        }

        String secondText = getContext().getString(R.string.start_slogan_text_second);
        mSloganText.setText(firstText);
        mSloganTextSec.setText(secondText);
        // Every animated child starts fully transparent, and only startWelcomeAnim raises their
        // alpha.
        mWelcomeLogo.setAlpha(0.0f);
        mAppNameText.setAlpha(0.0f);
        mDrivie.setAlpha(0.0f);
        mSloganText.setAlpha(0);
        mSloganTextSec.setAlpha(0.0f);
    }

    public void setAnimationCallback(WelcomeAnimCallback callback) {
        mCallback = callback;
    }

    public void startWelcomeAnim() {
        // Timeline units: the one-text state runs 0 to 4 in 2000 ms (500 ms per unit), and the
        // two-text state runs 0 to 5.5 in 2400 ms. The linear interpolator keeps units
        // proportional to elapsed time.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, mState == WelcomeTextState.ONE_TEXT_STATE ? 4f : 5.5f);
        valueAnimator.setDuration(mState == WelcomeTextState.ONE_TEXT_STATE ? 2000 : 2400);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The logo fades in over units 0 to 1 and is held at full alpha after that.
                if (value <= 1.0f)
                    mWelcomeLogo.setAlpha(value);
                else
                    mWelcomeLogo.setAlpha(1.0f);
                // The app name and divider fade over units 1.5 to 2.5; subtracting 1.5 maps that
                // window to alpha 0 to 1, e.g. 2.0 gives 0.5. Past 2.5 they are pinned at 1, so a
                // frame that jumps over 2.5 still leaves them opaque.
                if (value >= 1.5f && value <= 2.5f) {
                    mAppNameText.setAlpha(value - 1.0f - 0.5f);
                    mDrivie.setAlpha(value - 1.0f - 0.5f);
                } else if (value > 2.5f) {
                    mAppNameText.setAlpha(1.0f);
                    mDrivie.setAlpha(1.0f);
                }

                switch (mState) {
                    case ONE_TEXT_STATE:
                        // Only the second text is used in this state, and it fades in over units 3
                        // to 4.
                        if (value >= 3f && value <= 4f) {
                            mSloganTextSec.setAlpha(value - 2f - 1f);
                        }
                        break;
                    case TWO_TEXT_STATE:
                        if (value >= 3f && value <= 4f) {
                            // The first time this window runs, the first slogan is shifted by half
                            // of the container's spare width, using integer division of view
                            // widths. For example, a 600 px container and a 200 px text give 200
                            // px, which centres the text if it sits at the container's left edge.
                            if (mSloganText.getTranslationX() == 0)
                                mSloganText.setTranslationX((mSloganView.getWidth() - mSloganText.getWidth()) / 2);
                            mSloganText.setAlpha(value - 2f - 1f);
                        }

                        // From 4.5 to 5 the first text slides back to offset 0. At 4.5, (5 - 4.5)
                        // times the spare width equals the half used above, and at 5 it reaches 0.
                        // From 5 to 5.5 it is held at 0 while the second text fades in as (value -
                        // 5) / 0.5, e.g. 5.25 gives 0.5.
                        if (value >= 4.5f && value <= 5.5f) {
                            if (value <= 5f) {
                                mSloganText.setTranslationX((5f - value) * (mSloganView.getWidth() - mSloganText.getWidth()) / 1f);
                            } else {
                                mSloganText.setTranslationX(0);
                                mSloganTextSec.setAlpha((value - 3f - 1.5f - 0.5f) / 0.5f);
                            }
                        }
                        break;
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallback != null)
                    mCallback.onAnimationEnd();
                // The fade-out starts 500 ms after the callback, so the finished screen stays
                // fully visible for that time.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startOutAnim();
                    }
                }, 500);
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

    public void startOutAnim() {
        // Fades this whole view, not its children, from 1 to 0 over 500 ms; the callback hears
        // onEnterAnimStart only when this fade ends.
        ValueAnimator exitAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        exitAnim.setDuration(500);
        exitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        exitAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallback != null)
                    mCallback.onEnterAnimStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitAnim.start();
    }
}
