package com.fensavio.newslocker.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An album's detail: its pictures' URLs in contents, with its counts.
 */
public class AlbumDetailBean implements Serializable {

    /**
     * Serializable, so any field added here must be serializable too or be transient.
     */
    public String id;
    public String title;
    public String albumUrl;
    public String sourceName;
    public String sourceId;
    public String categoryId;
    public long created;
    public int ups;
    public int downs;
    public int comments;
    public int likeType;
    public List<String> contents;
}
