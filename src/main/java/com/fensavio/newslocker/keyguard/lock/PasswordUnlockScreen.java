package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * The PIN pad of the lock screen (lock type 1): a status line, the four PIN dots and the digit
 * keys. A full PIN is checked through LockInitializer; while LockInitializer reports a lockout the
 * keys are ignored and the status counts down.
 */
public class PasswordUnlockScreen extends LinearLayout implements PasswordCheckListener {
    private UnlockCallback mCallback;
    private TextView mStatusText;
    private PasswordEntryView mPasswordEntry;
    private PasswordKeypadController mKeypad;
    private boolean mIsRecycle = false;

    private Runnable mLockoutRunnable = new Runnable() {
        public void run() {
            updateStatusLines();
        }
    };

    public PasswordUnlockScreen(Context context, UnlockCallback callback) {
        super(context);
        mCallback = callback;
        LockInitializer.init(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mStatusText = new TextView(context);
        mStatusText.setTextColor(0xffffffff);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(16f));
        mStatusText.setGravity(Gravity.CENTER);
        addView(mStatusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPasswordEntry = new PasswordEntryView(context);
        LayoutParams entryParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        entryParams.topMargin = DensityUtil.dp(16f);
        entryParams.bottomMargin = DensityUtil.dp(16f);
        addView(mPasswordEntry, entryParams);
        mPasswordEntry.setPasswordCallback(this);

        LinearLayout keyboardLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.password_keypad, this, false);
        addView(keyboardLayout);
        mKeypad = new PasswordKeypadController(context, keyboardLayout, mPasswordEntry);
        mKeypad.setKeyboardMode(2);
        // The security page's "vibrate" switch, on unless turned off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lock_pin_feedback_key", true)) {
            mKeypad.setVibratePattern(R.array.lock_pin_vibrate_pattern);
        }
        updateStatusLines();
    }

    @Override
    public void onCheckPassword() {
        if (mIsRecycle) {
            return;
        }
        String password = mPasswordEntry.getPassword();
        mPasswordEntry.setPassword("");
        if (LockInitializer.getLockoutDeadline() != 0) {
            updateStatusLines();
            return;
        }
        if (LockInitializer.checkPassword(password)) {
            LockInitializer.wrongAttempts = 0;
            updateStatusLines();
            mCallback.onUnlockSucceeded();
        } else {
            mCallback.onUnlockFailed();
            if (LockInitializer.getLockoutDeadline() == 0) {
                mStatusText.setText(R.string.lockpassword_wrong_pin);
            } else {
                updateStatusLines();
            }
        }
    }

    /**
     * Shows the instruction, or the remaining lockout, refreshed each second until it ends.
     */
    void updateStatusLines() {
        if (mIsRecycle) {
            return;
        }
        removeCallbacks(mLockoutRunnable);
        long deadline = LockInitializer.getLockoutDeadline();
        if (deadline != 0) {
            long secondsLeft = (deadline - SystemClock.elapsedRealtime() + 999) / 1000;
            mStatusText.setText(getResources().getString(R.string.lockscreen_too_many_failed_attempts_countdown, secondsLeft));
            postDelayed(mLockoutRunnable, 1000);
        } else {
            mStatusText.setText(R.string.lockscreen_password_instructions);
        }
    }

    /**
     * Back to an empty entry, as when the lock is shown again.
     */
    public void reset() {
        if (mIsRecycle) {
            return;
        }
        mPasswordEntry.setPassword("");
        updateStatusLines();
    }

    public void recycle() {
        mIsRecycle = true;
        removeCallbacks(mLockoutRunnable);
        if (mKeypad != null) {
            mKeypad.release();
            mKeypad = null;
        }
        mCallback = null;
    }
}
