package com.fensavio.newslocker.keyguard.lock;

/**
 * States of a confirm screen: waiting for input, after a wrong entry, or locked out until the
 * deadline of LockInitializer.getLockoutDeadline().
 */
enum UnlockStage {
    NeedToUnlock, NeedToUnlockWrong, LockedOut
}
