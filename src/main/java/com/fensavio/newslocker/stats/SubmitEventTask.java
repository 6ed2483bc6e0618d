package com.fensavio.newslocker.stats;

import com.fensavio.newslocker.service.StatTracker;

/**
 * Records one setting state as static data.
 */
class SubmitEventTask implements Runnable {
    private final String category;
    private final String action;
    private final String label;
    private final String value;

    SubmitEventTask(String category, String action, String label, String value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public void run() {
        // The four values go to trackStatic unchanged.
        StatTracker.getInstance().trackStatic(category, action, label, value);
    }
}
