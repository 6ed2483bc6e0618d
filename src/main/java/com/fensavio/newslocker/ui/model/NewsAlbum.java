/*
 * Plain holder for an album: title, URL, count and images.
 */
package com.fensavio.newslocker.ui.model;

public class NewsAlbum {
    public String albumTitle;
    public String albumUrl;
    public int imageCount;
    public ImageItem[] images;

}
