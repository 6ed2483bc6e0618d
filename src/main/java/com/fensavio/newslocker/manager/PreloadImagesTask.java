/*
 * Walks a list of news items and asks ImageLoader to load each one's image into a fresh ImageView,
 * sized by the screen's shorter side. It uses the main image URL, or the thumbnail URL when the
 * main one is empty, and skips items that have neither.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.image.ImageLoader;

import java.util.List;

final class PreloadImagesTask
    implements Runnable
{

    /**
     * Raw list; each element is cast to NewsItem2 in run, so any other element type throws
     * ClassCastException there.
     */
    final List posts;

    final Context context;


    PreloadImagesTask(List list, Context context1)
    {
        posts = list;
        context = context1;
    }

    @Override
    public void run()
    {
        // preload each item's image, falling back to the thumbnail url when the main one is empty
        for(NewsItem2 f:(List<NewsItem2>) posts){
        	 ImageView intactIV = new ImageView(NewsLockerApplication.getInstance());
             // Shorter screen side: a 1080 by 1920 display gives 1080, which is passed to display
             // for each image.
             int screenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
             if (!TextUtils.isEmpty(f.image))
             {
                  ImageLoader.getInstance().display(f.image, intactIV, screenSize, 0, 0, true, false, new PreloadImageListener(this));
             }
             else if (!TextUtils.isEmpty(f.thumbImage))
             {
                 ImageLoader.getInstance().display(f.thumbImage, intactIV, screenSize, 0, 0, true, false, new PreloadThumbImageListener(this));
             }
        }
    }
}
