package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * The pattern pad of the lock screen (lock type 2): a status line over a LockPatternView, checked
 * through LockInitializer by PatternUnlockListener. While LockInitializer reports a lockout the
 * pad takes no input and counts down.
 */
public class PatternUnlockScreen extends UnlockScreen {
    LockPatternView mLockPatternView;
    /**
     * Stays null when the vibrate switch is off, and so does mVibrator.
     */
    long[] mVibratePattern = null;
    Vibrator mVibrator;
    CharSequence mInstructions = "";
    /**
     * Restarts at 0 in holdInput, so the count begins fresh after each lockout.
     */
    int mFailedPatternAttemptsSinceLastTimeout = 0;

    /**
     * Removed from the view's queue in clearInput and releaseInput, so a pending clear cannot wipe
     * a reset pad or touch a destroyed one.
     */
    Runnable mCancelPatternRunnable = new Runnable() {
        public void run() {
            if (mLockPatternView != null) {
                mLockPatternView.clearPattern();
            }
        }
    };

    public PatternUnlockScreen(Context context, UnlockCallback callback) {
        super(context, callback);
        ((LayoutParams) mStatusText.getLayoutParams()).bottomMargin = DensityUtil.dp(20f);

        mLockPatternView = new LockPatternView(context);
        int size = DensityUtil.dp(280f);
        addView(mLockPatternView, new LayoutParams(size, size));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both switches live on the security page and default to on.
        mLockPatternView.setInStealthMode(!sp.getBoolean("is_pattern_visible", true));
        if (sp.getBoolean("lock_pin_feedback_key", true)) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Resources give int[] while Vibrator takes long[] patterns, so the values are copied
            // one by one.
            int[] intPattern = getResources().getIntArray(R.array.lock_pin_vibrate_pattern);
            mVibratePattern = new long[intPattern.length];
            for (int i = 0; i < intPattern.length; i++) {
                mVibratePattern[i] = intPattern[i];
            }
        }
        mLockPatternView.setOnPatternListener(new PatternUnlockListener(this));
        updateStatusLines();
    }

    @Override
    void holdInput() {
        // Called on every countdown tick, so any half-drawn pattern is cleared while the lockout
        // lasts.
        mLockPatternView.clearPattern();
        mLockPatternView.disableInput();
        mFailedPatternAttemptsSinceLastTimeout = 0;
    }

    @Override
    void showInstructions() {
        mLockPatternView.enableInput();
        // A message set in mInstructions wins over the default text until clearInput empties it.
        if (!TextUtils.isEmpty(mInstructions)) {
            mStatusText.setText(mInstructions);
        } else {
            mStatusText.setText(R.string.lockscreen_pattern_instructions);
        }
    }

    @Override
    void clearInput() {
        mLockPatternView.removeCallbacks(mCancelPatternRunnable);
        mLockPatternView.clearPattern();
        mInstructions = "";
    }

    @Override
    void releaseInput() {
        if (mLockPatternView != null) {
            // Pending clears are dropped before the view is destroyed.
            mLockPatternView.removeCallbacks(mCancelPatternRunnable);
            mLockPatternView.destroy();
        }
        mVibrator = null;
        mVibratePattern = null;
    }
}
