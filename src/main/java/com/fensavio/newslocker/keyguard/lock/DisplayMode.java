package com.fensavio.newslocker.keyguard.lock;

/**
 * How LockPatternView shows the current pattern: as drawn, replayed step by step (the demo), or
 * marked wrong.
 */
public enum DisplayMode {
    /**
     * Animate needs a non-empty pattern; setDisplayMode throws otherwise.
     */
    Correct, Animate, Wrong
}
