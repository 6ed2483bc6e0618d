/*
 * Holds one tracked event's category, action, label, value and time as mutable fields. Category,
 * action and time have getters and setters, while label and value can only be set.
 */
package com.fensavio.newslocker.stats.model;

public class TrackEvent {
    private String category;
    private String action;
    private String label;
    private String value;
    private long time;

    public void setValue(String value){
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
