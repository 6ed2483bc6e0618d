/*
 * Lets a holder ask a view to reload the comments for its current news item.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

public interface CommentRefreshable {
    void refreshComment();
}
