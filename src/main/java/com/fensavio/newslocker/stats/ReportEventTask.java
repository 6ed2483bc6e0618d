package com.fensavio.newslocker.stats;

import com.fensavio.newslocker.service.StatTracker;

/**
 * Records one live event with a channel, an action and a news id.
 */
class ReportEventTask implements Runnable {
    private final String channel;
    private final String action;
    private final String newsId;

    ReportEventTask(String channel, String action, String newsId) {
        this.channel = channel;
        this.action = action;
        this.newsId = newsId;
    }

    @Override
    public void run() {
        // All values are fixed at construction, so the task reports what the caller had when it
        // was queued.
        StatTracker.getInstance().trackLive(channel, action, newsId, "");
    }
}
