/*
 * Plain holder of an item's title, URL, type code, description.
 */
package com.fensavio.newslocker.ui.model;

public class ItemInfo {
    public String title;
    public String url;
    public int type;
    public String description;
}
