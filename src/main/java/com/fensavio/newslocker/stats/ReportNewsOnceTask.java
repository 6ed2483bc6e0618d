package com.fensavio.newslocker.stats;

import com.fensavio.newslocker.service.StatTracker;

/**
 * Records the first showing of a news item; StatsReporter.reportNewsOnce filters the repeats.
 */
class ReportNewsOnceTask implements Runnable {
    private final int type;
    private final String channel;
    private final String action;
    private final String newsId;
    private final String scene;
    private final String attr;

    ReportNewsOnceTask(int type, String channel, String action, String newsId, String scene,
                       String attr) {
        this.type = type;
        this.channel = channel;
        this.action = action;
        this.newsId = newsId;
        this.scene = scene;
        this.attr = attr;
    }

    @Override
    public void run() {
        StatTracker.getInstance().trackEvent(type, channel, action, newsId, scene, attr);
    }
}
