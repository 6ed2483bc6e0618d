/*
 * Update record whose two flags start false and whose strings start null.
 */
package com.fensavio.newslocker.bean;

public class UpdateInfo {
    public boolean forceUpdate = false;
    public String version;
    public String url;
    public boolean downloaded = false;

    public String name;
}
