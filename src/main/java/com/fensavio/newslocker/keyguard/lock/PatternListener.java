package com.fensavio.newslocker.keyguard.lock;

import java.util.List;

/**
 * Drawing events of LockPatternView, as the setting screens use them.
 */
public interface PatternListener {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List pattern);

    void onPatternDetected(List pattern);
}
