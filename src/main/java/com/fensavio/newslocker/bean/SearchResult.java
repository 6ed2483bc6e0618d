/*
 * Holds an untyped item list with icon, title, subtitle and link strings.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class SearchResult {

    public List items;

    public String icon, title, subtitle;

    public String link;
}
