/*
 * Banner tile for a recommended story that inflates a layout with an image and a title. setData
 * and setTopicData put the bean's title in the text and ask the shared ImageLoader for an image
 * URL with "?banner" appended, at the given size and with a large placeholder drawable. The bean
 * and the size are kept in fields so reloadImage can repeat the request later. One of the two
 * setters must therefore run before reloadImage or getData.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;

public class NewsListRecommendItem extends FrameLayout {
	private RecyclingImageView mRecommendImage;
	private TextView mNewsName;
	NewsItem2 mDataBean;
	/**
	 * Holds the size passed to the last setter, which reloadImage reuses.
	 */
	private int mHeight;
	private int mWidth;

	public NewsListRecommendItem(Context context) {
		super(context);
		init();
	}

	public NewsListRecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsListRecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.news_list_recommend_banner_item, this);
		mRecommendImage = (RecyclingImageView) findViewById(R.id.recommend_image_item);
		mNewsName = (TextView) findViewById(R.id.recommend_title);
	}

	public void setData(NewsItem2 dataBean, int width, int height) {
		mDataBean = dataBean;
		mNewsName.setText(mDataBean.title);
		mWidth = width;
		mHeight = height;
		Logger.verbose("ImageCache","mRecommendImage width:"+width+" height: "+height);
		// The "?banner" suffix is part of the URL string handed to the loader, and reloadImage
		// builds the same string.
		ImageLoader.getInstance().loadImage(mDataBean.image + "?banner", mRecommendImage, width, height, R.drawable.news_default_big_bg, false, true, null);

	}
	
	/**
	 * Loads titleImage instead of image, but reloadImage always reloads image.
	 */
	public void setTopicData(NewsItem2 dataBean, int width, int height) {
		mDataBean = dataBean;
		mNewsName.setText(mDataBean.title);
		mWidth = width;
		mHeight = height;
		Logger.verbose("ImageCache","mRecommendImage width:"+width+" height: "+height);
		ImageLoader.getInstance().loadImage(mDataBean.titleImage + "?banner", mRecommendImage, width, height, R.drawable.news_default_big_bg, false, true, null);

	}



    public void reloadImage() {
        ImageLoader.getInstance().loadImage(mDataBean.image + "?banner", mRecommendImage, mWidth, mHeight, R.drawable.news_default_big_bg, false, true, null);
    }

	public NewsItem2 getData() {
		return mDataBean;
	}

    /**
     * Clearing the drawable drops the tile's reference to its bitmap.
     */
    public void destory(){
        mRecommendImage.setImageDrawable(null);
    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// This only delegates and adds no drawing of its own.
		super.dispatchDraw(canvas);
	}
}
