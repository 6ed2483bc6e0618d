/*
 * Decodes the URL's bitmap through CacheManager.loadBitmap while running on ThreadPool.executor.
 * On success it passes the drawable and the bitmap's size in an ImageSetter to
 * NewsLockerApplication.post.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fensavio.newslocker.NewsLockerApplication;

class ImageLoadTask implements Runnable {
	
	final ImageDownloader owner;
	final Context context;
	final String url;
	/**
	 * When true, ImageSetter resizes the view to the screen before setting the image.
	 */
	final boolean scaleToScreen;
	final ImageView view;
	final boolean hideLoading;
	
	ImageLoadTask(ImageDownloader owner, Context context, String url, boolean scaleToScreen, ImageView view,
			boolean hideLoading) {
		super();
		this.owner = owner;
		this.context = context;
		this.url = url;
		this.scaleToScreen = scaleToScreen;
		this.view = view;
		this.hideLoading = hideLoading;
	}

	@Override
	public void run() {
		final Bitmap bitmap = CacheManager.loadBitmap(context, url);
		// A null bitmap leaves the view untouched.
		if (bitmap != null) {
			final int height = bitmap.getHeight();
			final int width = bitmap.getWidth();
			final BitmapDrawable drawable = new BitmapDrawable(bitmap);
			NewsLockerApplication.post(new ImageSetter(this, height, width, drawable));
		}
	}
	
}
