/*
 * Plain holder for one image: position, URL and type code.
 */
package com.fensavio.newslocker.ui.model;

public class ImageItem {
    public int position;
    public String imageUrl;
    public int imageType;

}
