/*
 * Lays out three equal thumbnail slots side by side and fills each one from an image URL. init
 * sizes every slot from the shorter screen side, minus edge margins and the gaps between slots,
 * and adds three image children. onLayout places those children left to right at that size.
 * loadImage tags each child with its URL, drops stale content, records the child in the caller's
 * map and asks the shared ImageLoader for a bitmap at slot size. The load callback applies a
 * result only if the view still carries the same URL and is still empty.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class NewsThreePicContainer extends FrameLayout {

	public NewsThreePicContainer(Context context) {
		super(context);
		init();
	}

	public NewsThreePicContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsThreePicContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private int mItemWidth;

	private int mItemHeight;

	private int mPicPadding;

	/**
	 * Taking the smaller of width and height gives the same slot size in portrait and landscape.
	 * For example, with a 1080 px short side, a 30 px edge and 12 px padding, the width is (1080 -
	 * 60 - 24) / 3 = 332 and the height is 332 * 75 / 100 = 249, using integer division.
	 */
	private void init() {
		int screenWidth = 0;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 当前屏幕宽度
		if (dm.widthPixels < dm.heightPixels) {
			screenWidth = dm.widthPixels;
		} else {
			screenWidth = dm.heightPixels;
		}

		int c = getResources()
				.getDimensionPixelSize(R.dimen.news_edge_width);

		mPicPadding = getResources().getDimensionPixelSize(
				R.dimen.news_list_three_pic_item_pic_padding);

		// 屏幕宽度减去两边边界宽度，除3相隔两个padding,所以再/3
		mItemWidth = (screenWidth - c * 2 - mPicPadding * 2) / 3;

		mItemHeight = mItemWidth * 75 / 100;

		// The three children made here set the child count that loadImage, recycle and onLayout
		// all iterate over.
		for (int i = 0; i < 3; i++) {
			NewsItemImageView newsItemImage = new NewsItemImageView(
					getContext());
			newsItemImage.setNeedAnim(true);
			newsItemImage.setLayoutParams(new LayoutParams(mItemWidth,
					mItemHeight));
			addView(newsItemImage);
		}
	}

	/**
	 * Loads at most getChildCount() URLs, so extra entries are ignored and children beyond a short
	 * array keep what they had. Each URL maps to its view in mImageCallBackList, and a repeated
	 * URL overwrites the earlier entry.
	 */
	public void loadImage(String[] imageList,
			final LinkedHashMap mImageCallBackList) {
		for (int i = 0; i < imageList.length && i < getChildCount(); i++) {
			final RecyclingImageView newsItemImage = (RecyclingImageView) getChildAt(i);
			String temp = (String) newsItemImage.getTag();
			// If the view was bound to a different URL (compared ignoring case), its pending
			// request is cancelled before the view is rebound.
			if (temp != null && !temp.equalsIgnoreCase(imageList[i])) {
				ImageLoader.getInstance().cancel(newsItemImage);
			}
			if (newsItemImage.getTag() == null
					|| !newsItemImage.getTag().toString()
							.equals(imageList[i])) {
				// The drawable is cleared only when the URL changes. A rebind to the same URL
				// keeps the current image, and the callback then declines to replace it because it
				// only fills empty views.
				newsItemImage.setImageDrawable(null);
			}
			newsItemImage.setTag(imageList[i]);
			mImageCallBackList.put(imageList[i], newsItemImage);
			// The callback holds the view only through this weak reference, so a collected view
			// yields null and the result is dropped.
			final WeakReference<RecyclingImageView> reference = new WeakReference<RecyclingImageView>(
					newsItemImage);
			final long startTime = System.currentTimeMillis();
			ImageLoader.getInstance().displayImage(imageList[i],
					newsItemImage, mItemWidth, mItemHeight, 0, false, true,
					new ImageLoadListener() {

						@Override
						public void onImageLoaded(BitmapDrawable drawable,
								Object data) {
							// Any exception in the callback, such as data that is not a String, is
							// caught and printed here instead of reaching the loader.
							try {
								String url = (String) data;
								RecyclingImageView imageView = reference
										.get();
								Logger.debug("detail", "!!loadImage finish");
								// Four checks guard the update. The view must still exist, its tag
								// must still equal this URL, which matters because list rows are
								// reused for other items. It must have no drawable yet, and the
								// result must be non-null.
								if (imageView != null
										&& url.equalsIgnoreCase((String) imageView
												.getTag())
										&& imageView.getDrawable() == null
										&& drawable != null) {
									Logger.debug("detail", "!!loadImage setImage:" + url);
									Bitmap bitmap = drawable.getBitmap();
									// A recycled bitmap is skipped, because drawing it would fail.
									if (bitmap != null
											&& !bitmap.isRecycled()) {
										BitmapDrawable d = (BitmapDrawable) imageView
												.getDrawable();
										if (d == null
												|| !(d instanceof BitmapDrawable)
												|| ((BitmapDrawable) d)
														.getBitmap() != bitmap) {
											imageView
													.setImageDrawable(drawable);
										}
										long cost = System.currentTimeMillis()
												- startTime;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Builds one URL per child. Every slot is null when dataBean is null. Otherwise a slot takes
	 * the thumbImages entry at the same index, or null past the end of that array. When
	 * thumbImages is null, the slots keep their default null.
	 */
	public void recycle(NewsItem2 dataBean) {
		String[] urls = new String[getChildCount()];
		if (dataBean == null) {
			for (int i = 0; i < getChildCount(); i++) {
				urls[i] = null;
			}
		} else if (dataBean.thumbImages != null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (i >= dataBean.thumbImages.length) {
					urls[i] = null;
				} else {
					urls[i] = dataBean.thumbImages[i];
				}
			}
		}

		for (int i = 0; i < getChildCount(); i++) 
		{
		}
	}

	public void onDestory() {
	}

	/**
	 * Ignores the given bounds and uses the sizes computed in init. Child i starts at i *
	 * (mItemWidth + mPicPadding): with 332 and 12, the spans are 0–332, 344–676 and 688–1020.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * mItemWidth + i * mPicPadding, 0, i * mItemWidth
					+ i * mPicPadding + mItemWidth, mItemHeight);
		}
	}
}
