package com.fensavio.newslocker.keyguard.lock;

/**
 * Told by a lock-screen unlock pad (PIN or pattern) whether the entry was right.
 */
public interface UnlockCallback {
    /**
     * The PIN pad calls this after resetting the failure count.
     */
    void onUnlockSucceeded();

    void onUnlockFailed();
}
