/*
 * Selects whether the first welcome screen animates one slogan text or two.
 */
package com.fensavio.newslocker.ui.view.welcome;

enum WelcomeTextState {
    ONE_TEXT_STATE,// 只显示一行文字
    TWO_TEXT_STATE// 显示两行文字
}
