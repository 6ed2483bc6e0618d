package com.fensavio.newslocker.ui.view.component;

/**
 * Callback with a single no-argument refresh method.
 */
public interface PullRefreshListener {
    public void onRefresh();
}
