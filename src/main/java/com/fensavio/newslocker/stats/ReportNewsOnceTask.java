package com.fensavio.newslocker.stats;

/**
 * Records the first showing of a news item; StatsReporter.reportNewsOnce filters the repeats.
 */
class ReportNewsOnceTask extends ReportNewsEventTask {

    /**
     * Runs just like ReportNewsEventTask; only its class differs.
     */
    ReportNewsOnceTask(int type, String channel, String action, String newsId, String scene,
                       String attr) {
        super(type, channel, action, newsId, scene, attr);
    }
}
