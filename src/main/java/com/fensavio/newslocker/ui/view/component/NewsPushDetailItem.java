/*
 * Shows one news entry with a title, a source line and a square thumbnail. setNewsData ignores
 * null or same-newsId data, switches the view to a hardware layer and reports event 23 to the
 * parent. loadFirstData fills the views straight away. loadNextData fades the tile out, refills it
 * from the stored data when the fade ends, fades it back in and restarts the timer that sends the
 * shown report. Each image load is tagged with its URL, so a result that arrives after the URL has
 * changed is not drawn. 300 ms after any load, the view goes back to a software layer.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

public class NewsPushDetailItem extends NewsPushRectItemImpl implements ChildEventListener {
	TextView mTitleText;
	TextView mSourceText;
	NewsPushImageView mImage;
	int mWidth;
	int mHeight;

	public NewsPushDetailItem(Context context) {
		super(context);
		init();
	}

	public NewsPushDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsPushDetailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.news_push_detail_item, this);

		setBackgroundColor(Color.WHITE);

		mTitleText = (TextView) findViewById(R.id.push_item_text);
		mSourceText = (TextView) findViewById(R.id.push_item_source);
		mImage = (NewsPushImageView) findViewById(R.id.push_item_image);
		mImage.setNeedAnim(true);
		// The default request size is an 82dp square until setSize changes it.
		mWidth = mHeight = DensityUtil.dp2px(82.0f);

		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setSize(int w, int h) {
		RelativeLayout.LayoutParams params = (LayoutParams) mImage.getLayoutParams();
		// The image side is the given height less the left margin on both sides; for example,
		// h=200px with a 10px margin gives a 180x180px image, and w is not used.
		int size = h - params.leftMargin * 2;

		params.width = size;
		params.height = size;

		mWidth = size;
		mHeight = size;
	}

	@Override
	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	@Override
	public void setSource(String source) {
		mSourceText.setText(source);
	}

	@Override
	public void loadImage(String url) {
		mImage.setImgUrl(url);
		ImageLoader.getInstance().load(url, mImage, mWidth, mHeight, 0, false, true, new ImageLoadListener() {

			@Override
			public void onImageLoaded(BitmapDrawable drawable, Object tag) {
				// The tag is compared, ignoring case, with the URL last set on the image view, so
				// a slow load for an earlier item is dropped.
				if (((String) tag).equalsIgnoreCase(mImage.getImgUrl())) {
					mImage.setImageDrawable(drawable);
				}

				// This undoes the hardware layer set in setNewsData, but only after the image has
				// had 300 ms to show.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setLayerType(LAYER_TYPE_SOFTWARE, null);
					}
				}, 300);
				Logger.verbose("pushnews", "image load over!!!");
			}
		});
	}

	@Override
	public void setNewsData(NewsItem2 newsItem2) {
		// Null data and data with the same newsId leave the current content and the layer type
		// unchanged.
		if (newsItem2 == null || (mDataBean != null && mDataBean.newsId.equals(newsItem2.newsId))) {
			return;
		}
		super.setNewsData(newsItem2);
		setLayerType(LAYER_TYPE_HARDWARE, null);
		// The event goes out through OnChildEventCallback below, which sends it on to the parent.
		OnChildEventCallback(this, 23, 0, 0, null);
	}

	public void startHideAnim() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		// fillAfter holds the tile at zero alpha from the end of the fade-out until the fade-in
		// starts.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the data was cleared during the fade, the tile stays invisible and faded out.
				if (mDataBean != null) {
					setTitle(mDataBean.title);
					setSource(mDataBean.source);
					mImage.setImageDrawable(null);
					ImageLoader.getInstance().recycle(mImage);
					loadImage(mDataBean.thumbImage);
					startShowAnim();

					setVisibility(View.VISIBLE);
				}
			}
		});

		this.startAnimation(animation);
		// The view is hidden as soon as the fade starts, and onAnimationEnd makes it visible
		// again.
		setVisibility(View.INVISIBLE);
	}

	public void startShowAnim() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);

		this.startAnimation(animation);
	}

	@Override
	public boolean OnChildEventCallback(Object child, int eventType, int param1, int param2, Object object) {
		// The parent always gets this view as the child, whatever child was passed in, and the
		// method itself always returns false.
		if (getParent() instanceof ChildEventListener) {
			((ChildEventListener) getParent()).OnChildEventCallback(this, eventType, param1, param2, object);
		}
		return false;
	}

	@Override
	public void loadFirstData() {
		if (mDataBean != null) {
			setTitle(mDataBean.title);
			setSource(mDataBean.source);
			loadImage(mDataBean.thumbImage);
		}
		// The tile counts as loaded even when there was no data to show.
		mIsLoadDataFinish = true;
	}

	@Override
	public void loadNextData() {
		startHideAnim();
		//统计推送出现的数量
		if (mDataBean != null) {
			// Stopping first removes any report still waiting, so each swap leaves at most one
			// pending shown report.
			stopCaculateTrack();
			startCaculateTrack();
		}
	}
}
