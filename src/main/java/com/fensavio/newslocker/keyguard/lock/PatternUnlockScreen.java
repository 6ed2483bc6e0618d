package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * The pattern pad of the lock screen (lock type 2): a status line over a LockPatternView, checked
 * through LockInitializer by PatternUnlockListener. While LockInitializer reports a lockout the
 * pad takes no input and counts down.
 */
public class PatternUnlockScreen extends LinearLayout {
    boolean mIsRecycle = false;
    LockPatternView mLockPatternView;
    UnlockCallback mCallback;
    long[] mVibratePattern = null;
    Vibrator mVibrator;
    CharSequence mInstructions = "";
    int mFailedPatternAttemptsSinceLastTimeout = 0;

    private TextView mStatusText;

    Runnable mCancelPatternRunnable = new Runnable() {
        public void run() {
            if (mLockPatternView != null) {
                mLockPatternView.clearPattern();
            }
        }
    };

    private Runnable mLockoutRunnable = new Runnable() {
        public void run() {
            updateStatusLines();
        }
    };

    public PatternUnlockScreen(Context context, UnlockCallback callback) {
        super(context);
        mCallback = callback;
        LockInitializer.init(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mStatusText = new TextView(context);
        mStatusText.setTextColor(0xffffffff);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(16f));
        mStatusText.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.bottomMargin = DensityUtil.dp(20f);
        addView(mStatusText, textParams);

        mLockPatternView = new LockPatternView(context);
        int size = DensityUtil.dp(280f);
        addView(mLockPatternView, new LayoutParams(size, size));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both switches live on the security page and default to on.
        mLockPatternView.setInStealthMode(!sp.getBoolean("is_pattern_visible", true));
        if (sp.getBoolean("lock_pin_feedback_key", true)) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            int[] intPattern = getResources().getIntArray(R.array.lock_pin_vibrate_pattern);
            mVibratePattern = new long[intPattern.length];
            for (int i = 0; i < intPattern.length; i++) {
                mVibratePattern[i] = intPattern[i];
            }
        }
        mLockPatternView.setOnPatternListener(new PatternUnlockListener(this));
        updateStatusLines();
    }

    /**
     * Shows the instruction, or the remaining lockout; during a lockout the pattern takes no
     * input and this runs again each second until the deadline passes.
     */
    void updateStatusLines() {
        if (mIsRecycle) {
            return;
        }
        removeCallbacks(mLockoutRunnable);
        long deadline = LockInitializer.getLockoutDeadline();
        if (deadline != 0) {
            long secondsLeft = (deadline - SystemClock.elapsedRealtime() + 999) / 1000;
            mLockPatternView.clearPattern();
            mLockPatternView.disableInput();
            mFailedPatternAttemptsSinceLastTimeout = 0;
            mStatusText.setText(getResources().getString(R.string.lockscreen_too_many_failed_attempts_countdown, secondsLeft));
            postDelayed(mLockoutRunnable, 1000);
            return;
        }
        mLockPatternView.enableInput();
        if (!TextUtils.isEmpty(mInstructions)) {
            mStatusText.setText(mInstructions);
        } else {
            mStatusText.setText(R.string.lockscreen_pattern_instructions);
        }
    }

    /**
     * Back to an empty pad, as when the lock is shown again.
     */
    public void reset() {
        if (mIsRecycle) {
            return;
        }
        mLockPatternView.removeCallbacks(mCancelPatternRunnable);
        mLockPatternView.clearPattern();
        mInstructions = "";
        updateStatusLines();
    }

    public void recycle() {
        mIsRecycle = true;
        removeCallbacks(mLockoutRunnable);
        if (mLockPatternView != null) {
            mLockPatternView.removeCallbacks(mCancelPatternRunnable);
            mLockPatternView.destroy();
        }
        mCallback = null;
        mVibrator = null;
        mVibratePattern = null;
    }
}
