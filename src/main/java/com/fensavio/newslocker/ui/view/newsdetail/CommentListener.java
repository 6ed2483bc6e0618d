/*
 * Callback that NewsListDetailView calls when a signed-in user taps its comment bar.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

public interface CommentListener {
    void onCommentClick();

}
