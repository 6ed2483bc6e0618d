package com.fensavio.newslocker.keyguard.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.SecurityActivity;
import com.fensavio.newslocker.util.AppConfig;

/**
 * Checks an entered PIN against the saved one, the PIN counterpart of ConfirmLockPattern. It
 * returns 102 when started with lock_type 101 and 103 otherwise, then opens SecurityActivity; with
 * no PIN saved it does so at once. After too many wrong PINs the keypad is locked out until
 * LockInitializer's deadline.
 */
public class ConfirmLockPassword extends Activity implements View.OnClickListener,
        PasswordCheckListener {
    private PasswordEntryView passwordEntry = null;
    private LinearLayout keyboardLayout = null;
    private PasswordKeypadController keyboard = null;
    private TextView headerText = null;
    private CountDownTimer lockoutTimer = null;
    private boolean lockedOut = false;
    int lockType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppConfig.translucentStatus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = LayoutInflater.from(ConfirmLockPassword.this).inflate(R.layout.choose_lock_password, null);
        view.setBackgroundColor(this.getResources().getColor(R.color.client_setting_bg));
        setContentView(view);
        // Disable IME on our window since we provide our own keyboard
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // LockInitializer must be set up before hasSavedPassword and getLockoutDeadline read
        // preferences. It keeps the first context it gets, so calling it again on every create
        // does no harm.
        LockInitializer.init(getApplicationContext());

        View title = findViewById(R.id.lock_choose_lock_password_title);
        ImageView backImage = (ImageView) title.findViewById(R.id.lock_back_title_image);
        backImage.setOnClickListener(this);
        TextView titleText = (TextView) title.findViewById(R.id.lock_back_tile_text);
        titleText.setText(R.string.security_num_lock_title);
        titleText.setOnClickListener(this);

        keyboardLayout = (LinearLayout) findViewById(R.id.locker_keyboard);
        passwordEntry = (PasswordEntryView) findViewById(R.id.password_entry);
        passwordEntry.setPasswordCallback(this);
        keyboard = new PasswordKeypadController(this, keyboardLayout, passwordEntry);
        keyboard.setKeyboardMode(2);
        headerText = (TextView) findViewById(R.id.headerText);

        Intent intent = getIntent();
        if (intent != null) {
            lockType = intent.getIntExtra("lock_type", 0);
        }
        // The wrong-attempt count is a static, so it is lost if the process dies; saving it keeps
        // progress toward the next lockout. A restored instance skips the no-PIN check.
        if (savedInstanceState != null) {
            LockInitializer.wrongAttempts = savedInstanceState.getInt("num_wrong_attempts");
        } else if (!LockInitializer.hasSavedPassword()) {
            // Nothing to confirm, so the lock can be chosen straight away.
            finishConfirmed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("num_wrong_attempts", LockInitializer.wrongAttempts);
    }

    @Override
    protected void onResume() {
        StatsReporter.sendServiceEvent(this, 1, "passcodepage", "", "");
        super.onResume();
        // The deadline is read again on every resume because onPause drops the timer. Since it is
        // stored in preferences, leaving and coming back does not end a lockout early.
        final long deadline = LockInitializer.getLockoutDeadline();
        if (deadline != 0) {
            startLockout(deadline);
        } else {
            updateState(UnlockStage.NeedToUnlock);
        }
    }

    @Override
    protected void onPause() {
        StatsReporter.sendServiceTrack(this, 1, "passcodepageend", "", "");
        super.onPause();
        // Stops ticks from writing to the header while the screen is hidden; onResume starts a new
        // timer from the stored deadline.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
        if (keyboard != null) {
            keyboard.release();
            keyboard = null;
        }
        // The timer is cancelled above before these are cleared, because a later tick would use
        // headerText.
        passwordEntry = null;
        headerText = null;
        keyboardLayout = null;
        super.onDestroy();
    }

    private void updateState(UnlockStage state) {
        // Every state change empties the entry, so a half-typed PIN never carries over into a
        // lockout or a retry.
        passwordEntry.setPassword("");
        switch (state) {
            case NeedToUnlock:
                lockedOut = false;
                headerText.setText(R.string.lockpassword_enter_current_pin);
                break;
            case NeedToUnlockWrong:
                headerText.setText(R.string.lockpassword_wrong_pin);
                break;
            // The header is left for the timer's onTick to fill with the countdown.
            case LockedOut:
                lockedOut = true;
                break;
        }
    }

    /**
     * The keypad ignores entries until the deadline, showing the seconds left.
     */
    private void startLockout(final long elapsedRealtimeDeadline) {
        updateState(UnlockStage.LockedOut);
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        // getLockoutDeadline only returns deadlines in the next 30000 ms, so the timer runs for 0
        // to 30 s and ticks once a second.
        lockoutTimer = new CountDownTimer(elapsedRealtimeDeadline - SystemClock.elapsedRealtime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so 0 is never shown while time remains: 29001 ms shows 30 and 1 ms
                // shows 1.
                headerText.setText(getString(R.string.lockscreen_too_many_failed_attempts_countdown,
                        (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                updateState(UnlockStage.NeedToUnlock);
            }
        }.start();
    }

    @Override
    public void onCheckPassword() {
        // Entries made during a lockout are dropped without calling checkPassword, so they do not
        // add to the wrong-attempt count.
        if (lockedOut) {
            passwordEntry.setPassword("");
            return;
        }
        if (LockInitializer.checkPassword(passwordEntry.getPassword())) {
            // A correct PIN resets the wrong-attempt count.
            LockInitializer.wrongAttempts = 0;
            finishConfirmed();
        } else if (LockInitializer.getLockoutDeadline() != 0) {
            startLockout(LockInitializer.getLockoutDeadline());
        } else {
            updateState(UnlockStage.NeedToUnlockWrong);
        }
    }

    private void finishConfirmed() {
        // setResult must come before finish for the caller to receive the code.
        setResult(lockType == 101 ? 102 : 103);
        finish();
        startActivity(new Intent(ConfirmLockPassword.this, SecurityActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Closing from the title sets no result, so the caller gets RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.lock_back_title_image:
            case R.id.lock_back_tile_text:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.finishOnBackPressed) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
