/*
 * Scroller that multiplies the duration of every scroll it starts by a settable factor. For
 * example, scale 2.0 turns a 250 ms scroll into 500 ms.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    /**
     * 1.0 leaves the caller's duration unchanged.
     */
    private double durationScale = 1.0;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated to whole milliseconds.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }

}
