package com.fensavio.newslocker.keyguard.lock;

import java.util.List;

/**
 * Feeds pattern view events into the screen's fields. Most handlers do nothing once the screen is
 * recycled.
 */
class PatternUnlockListener implements OnPatternListener {
    final PatternUnlockScreen screen;

    PatternUnlockListener(PatternUnlockScreen screen) {
        this.screen = screen;
    }


    @Override
    public void onPatternStarted() {
        // Keep a pending cancel from clearing the pattern the user is drawing.
        if (!screen.mIsRecycle) {
            screen.mLockPatternView.removeCallbacks(screen.mCancelPatternRunnable);
        }
    }

    @Override
    public void onPatternProgress() {
        // do nothing
    }


    @Override
    public void onPatternDotAdded(List pattern) {
        if (screen.mVibratePattern != null) {
            // Vibrates once for each added dot.
            screen.mVibrator.vibrate(screen.mVibratePattern, -1);
        }
    }

    @Override
    public void onPatternComplete(List pattern) {
        if (!screen.mIsRecycle) {
            // On success both the global and the screen's failure counters reset. The pattern is
            // cleared before the success callback runs.
            if (LockInitializer.checkPattern(pattern)) {
                LockInitializer.wrongAttempts = 0;
                screen.mLockPatternView.setDisplayMode(DisplayMode.Correct);
                screen.mInstructions = "";
                screen.updateStatusLines();
                screen.mLockPatternView.clearPattern();
                screen.mCallback.onUnlockSucceeded();
                screen.mFailedPatternAttemptsSinceLastTimeout = 0;
            } else {
                screen.mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                // Only patterns of four or more dots count as a failed attempt and stay marked
                // wrong for 2 s. Shorter ones report no failure and are cleared after 200 ms.
                if (screen.mLockPatternView.getPattern() != null
                        && screen.mLockPatternView.getPattern().size() >= 4) {
                    screen.mCallback.onUnlockFailed();
                    screen.mInstructions = "";
                    screen.updateStatusLines();
                    screen.mLockPatternView.postDelayed(
                            screen.mCancelPatternRunnable,
                            2000L);
                } else {
                    screen.mInstructions = "";
                    screen.updateStatusLines();
                    screen.mLockPatternView.postDelayed(
                            screen.mCancelPatternRunnable,
                            200L);
                }
            }
        }
    }
}
