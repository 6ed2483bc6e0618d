package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * A pad of the lock screen: a status line over the pad's input, checked through LockInitializer.
 * While LockInitializer reports a lockout the pad takes no input and the status counts down.
 */
public abstract class UnlockScreen extends LinearLayout {
    /**
     * Set by recycle and never cleared; entry points check it because the callback and input are
     * gone after that.
     */
    boolean mIsRecycle = false;
    UnlockCallback mCallback;
    TextView mStatusText;

    private Runnable mLockoutRunnable = new Runnable() {
        public void run() {
            updateStatusLines();
        }
    };

    UnlockScreen(Context context, UnlockCallback callback) {
        super(context);
        mCallback = callback;
        // Runs before any subclass body, and the subclass constructors call updateStatusLines,
        // which reads the lockout deadline.
        LockInitializer.init(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mStatusText = new TextView(context);
        mStatusText.setTextColor(0xffffffff);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(16f));
        mStatusText.setGravity(Gravity.CENTER);
        addView(mStatusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the instruction, or the remaining lockout, refreshed each second until it ends.
     */
    void updateStatusLines() {
        if (mIsRecycle) {
            return;
        }
        // Removed first so that only one countdown tick is ever pending.
        removeCallbacks(mLockoutRunnable);
        long deadline = LockInitializer.getLockoutDeadline();
        if (deadline != 0) {
            // Rounds up, so the text never shows 0 while time is left: 10,500 ms gives (10500 +
            // 999) / 1000 = 11 s, and 1 ms gives 1 s.
            long secondsLeft = (deadline - SystemClock.elapsedRealtime() + 999) / 1000;
            holdInput();
            mStatusText.setText(getResources().getString(R.string.lockscreen_too_many_failed_attempts_countdown, secondsLeft));
            // Repeats each second for as long as getLockoutDeadline returns non-zero.
            postDelayed(mLockoutRunnable, 1000);
        } else {
            showInstructions();
        }
    }

    /**
     * Stops the input during a lockout; a pad that checks the lockout on each entry needs nothing.
     */
    void holdInput() {
    }

    /**
     * Takes input and shows how to unlock.
     */
    abstract void showInstructions();

    /**
     * Back to an empty pad, as when the lock is shown again.
     */
    public void reset() {
        if (mIsRecycle) {
            return;
        }
        clearInput();
        updateStatusLines();
    }

    abstract void clearInput();

    public void recycle() {
        mIsRecycle = true;
        // The pending tick is removed before release so it cannot redraw a recycled pad.
        removeCallbacks(mLockoutRunnable);
        releaseInput();
        mCallback = null;
    }

    abstract void releaseInput();
}
