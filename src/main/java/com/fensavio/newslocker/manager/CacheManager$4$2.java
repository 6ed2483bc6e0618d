package com.fensavio.newslocker.manager;

import android.graphics.drawable.BitmapDrawable;

import com.fensavio.newslocker.image.ImageLoadListener;

/**
 * Empty listener: the preload needs no action once the fallback image loads.
 */
class CacheManager$4$2
    implements ImageLoadListener
{

    final CacheManager$4 owner;


    CacheManager$4$2(CacheManager$4 owner1)
    {
        owner = owner1;
    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmapdrawable, Object obj)
    {
    }
}
