package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * The PIN pad of the lock screen (lock type 1): a status line, the four PIN dots and the digit
 * keys. A full PIN is checked through LockInitializer; while LockInitializer reports a lockout the
 * keys are ignored and the status counts down.
 */
public class PasswordUnlockScreen extends UnlockScreen implements PasswordCheckListener {
    private PasswordEntryView mPasswordEntry;
    private PasswordKeypadController mKeypad;

    public PasswordUnlockScreen(Context context, UnlockCallback callback) {
        super(context, callback);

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
        // After recycle the callback is null and the pad is released, so a check that still
        // arrives must do nothing.
        if (mIsRecycle) {
            return;
        }
        String password = mPasswordEntry.getPassword();
        // The entry is emptied before any outcome, so a PIN typed during a lockout or a wrong one
        // is never left in the dots.
        mPasswordEntry.setPassword("");
        // During a lockout the PIN is dropped without being checked, and only the countdown is
        // refreshed.
        if (LockInitializer.getLockoutDeadline() != 0) {
            updateStatusLines();
            return;
        }
        if (LockInitializer.checkPassword(password)) {
            // A right PIN also clears the failure count kept in LockInitializer.
            LockInitializer.wrongAttempts = 0;
            updateStatusLines();
            mCallback.onUnlockSucceeded();
        } else {
            mCallback.onUnlockFailed();
            // The deadline is read again because this failure may have started a lockout; then the
            // countdown replaces the wrong-PIN text.
            if (LockInitializer.getLockoutDeadline() == 0) {
                mStatusText.setText(R.string.lockpassword_wrong_pin);
            } else {
                updateStatusLines();
            }
        }
    }

    @Override
    void showInstructions() {
        mStatusText.setText(R.string.lockscreen_password_instructions);
    }

    @Override
    void clearInput() {
        mPasswordEntry.setPassword("");
    }

    @Override
    void releaseInput() {
        if (mKeypad != null) {
            mKeypad.release();
            // Nulled so that a second release does nothing.
            mKeypad = null;
        }
    }
}
