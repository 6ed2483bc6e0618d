/*
 * Binds one news-list row: a title, a source line and three thumbnails, coloured from the theme
 * manager. init inflates the layout, finds the child views and records the unread and read title
 * colours. setData sends the thumbnails to the image container, updates the title size only when
 * the configured dimension changes, caps the title lines by language and stores the bean.
 * changeReadState picks the title colour from that bean's isRead flag. onThemeChange reloads the
 * themed colours only when night mode has flipped, then reapplies the read state. onDestroy and
 * destory forward to the container, and the other lifecycle callbacks do nothing.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.LinkedHashMap;

public class NewsThreePicItem extends NewsItemView implements
		LifecycleCallbacks {

	private NewsThreePicContainer mImageContainer;

	private TextView mTitleView;

	private TextView mSourceView;

	private View mDividerView;

	private RelativeLayout mContentView;

	private ImageView mTopIcon;

	/**
	 * Caches the theme state seen at init or at the last change, so onThemeChange can skip
	 * reloading when nothing has flipped.
	 */
	boolean mIsNightMode;

	public NewsThreePicItem(Context context) {
		super(context);
		init();
	}

	public NewsThreePicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsThreePicItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mIsNightMode = ThemeManager.getInstance().isBlackTheme();
		LayoutInflater.from(getContext()).inflate(
				R.layout.news_list_three_pic_item, this);
		mImageContainer = (NewsThreePicContainer) findViewById(R.id.image_container);
		mTitleView = (TextView) findViewById(R.id.three_news_title_view);
		mSourceView = (TextView) findViewById(R.id.three_news_source_view);
		mDividerView = (View) findViewById(R.id.divider_view);
		mContentView = (RelativeLayout) findViewById(R.id.content_view);
		mTopIcon = (ImageView) findViewById(R.id.topic_icon);

		// Theme colours and drawables are looked up by string key, so these keys must match the
		// theme manager's names.
		mTitleView.setTextColor(ThemeManager.getInstance().getThemeColor(
				"_list_item_text_color"));
		mSourceView.setTextColor(ThemeManager.getInstance().getThemeColor(
				"_source_text_color"));
		setContentBackgroundDrawable(ThemeManager.getInstance()
				.getThemeDrawable("_news_list_item_bg_selector"));
		setDividerColor(ThemeManager.getInstance().getThemeColor(
				"_list_line_color"));

		// The unread title colour uses the same key as the initial title colour. The read colour
		// comes from the source-colour key.
		mNoReadColor = ThemeManager.getInstance().getThemeColor(
				"_list_item_text_color");
		mReadColor = ThemeManager.getInstance().getThemeColor(
				"_list_item_source_color");
	}

	/**
	 * Starts at 0, so the first setData applies the configured size unless that size is itself 0.
	 */
	private int mTextSize;

	// current color of title
	private int mTextColor;

	/**
	 * changeReadState compares these colours against mTextColor, so setTextColor runs only when
	 * the chosen colour actually changes.
	 */
	private int mNoReadColor;

	private int mReadColor;

	@Override
	public void setData(NewsItem2 dataBean, LinkedHashMap ref) {

		if (dataBean.thumbImages != null) {
			// The raw map is passed through to loadImage, which stores a URL-to-view entry for
			// each loaded thumbnail.
			mImageContainer.loadImage(dataBean.thumbImages, ref);
		} else {
			mImageContainer.recycle(null);
			Logger.warn("ZSR", "NewsThreePicItem:实际释放图片操作");
		}

		// The size is compared in pixels and reapplied only on change, which avoids resetting the
		// text size on every bind.
		if (mTextSize != TextSizeManager.getInstance().getTextDimension(
				"_news_list_text_size")) {
			mTextSize = TextSizeManager.getInstance().getTextDimension(
					"_news_list_text_size");
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}

		mTitleView.setText(dataBean.title);
		// A language id of 1 caps the title at two lines; every other id allows three.
		if (LanguageManager.getInstance().getLanguageId() == 1) {
			mTitleView.setMaxLines(2);
		} else {
			mTitleView.setMaxLines(3);
		}

		mSourceView.setText(dataBean.source);
		// Stored after the views are updated. getData and changeReadState read this reference
		// later.
		mNewsDataBean = dataBean;

	}

	@Override
	public NewsItem2 getData() {
		return mNewsDataBean;
	}

	public void recycle(NewsItem2 dataBean) {
		mImageContainer.recycle(dataBean);
	}

	public void destory() {
		mImageContainer.onDestory();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart(Bundle monitor) {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// The same forwarding as destory, reached through the lifecycle callback.
		mImageContainer.onDestory();
	}

	@Override
	public void onMonitor(Bundle monitor) {

	}

	/**
	 * The theme colours are reloaded only when the black-theme flag differs from the cached one.
	 * After a flip, the source text takes mReadColor rather than the source-colour key used in
	 * init.
	 */
	public void onThemeChange() {
		if (mIsNightMode != ThemeManager.getInstance().isBlackTheme()) {
			mIsNightMode = ThemeManager.getInstance().isBlackTheme();
			setContentBackgroundDrawable(ThemeManager.getInstance()
					.getThemeDrawable("_news_list_item_bg_selector"));
			setDividerColor(ThemeManager.getInstance().getThemeColor(
					"_list_line_color"));

			mNoReadColor = ThemeManager.getInstance().getThemeColor(
					"_list_item_text_color");
			mReadColor = ThemeManager.getInstance().getThemeColor(
					"_list_item_source_color");
			mSourceView.setTextColor(mReadColor);
		}
		// Runs even when the theme did not flip, so a changed isRead flag still updates the title.
		changeReadState();
	}

	@Override
	public void changeReadState() {
		if (mNewsDataBean != null && mNewsDataBean.isRead) {
			if (mTextColor != mReadColor) {
				mTextColor = mReadColor;
				mTitleView.setTextColor(mTextColor);
			}
		} else {
			if (mTextColor != mNoReadColor) {
				mTextColor = mNoReadColor;
				mTitleView.setTextColor(mTextColor);
			}
		}
	}

	public void setTopIconImageResource(int resId) {
		mTopIcon.setImageResource(resId);
	}

	public void setTopIconVisible(int visible) {
		mTopIcon.setVisibility(visible);
	}

	public void setContentBackgroundDrawable(Drawable drawable) {
		mContentView.setBackgroundDrawable(drawable);
	}

	public void setDividerVisibile(int show) {
		mDividerView.setVisibility(show);
	}

	public void setDividerColor(int color) {
		mDividerView.setBackgroundColor(color);
	}

}
