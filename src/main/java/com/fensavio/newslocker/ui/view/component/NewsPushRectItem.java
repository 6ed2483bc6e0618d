/*
 * Shows one news entry as a square image only. setTitle and setSource fall to the empty base
 * methods, so title and source are not displayed. Data flow matches the other push items:
 * setNewsData filters out null and repeated data, switches to a hardware layer and reports event
 * 23 to the parent; loadFirstData loads the thumbnail; loadNextData fades out, reloads and fades
 * in, then restarts the shown report. Unlike the others, the view becomes visible again only when
 * the fade-in ends.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

/**
 * 新闻推送条目的方图
 *
 */
public class NewsPushRectItem extends NewsPushRectItemImpl implements ChildEventListener {
	NewsPushImageView mImage;
	int mWidth;
	int mHeight;

	public NewsPushRectItem(Context context) {
		super(context);
		init();
	}

	public NewsPushRectItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsPushRectItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.news_push_rect_item, this);
		mImage = (NewsPushImageView) findViewById(R.id.push_item_image);
		mImage.setNeedAnim(true);
		// The default request size is a 98dp square until setSize changes it.
		mWidth = mHeight = DensityUtil.dp2px(98.0f);
		
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	 
	/**
	 * This only changes the size used by later image loads.
	 */
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void loadImage(String url) {
		mImage.setImgUrl(url);
		ImageLoader.getInstance().load(url, mImage, mWidth, mHeight, 0, false, true, new ImageLoadListener() {

			@Override
			public void onImageLoaded(BitmapDrawable drawable, Object tag) {
				// Only a result for the URL now set, compared ignoring case, is drawn; a late
				// result from an earlier URL is dropped.
				if (((String) tag).equalsIgnoreCase(mImage.getImgUrl())) {
					mImage.setImageDrawable(drawable);
				}

				// The layer goes back to software 300 ms after each load, reverting the switch
				// made in setNewsData.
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
		// Null data and a repeated newsId leave the tile as it is.
		if (newsItem2 == null || (mDataBean != null && mDataBean.newsId.equals(newsItem2.newsId))) {
			return;
		}
		// The hardware layer is kept only until the next image load completes.
		setLayerType(LAYER_TYPE_HARDWARE, null);
		super.setNewsData(newsItem2);
		// The event reaches the parent through OnChildEventCallback below.
		OnChildEventCallback(this, 23, 0, 0, null);
	}

	public void startHideAnim() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		// There is no fillAfter, so the view is kept hidden through setVisibility.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the data was cleared during the fade, the view stays invisible, because only
				// startShowAnim makes it visible again.
				if (mDataBean != null) {
					// This call and the next do nothing here, because this class has no text
					// views.
					setTitle(mDataBean.title);
					setSource(mDataBean.source);
					mImage.setImageDrawable(null);
					ImageLoader.getInstance().recycle(mImage);
					loadImage(mDataBean.thumbImage);

					// Visibility is restored only when this fade-in ends.
					startShowAnim();
				}
			}
		});

		this.startAnimation(animation);
		// The view is hidden as soon as the fade-out starts.
		setVisibility(View.INVISIBLE);
	}

	public void startShowAnim() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Until this runs, the view is still INVISIBLE from startHideAnim.
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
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
	public void loadFirstData() {
		if (mDataBean != null) {
			setTitle(mDataBean.title);
			setSource(mDataBean.source);
			loadImage(mDataBean.thumbImage);
		}
		// The flag is set even when there is no data to show.
		mIsLoadDataFinish = true;
	}
	
	@Override
	public void loadNextData() {
		startHideAnim();
		//统计推送出现的数量
		if (mDataBean != null) {
			// Stopping before starting leaves at most one shown report pending.
			stopCaculateTrack();
			startCaculateTrack();
		}
	}
}
