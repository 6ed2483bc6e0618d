/*
 * Lets the user set an unlock pattern by drawing it twice on a LockPatternView. The view reports
 * strokes to patternListener, which checks the length and the confirmation match and moves the
 * activity through PatternStage values. setStage updates the header, turns input on or off, sets
 * the display mode and, for some stages, clears the view, schedules a delayed clear or moves on to
 * the next stage. The first accepted pattern is kept in chosenPattern and is saved as a string,
 * with the stage ordinal, across recreation. When the confirmation matches, finishWithPattern
 * stores the pattern and returns result 104 with an encoded copy.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChooseLockPattern extends Activity implements View.OnClickListener {
    Bitmap bitmap;

    protected TextView headerText = null;
    protected LockPatternView lockPatternView = null;
    /**
     * Copy of the first accepted pattern, which always has at least four cells; null until then,
     * and emptied in onDestroy.
     */
    protected List chosenPattern = null;
    
    /**
     * Four-cell sample that the help screen animates; wrapped unmodifiable because it is handed to
     * the view.
     */
    private final List demoPattern = 
        Collections.unmodifiableList(buildDemoPattern());

    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected PatternListener patternListener = new PatternListener() {
            
        @Override
        public void onPatternStart() {
            // A new stroke cancels any pending clear, so a delayed clear left by a rejected
            // attempt cannot wipe the pattern now being drawn.
            lockPatternView.removeCallbacks(clearPatternRunnable);
            c();
        }

        private void c() {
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
            // In both confirm stages the stroke is compared with chosenPattern by List.equals,
            // element by element in order; a mismatch leads to ConfirmWrong, from which the user
            // can draw again.
            if (stage == PatternStage.NeedToConfirm || 
                    stage == PatternStage.ConfirmWrong) {
                if (chosenPattern == null) throw new IllegalStateException(
                        "null chosen pattern in stage 'need to confirm");
                if (chosenPattern.equals(pattern)) {
                    setStage(PatternStage.ChoiceConfirmed);
                } else {
                    setStage(PatternStage.ConfirmWrong);
                }
            } else if ((stage == PatternStage.Introduction) ||
                    (stage == PatternStage.ChoiceTooShort)){
                // Fewer than four cells are rejected: a three-cell stroke gives ChoiceTooShort,
                // and the next stroke is judged again from that stage.
                if (pattern.size() < 4) {
                    setStage(PatternStage.ChoiceTooShort);
                } else {
                    // A separate copy is kept, so the stored choice does not depend on the list
                    // the listener was handed.
                    chosenPattern = new ArrayList(pattern);
                    setStage(PatternStage.FirstChoiceValid);
                }
            } else {
                throw new IllegalStateException("Unexpected stage " + stage + " when " +
                        "entering the pattern.");
            }
        }
    };
    PatternStage stage = PatternStage.Introduction;
    /**
     * Posted by scheduleClear; the null check covers a run after onDestroy has released the view.
     */
    Runnable clearPatternRunnable = new Runnable() {
            public void run() {
                if (lockPatternView != null) {
                    lockPatternView.clearPattern();
                }
            }
        };
        
    private List buildDemoPattern() {
        List pattern = new ArrayList();
        pattern.add(PatternCell.of(0, 0));
        pattern.add(PatternCell.of(0, 1));
        pattern.add(PatternCell.of(1, 1));
        pattern.add(PatternCell.of(2, 1));
        return pattern;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        // For request 55, any result other than 103 ends this activity with result 1; in both
        // cases the stage returns to Introduction.
        case 55:
            if(resultCode != 103) {
                setResult(1);
                finish();
            }
            setStage(PatternStage.Introduction);
            break;
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppConfig.translucentStatus){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // requestWindowFeature has to come before setContentView, which setupViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LockInitializer.init(this);
        setupViews();
        // make it so unhandled touch events within the unlock screen go to the
        // lock pattern view.
        ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout))
                .setDefaultTouchRecepient(lockPatternView);
        // A fresh start begins in Introduction. After recreation, the stage is restored by
        // ordinal, so reordering the PatternStage constants changes which stage a saved number
        // maps to.
        if (savedInstanceState == null) {
            setStage(PatternStage.Introduction);
        } else {
            final String patternString = savedInstanceState.getString(
                    "chosenPattern");
            if (patternString != null) {
                // The pattern is restored before setStage because the ChoiceConfirmed stage goes
                // straight to finishWithPattern, which reads chosenPattern.
                chosenPattern = LockInitializer.stringToPattern(patternString);
            }
            setStage(PatternStage.values()[savedInstanceState.getInt("uiStage")]);
        }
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
        if (chosenPattern != null) {
            chosenPattern.clear();
            chosenPattern = null;
        }
        headerText = null;
        super.onDestroy();
    }
    
    /**
     * Inflates the layout and wires up the header, pattern view and title bar.
     */
    protected void setupViews() {
    	View view = LayoutInflater.from(ChooseLockPattern.this).inflate(R.layout.choose_lock_pattern, null);
    	view.setBackgroundColor(this.getResources().getColor(R.color.client_setting_bg));
        setContentView(view);
        headerText = (TextView) findViewById(R.id.headerText);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        lockPatternView.setOnPatternListener(patternListener);
        
        
       
        
        View 	v1 = (View)findViewById(R.id.lock_pattern_lock_title);
		ImageView backImage = (ImageView)v1.findViewById(R.id.lock_back_title_image);
		backImage.setOnClickListener(this);
		TextView titleText = (TextView)v1.findViewById(R.id.lock_back_tile_text);
		titleText.setText(R.string.security_pattern_lock_title);
		titleText.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.lock_back_title_image:
        case R.id.lock_back_tile_text:
            finish();
           
            break;
      }    
    }
		
    
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, if it is not a repeat, leaves the help screen for Introduction instead of closing
        // the activity. Menu in Introduction opens the help screen. All other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && stage == PatternStage.HelpScreen) {
            setStage(PatternStage.Introduction);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && stage == PatternStage.Introduction) {
            setStage(PatternStage.HelpScreen);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stage is written as an ordinal and the pattern through
        // LockInitializer.patternToString, which matches how onCreate reads them back.
        outState.putInt("uiStage", stage.ordinal());
        if (chosenPattern != null) {
            outState.putString("chosenPattern",
                    LockInitializer.patternToString(chosenPattern));
        }
    }

    /**
     * Updates the header message and the pattern view for the given stage.
     */
    protected void setStage(PatternStage stage) {  
        
        // state-dependent message/header
        this.stage = stage;        
        // ChoiceTooShort's header is a format string filled with the minimum of 4 cells, the same
        // threshold that onPatternDetected applies.
        if (stage == PatternStage.ChoiceTooShort) {
            headerText.setText(
                    getResources().getString(
                            stage.headerMessage,
                            4));
        } else {
        	// ChoiceConfirmed leaves the header unchanged because the activity finishes; a
        	// headerMessage of -1 means there is no text, so the header is blanked.
        	if(stage != PatternStage.ChoiceConfirmed) {
        		if(stage.headerMessage != -1)
        			headerText.setText(stage.headerMessage);
        		else headerText.setText("");
        	}
        }
		
        
        // same for whether the patten is enabled
        if (stage.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }

        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.
        lockPatternView.setDisplayMode(DisplayMode.Correct);

        switch (this.stage) {
            case Introduction:
                lockPatternView.clearPattern();
                break;
            case HelpScreen:
                lockPatternView.setPattern(DisplayMode.Animate, demoPattern);
                break;
            case ChoiceTooShort:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);                
                // The rejected stroke stays on screen in Wrong mode for 2000 ms before
                // clearPatternRunnable removes it, unless a new stroke starts first and cancels
                // the clear.
                scheduleClear();
                break;
            case FirstChoiceValid:
                lockPatternView.clearPattern();
                lockPatternView.setDisplayMode(DisplayMode.Correct);
                // FirstChoiceValid is transient: setStage calls itself to move straight to
                // NeedToConfirm, so the header is at once replaced by NeedToConfirm's header and
                // the cleared view waits for the second drawing.
                setStage(PatternStage.NeedToConfirm);
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                scheduleClear();
                break;
            case ChoiceConfirmed:
            	finishWithPattern();
            	break;
        }
    }
    
    private void scheduleClear() {
        // Removing the callback first keeps at most one clear queued, so a fresh failure restarts
        // the 2000 ms delay instead of adding a second clear.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000);
    }
    
    /**
     * The previous lock is cleared before the new pattern is saved. Then lock type 2 is recorded,
     * and result 104 is returned with the encoded pattern and lock_type 2 as extras.
     */
    private void finishWithPattern() {
    	LockInitializer.clearLock();
    	LockInitializer.savePattern(chosenPattern);
    	PrefsManager.getInstance().putInt("pref_key_lock_type", 2);
    	Intent result = new Intent();
    	result.putExtra("password", encodePattern(chosenPattern));
    	result.putExtra("lock_type", 2);
    	setResult(104, result);
    	finish();
    }
    
    /**
     * Each cell adds the number row * 3 + column + 1 to the string: row 0 column 0, row 1 column 1
     * and row 2 column 2 give "159". With rows and columns 0 to 2, each cell maps to its own digit
     * from 1 to 9.
     */
    private String encodePattern(List pattern) {
        String encode = "";
        for (Iterator i = pattern.iterator(); i.hasNext();) {
            PatternCell patternCell = (PatternCell) i.next();
            encode += (patternCell.row * 3 + patternCell.column + 1);
        }
        return encode;
    }
    
    @Override
    public void onBackPressed() {
    	if(AppConfig.finishOnBackPressed){
    		finish();
    	}else {
    		super.onBackPressed();
    	}
    }

	@Override
	protected void onResume() {
            // Each visible period is bracketed by a choosepatternpage event on resume and a
            // choosepatternpageend track on pause.
            StatsReporter.sendServiceEvent(this, 1,"choosepatternpage", "", "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(this, 1, "choosepatternpageend", "", "");
		super.onPause();
	}
    
}
