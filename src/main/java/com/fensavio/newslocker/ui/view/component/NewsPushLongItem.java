/*
 * Shows one news entry as a wide image with its title over a gradient strip, and loads the full
 * image field rather than thumbImage. It has no source view, so setSource falls to the empty base
 * method. The flow matches the other push items: setNewsData filters and stores the data, switches
 * to a hardware layer and reports event 23 to the parent; loadFirstData fills the views at once;
 * loadNextData fades out, refills, fades in and restarts the shown report. Image results are
 * matched to the current URL before they are drawn, and the layer goes back to software 300 ms
 * after each load.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

/**
 * 新闻推送条目的长图
 *
 */
public class NewsPushLongItem extends NewsPushRectItemImpl implements ChildEventListener {
	TextView mTitleText;
	NewsPushImageView mImage;
	private int mWidth;
	private int mHeight;

	public NewsPushLongItem(Context context) {
		super(context);
		init();
	}

	public NewsPushLongItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsPushLongItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.news_push_long_item, this);
		mTitleText = (TextView) findViewById(R.id.push_item_text);
		// The gradient sits behind the title text so that it stays readable over the image.
		mTitleText.setBackgroundResource(R.drawable.lock_bottom_gradual_bg);
		mImage = (NewsPushImageView) findViewById(R.id.push_item_image);
		mImage.setNeedAnim(true);

		int width = DensityUtil.dp2px(98.0f);
		int height = DensityUtil.dp2px(98.0f);
		// The default request size is twice as wide as it is high; at a density of 2, 98dp is
		// 196px, which gives a 392x196px load.
		mWidth = width * 2;
		mHeight = height;
		
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * This only changes the size passed to later image loads and does not resize any view.
	 */
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void setTitle(String title) {
		mTitleText.setText(title);
	}
	
	@Override
	public void loadImage(String url) {
		mImage.setImgUrl(url);
		ImageLoader.getInstance().load(url, mImage, mWidth, mHeight, 0, false, true, new ImageLoadListener() {

			@Override
			public void onImageLoaded(BitmapDrawable drawable, Object tag) {
				// A result whose tag does not match the URL now set, ignoring case, belongs to an
				// earlier item and is dropped.
				if (((String) tag).equalsIgnoreCase(mImage.getImgUrl())) {
					mImage.setImageDrawable(drawable);
				}

				// This reverts the hardware layer from setNewsData 300 ms after the load.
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
		// Null data and a repeat of the current newsId are ignored.
		if (newsItem2 == null || (mDataBean != null && mDataBean.newsId.equals(newsItem2.newsId))) {
			return;
		}
		// Here the layer is switched before the data is stored, but nothing in between reads the
		// layer.
		setLayerType(LAYER_TYPE_HARDWARE, null);
		super.setNewsData(newsItem2);
		// Event 23 reaches the parent through OnChildEventCallback below.
		OnChildEventCallback(this, 23, 0, 0, null);
	}

	public void startHideAnim() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		// There is no fillAfter here, so the view is hidden through setVisibility instead.
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the data was cleared during the fade, the tile is left invisible.
				if (mDataBean != null) {
					setTitle(mDataBean.title);
					// This does nothing in this class, because it has no source text.
					setSource(mDataBean.source);
					mImage.setImageDrawable(null);
					ImageLoader.getInstance().recycle(mImage);
					// This item uses the wide image, unlike the square items, which use thumbImage.
					loadImage(mDataBean.image);

					// The view is made visible before the fade-in, so the fade runs on a visible
					// view.
					setVisibility(View.VISIBLE);
					startShowAnim();
				}
			}
		});

		this.startAnimation(animation);
		setVisibility(View.INVISIBLE);
	}

	public void startShowAnim() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		
		this.startAnimation(animation);
	}

	@Override
	public boolean OnChildEventCallback(Object child, int eventType, int param1, int param2, Object object) {
		// This always forwards with itself as the child, and always returns false.
		if (getParent() instanceof ChildEventListener) {
			((ChildEventListener) getParent()).OnChildEventCallback(this, eventType, param1, param2, object);
		}
		return false;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// This only passes the call to the base drawing.
		super.dispatchDraw(canvas);
	}

	@Override
	public void loadFirstData() {
		if (mDataBean != null) {
			setTitle(mDataBean.title);
			setSource(mDataBean.source);
			loadImage(mDataBean.image);
		}
		// The flag is set even when there is no data to show.
		mIsLoadDataFinish = true;
	}
	
	@Override
	public void loadNextData() {
		startHideAnim();
		//统计推送出现的数量
		if (mDataBean != null) {
			// Stopping before starting keeps at most one shown report waiting.
			stopCaculateTrack();
			startCaculateTrack();
		}
	}
}
