/*
 * Collects category, action and time through setters that return the builder itself, so calls
 * chain as new TrackEventBuilder().setCategory(c).setAction(a).setTime(t).
 */
package com.fensavio.newslocker.stats.model;

public class TrackEventBuilder {
    private String category;

    private long time;
    private String action;

    public String getCategory() {
        return category;
    }

    public TrackEventBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public TrackEventBuilder setTime(long time) {
        this.time = time;
        return this;
    }

    public String getAction() {
        return action;
    }

    public TrackEventBuilder setAction(String action) {
        this.action = action;
        return this;
    }


}
