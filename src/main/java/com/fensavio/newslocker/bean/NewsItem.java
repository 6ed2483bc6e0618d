/*
 * Serializable news entry with a title, link, summary, image link, read count and UserInfo source.
 */
package com.fensavio.newslocker.bean;

import java.io.Serializable;

public class NewsItem implements Serializable{

    public int type;

    public String title;

    public UserInfo source;

    public String url;

    public String summary;

    public String imageUrl;

    public int readCount;
}
