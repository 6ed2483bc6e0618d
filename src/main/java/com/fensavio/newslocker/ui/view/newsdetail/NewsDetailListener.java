/*
 * Callback through which a host can be asked to hide the soft keyboard.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

public interface NewsDetailListener {

    void hideKeyboard();

}
