/*
 * An ImageView that spins its loading image while loading is on. setLoading(true) starts an
 * endless one-second linear rotation about the centre, but only if the view was not already
 * loading. setLoading(false) clears the animation after a 100 ms delay.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class NewProgressView extends ImageView {

    private boolean isLoading;

    public NewProgressView(Context context) {
        super(context);
        init();
    }

    public NewProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        new ViewGroup.LayoutParams(DensityUtil.dp(33), DensityUtil.dp(33));
        setImageResource(R.drawable.image_loading);
        isLoading = false;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // The isLoading guard keeps repeated true calls from restarting the spin; a false call
            // always queues a clear, even when the view was not loading.
            if (!isLoading) {
                startAnimaltion(this);
            }
        } else {
            postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearAnimation();
                            }
                        }, 100);
        }
        this.isLoading = loading;
    }

    public void startAnimaltion(View view) {
        // The rotation stops at 359 degrees because 360 equals 0, so repeating from 0 avoids
        // showing the same angle twice at the loop seam.
        RotateAnimation rotateAnimation = new RotateAnimation(0,359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(1000);
        // Keeps the last rotated frame applied, so the image stays at its final angle until
        // clearAnimation resets it.
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }
}
