/*
 * A RelativeLayout that first lets its children handle each touch and, if none consumes it and a
 * default recipient is set, hands the event to that recipient.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class LinearLayoutWithDefaultTouchRecepient extends RelativeLayout {
    private final Rect mTempRect = new Rect();

    private View mDefaultTouchRecepient = null;

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        mDefaultTouchRecepient = defaultTouchRecepient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDefaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }

        if (super.dispatchTouchEvent(ev)) {
            return true;
        }

        // Offsetting an empty rect gives the shift into the recipient's coordinates, so a touch at
        // (25, 55) here reaches a recipient placed at (20, 50) as (5, 5).
        mTempRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
        ev.setLocation(ev.getX() + mTempRect.left, ev.getY() + mTempRect.top);
        return mDefaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
