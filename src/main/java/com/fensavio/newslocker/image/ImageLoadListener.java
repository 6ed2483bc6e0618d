package com.fensavio.newslocker.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told on the UI thread when a load ends: the drawable, or null when nothing could be loaded, and
 * the data (the url, path or drawable name) the load was started with.
 */
public interface ImageLoadListener {

    /**
     * drawable may be null. data is the same object the load was started with.
     */
    void onImageLoaded(BitmapDrawable drawable, Object data);
}
