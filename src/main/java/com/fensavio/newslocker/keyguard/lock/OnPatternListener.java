package com.fensavio.newslocker.keyguard.lock;

import java.util.List;

/**
 * Drawing events of LockPatternView, as the lock-screen pattern pad uses them: a stroke starts,
 * the finger moves, a dot is added, the stroke ends.
 */
public interface OnPatternListener {
    void onPatternStarted();

    void onPatternProgress();

    void onPatternDotAdded(List pattern);

    /**
     * Not called for a stroke that hit no dot, nor on cancel.
     */
    void onPatternComplete(List pattern);
}
