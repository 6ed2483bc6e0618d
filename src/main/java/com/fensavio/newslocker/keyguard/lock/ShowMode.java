package com.fensavio.newslocker.keyguard.lock;

/**
 * Transition state. The inline note gives each meaning.
 */
enum ShowMode {
    STAND, SHOW, HIDE;//正常、渐显、渐隐	
}
