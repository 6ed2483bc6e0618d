/*
 * Serializable news result; CacheManager.loadHomeNews sets total to the summed sizes of its three
 * lists.
 */
package com.fensavio.newslocker.bean;

import java.io.Serializable;
import java.util.List;

public class NewsResult implements Serializable {

    public String title;

    /**总数量*/
    public int total;

    public int page;

    public List list;

    public List hotList;

    public List adList;

    public String description;

}
