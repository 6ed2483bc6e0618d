/*
 * Callback given to ImageLoader for each main image that PreloadImagesTask preloads; onImageLoaded
 * takes no action, so nothing happens when an image arrives.
 */
package com.fensavio.newslocker.manager;

import android.graphics.drawable.BitmapDrawable;

import com.fensavio.newslocker.image.ImageLoadListener;

class PreloadImageListener
    implements ImageLoadListener
{

    final PreloadImagesTask owner;


    PreloadImageListener(PreloadImagesTask owner1)
    {
        owner = owner1;
    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmapdrawable, Object obj)
    {
    }
}
