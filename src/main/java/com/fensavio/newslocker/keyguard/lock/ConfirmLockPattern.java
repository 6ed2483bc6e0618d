/*
 * Asks the user to redraw the saved unlock pattern before SecurityActivity is opened. Strokes
 * reach patternListener, which checks them with LockInitializer.checkPattern. A match resets the
 * shared wrong-attempt count and leaves for SecurityActivity. A miss either shows the wrong state
 * with a delayed clear or, once LockInitializer reports a lockout deadline, disables the view
 * until a CountDownTimer reaches that deadline. updateState maps each UnlockStage onto the view's
 * enabled, input and display settings, and onResume reads the deadline again each time.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.SecurityActivity;
import com.fensavio.newslocker.util.AppConfig;

import java.util.List;

/**
 * Checks a drawn pattern against the saved one. It returns 102 when started with lock_type 101 and
 * 103 otherwise, and it finishes at once with the same code, opening SecurityActivity, if no
 * pattern is saved.
 */
public class ConfirmLockPattern extends Activity {
	Bitmap bitmap;
	
    /**
     * Delay before a wrongly drawn pattern is cleared.
     */
    private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;
    LockPatternView lockPatternView = null;
    private CountDownTimer lockoutTimer = null;
    private CharSequence header = null;
    private CharSequence footer = null;
    private CharSequence headerWrong = null;
    private CharSequence footerWrong = null;
    private ImageView backImage;
    private TextView  titleText;
    /**
     * Stays 0 when there is no intent or no lock_type extra, and 0 takes the 103 result path.
     */
    int lockType = 0;
    
