/*
 * Applies a decoded drawable to the owning ImageLoadTask's view, optionally resizing the view
 * first, then tags the view and, when asked, broadcasts ALBUM_LOADING_HIDE.
 */
package com.fensavio.newslocker.manager;

import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;

class ImageSetter implements Runnable {
	
	final ImageLoadTask owner;
	final int height;
	final int width;
	final BitmapDrawable drawable;
	
	ImageSetter(ImageLoadTask owner, int height, int width, BitmapDrawable drawable) {
		this.owner = owner;
		this.height = height;
		this.width = width;
		this.drawable = drawable;
	}
	
	@Override
	public void run() {
		if (owner.scaleToScreen) {
			// The cast requires the view's layout params to be RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.view.getLayoutParams();
			params.width = Math.min(owner.context.getResources().getDisplayMetrics().widthPixels, owner.context.getResources().getDisplayMetrics().heightPixels);
			// Width is the shorter screen side and height keeps the bitmap's aspect ratio: a
			// 400x300 bitmap on a 1080x1920 screen gives 1080x810.
			params.height = params.width * this.height / this.width;
			owner.view.setLayoutParams(params);
		}
		owner.view.setImageDrawable(this.drawable);
		owner.view.setTag(1);
		if (owner.hideLoading) {
			MessageBus.getInstance().post(MessageType.ALBUM_LOADING_HIDE, null);
		}
	}
}
