/*
 * Holds a title, an untyped item list and a position that starts at -1.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class Channel {

    public String title;

    /**集合、数据源*/
    public List items;

    public int position = -1;
}
