package com.fensavio.newslocker.keyguard.lock;

/**
 * Callback for asking that the entered password be checked. It carries no arguments, so the
 * listener has to read the input itself.
 */
interface PasswordCheckListener {
    void onCheckPassword();
}