    /**
     * The null check covers a run after onDestroy has released the view.
     */
    Runnable clearPatternRunnable = new Runnable() {
            public void run() {
                if (lockPatternView != null) {
                    lockPatternView.clearPattern();
                }
            }
        };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(AppConfig.translucentStatus){
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
       
        View view = LayoutInflater.from(ConfirmLockPattern.this).inflate(R.layout.confirm_lock_pattern, null);
        view.setBackgroundColor(this.getResources().getColor(R.color.client_setting_bg));
        setContentView(view);
        // Initialised before hasSavedPattern and checkPattern are used further down in this
        // activity.
        LockInitializer.init(getApplicationContext());
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // setInStealthMode receives the inverse of is_pattern_visible; that preference defaults to
        // true, so stealth mode is off unless it is set to false.
        lockPatternView.setInStealthMode(!sp.getBoolean("is_pattern_visible", true));
        backImage = (ImageView)findViewById(R.id.lock_back_title_image);
        backImage.setOnClickListener(new View.OnClickListener(){

        		public void onClick(View v) {
        			// The back arrow goes through onBackPressed, so it follows the same
        			// AppConfig.finishOnBackPressed rule as the back key.
        			onBackPressed();
				}
        	
        });
        titleText = (TextView)findViewById(R.id.lock_back_tile_text);
        titleText.setText(R.string.security_pattern_lock_title);
        // make it so unhandled touch events within the unlock screen go to the
        // lock pattern view.
        ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout))
                .setDefaultTouchRecepient(lockPatternView);
        
        final Intent intent = getIntent();
        if (intent != null) {
            header = intent.getCharSequenceExtra("com.jiubang.ConfirmLockPattern.header");
            footer = intent.getCharSequenceExtra("com.jiubang.ConfirmLockPattern.footer");
            headerWrong = intent.getCharSequenceExtra("com.jiubang.ConfirmLockPattern.header_wrong");
            footerWrong = intent.getCharSequenceExtra("com.jiubang.ConfirmLockPattern.footer_wrong");
            lockType = intent.getIntExtra("lock_type", 0);
        }
        
        
        lockPatternView.setOnPatternListener(patternListener);   
        // On recreation only the wrong-attempt count is put back, and the saved-pattern check is
        // skipped.
        if (savedInstanceState != null) {
            LockInitializer.wrongAttempts =  savedInstanceState.getInt("num_wrong_attempts");
        } else if (!LockInitializer.hasSavedPattern()){
        	if(lockType == 101) {
        		setResult(102);
        		finish();
        	}
        	else {
        		setResult(103);
        		finish();
        	}
            // Nothing to confirm, so the lock can be chosen straight away.
            startActivity(new Intent(ConfirmLockPattern.this, SecurityActivity.class));
        }
       
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the static wrong-attempt count so that onCreate can restore it when the activity
        // is recreated.
        outState.putInt("num_wrong_attempts", LockInitializer.wrongAttempts);
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (lockPatternView != null) {
            lockPatternView.destroy();
            lockPatternView = null;
        }
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
        header = null;
        footer = null;
        headerWrong = null;
        footerWrong = null;
        lockType = 0;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatsReporter.sendServiceTrack(this, 1,"patternpageend", "", "");
        super.onPause();
        // The timer is cancelled while the activity is paused; onResume reads the deadline again
        // and starts a new timer for the time that remains.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        StatsReporter.sendServiceEvent(this, 1,"patternpage", "", "");
        super.onResume();
        // A non-zero deadline means a lockout set by an earlier failure may still be running, so
        // the timer runs only until that deadline instead of restarting the full period.
        final long deadline = LockInitializer.getLockoutDeadline();
        if (deadline != 0) {
            startLockout(deadline);
        } else {
            updateState(UnlockStage.NeedToUnlock);
        }
    }

    
    /**
     * Update the state of the view
     */
    private void updateState(UnlockStage state) {
        switch (state) {
            case NeedToUnlock:                
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case NeedToUnlockWrong:
            	// The view stays enabled and takes input in the Wrong mode, so the user can retry;
            	// the rejected stroke stays visible until the delayed clear runs.
            	AppConfig.notifyWrongPattern(this);
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case LockedOut:
                // Only NeedToUnlock enables the view again, when the lockout timer ends or on a
                // later onResume with no deadline.
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
                break;
        }
    }
    
    /**
     * Cancels any pending clear first so that only one is queued; a stroke started within the 2000
     * ms cancels it through onPatternStart.
     */
    final void clearPatternDelayed() {
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
    }

    private PatternListener patternListener = new PatternListener() {
        @Override
        public void onPatternStart() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {            
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }
        
        @Override
        public void onPatternCellAdded(List entry) {
        }

        @Override
        public void onPatternDetected(List pattern) {
            
			// On a match the count is reset and the result code is chosen from lockType; finish()
			// only requests the close and returns, so SecurityActivity is still started
			// afterwards.
			if (LockInitializer.checkPattern(pattern)) {
				LockInitializer.wrongAttempts = 0;
				if (lockType == 101) {
					setResult(102);
					finish();
				} else {
					setResult(103);
					finish();
				}
                startActivity(new Intent(ConfirmLockPattern.this, SecurityActivity.class));
            } else if (LockInitializer.getLockoutDeadline() != 0) {
                // This failure reached the attempt limit: no input until the deadline.
                startLockout(LockInitializer.getLockoutDeadline());
            } else {
                // An ordinary miss shows the wrong state and clears the drawing after
                // PATTERN_CLEAR_TIMEOUT_MS.
                updateState(UnlockStage.NeedToUnlockWrong);
                clearPatternDelayed();
            }
        }
    };
    
    
    private void startLockout(final long elapsedRealtimeDeadline) {        
        // The view stays LockedOut until the deadline, then takes input again.
        updateState(UnlockStage.LockedOut);
        // The timer length is the time left until the deadline on the elapsedRealtime clock; for
        // example, a deadline 30000 ms ahead gives a 30-second timer with one-second ticks. onTick
        // does nothing, and the timer is kept in a field so that onPause and onDestroy can cancel
        // it.
        lockoutTimer = new CountDownTimer(elapsedRealtimeDeadline - SystemClock.elapsedRealtime(), 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                updateState(UnlockStage.NeedToUnlock);
            }
        }.start();
    }
        
    @Override
    public void onBackPressed() {
    	// When AppConfig.finishOnBackPressed is set, back only finishes; otherwise the default
    	// handling applies.
    	if(AppConfig.finishOnBackPressed){
    		finish();
    	}else {
    		super.onBackPressed();
    	}
    }

    
}
