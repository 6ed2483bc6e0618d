/*
 * A news-list row view for one album entry, showing a cover image, up and down vote icons with
 * counts, and a comment count. setData binds a NewsItem2: it sizes the image from the entry's
 * cover dimensions, paints the vote state and starts an asynchronous image load. The load callback
 * only applies the bitmap if the view's tag still holds the same URL. Taps on the vote controls
 * send a vote request and update the counts locally, while taps on the comment controls report a
 * stats event and forward event 40 to the parent. Theme colours are applied in init and reapplied
 * by onThemeChange only when the night-mode state has changed.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.CommentUpvoteRequest;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/** 相册item */
public class AblumItem extends NewsItemView implements View.OnClickListener, ChildEventListener, LifecycleCallbacks {
	/** 背景view */
	private View mBgView;
	/** 中间图 */
	private RecyclingImageView mImage;
	/** 上箭头 */
	private ImageView mAblumUpImage;
	/** 下箭头 */
	private ImageView mAblumDownImage;
	/** 评论 */
	private ImageView mCommentView;

	/** 上 */
	private TextView mAblumUpCountText;
	
	/** 下 */
	private TextView mAblumDownCountText;
	
	/** 评论 */
	private TextView mAblumCommentCountText;

	/** 原始颜色 */
	private final int NORMAL_COLOR = 0xffa8adb2;
	/** 被选中后颜色 */
	private final int SELECT_COLOR = 0xfffb4746;
	
	/**
	 * This is the screen width minus twice the left padding of mBgView, computed once in init, so
	 * it takes equal right padding; e.g. a 1080 px screen with 20 px padding gives 1040. It is the
	 * width used for the image and for every height calculation.
	 */
	int mItemWidth;

	/** 相册数据 */
	private NewsItem2 mAlbumData;

	/**
	 * This holds the theme state at the time colours were last applied; onThemeChange compares
	 * against it to skip redundant repaints.
	 */
	boolean mIsNightMode;

	/**
	 * This is the position sent with every stats event; it stays 0 until setTrackPosition is
	 * called.
	 */
	private int mTrackPosition;

	public AblumItem(Context context) {
		super(context);
		init();
	}

	public AblumItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AblumItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mIsNightMode = ThemeManager.getInstance().isBlackTheme();
		LayoutInflater.from(getContext()).inflate(R.layout.album_list_item, this);
		// The bottom padding leaves a strip of this view's own background, which is set below to
		// the list line colour.
		setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.news_list_line_height));
		mBgView = findViewById(R.id.album_bg_view);
		mImage = (RecyclingImageView) findViewById(R.id.album_image_view);
		mImage.setNeedAnim(true);
		mAblumUpImage = (ImageView) findViewById(R.id.album_up_image);
		mAblumDownImage = (ImageView) findViewById(R.id.album_down_image);
		mCommentView = (ImageView) findViewById(R.id.album_comment_image);
		mAblumUpCountText = (TextView) findViewById(R.id.album_up_count_text);
		mAblumDownCountText = (TextView) findViewById(R.id.album_down_count_text);
		mAblumCommentCountText = (TextView) findViewById(R.id.album_comment_count_text);
		DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
		// Because the value uses the display width rather than a measured width, it can be known
		// before the first layout pass.
		mItemWidth = localDisplayMetrics.widthPixels - mBgView.getPaddingLeft() * 2;
		// These colours must match the theme read into mIsNightMode above, because onThemeChange
		// repaints only when that flag differs.
		setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
		mBgView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_news_list_item_bg_selector"));
		// Each icon and its count text share this listener, so a tap on either one of a pair has
		// the same effect.
		mAblumUpImage.setOnClickListener(this);
		mAblumDownImage.setOnClickListener(this);
		mCommentView.setOnClickListener(this);
		mAblumUpCountText.setOnClickListener(this);
		mAblumDownCountText.setOnClickListener(this);
		mAblumCommentCountText.setOnClickListener(this);
	}
	
	public void setTrackPosition(int position) {
		mTrackPosition = position;
	}

	/**
	 * Null data is ignored and the view keeps its previous content. The map must be non-null; it
	 * receives coverImageUrl mapped to the image view. The height is set before the load starts so
	 * that the loader gets the target size.
	 */
	@Override
	public void setData(final NewsItem2 data, LinkedHashMap map) {
		if(data == null) {
			return;
		}
		mAlbumData = data;
		// When this is true, the computed height is passed to the loader; otherwise the loader
		// gets 0 as the height.
		boolean isNeedSetHeight = false;
		if (data.coverImageWidth != 0 && data.coverImageHeight != 0) {
			isNeedSetHeight = true;
			// Height follows the image's aspect ratio at full item width; e.g. width 1000 with
			// coverImageWidth=500, coverImageHeight=400 gives 400 * 1000 / 500 = 800. Taller images are capped at twice the
			// item width.
			int i = data.coverImageHeight * mItemWidth / data.coverImageWidth;
			if (i >= mItemWidth * 2) {
				i = mItemWidth * 2;
			}
			mImage.getLayoutParams().height = i;
		} else {
			// Without cover dimensions the height falls back to two thirds of the width, e.g. 1040
			// gives 693. The load callback looks for this exact value to resize the image once the
			// bitmap is known.
			mImage.getLayoutParams().height = mItemWidth * 2 / 3;
		}
		
		// likeType is 0 for no vote, 1 for up and 2 for down. Any other value leaves whatever
		// icons and colours the reused view last showed.
		switch(mAlbumData.likeType) {
		case 0:
			mAblumUpImage.setImageResource(R.drawable.album_up_normal_icn);
			mAblumDownImage.setImageResource(R.drawable.album_down_normal_icn);
			mAblumUpCountText.setTextColor(NORMAL_COLOR);
			mAblumDownCountText.setTextColor(NORMAL_COLOR);
			break;
		case 1:
			mAblumUpImage.setImageResource(R.drawable.album_up_select_icn);
			mAblumDownImage.setImageResource(R.drawable.album_down_normal_icn);
			mAblumUpCountText.setTextColor(SELECT_COLOR);
			mAblumDownCountText.setTextColor(NORMAL_COLOR);
			break;
		case 2:
			mAblumUpImage.setImageResource(R.drawable.album_up_normal_icn);
			mAblumDownImage.setImageResource(R.drawable.album_down_select_icn);
			mAblumUpCountText.setTextColor(NORMAL_COLOR);
			mAblumDownCountText.setTextColor(SELECT_COLOR);
			break;
		}
		
		// The count is concatenated into a String because TextView.setText(int) would treat the
		// number as a resource id.
		mAblumUpCountText.setText(""+mAlbumData.ups);
		mAblumDownCountText.setText("" + mAlbumData.downs);
		mAblumCommentCountText.setText("" + mAlbumData.comments);

		// The tag holds the URL last bound to this reused view. A different URL means a load for
		// an earlier row may still be pending, so it is cancelled.
		String imageUrl = (String)mImage.getTag();
		if (imageUrl != null && !imageUrl.equalsIgnoreCase(mAlbumData.coverImageUrl)) {
			ImageLoader.getInstance();
			ImageLoader.cancelLoad(mImage);
		}
		// The old picture is cleared when the URL changes, so it does not show under the new row.
		// The callback also only sets an image while the view has no drawable.
		if (mImage.getTag() == null || !mImage.getTag().toString().equals(mAlbumData.coverImageUrl)) {
			mImage.setImageDrawable(null);
		}
		// The tag must be set before the load starts, because the callback matches the URL it
		// receives against this tag.
		mImage.setTag(mAlbumData.coverImageUrl);

		map.put(mAlbumData.coverImageUrl, mImage);
		// The callback holds the view only weakly, so a pending load does not keep a discarded row
		// alive.
		final WeakReference reference = new WeakReference<RecyclingImageView>(mImage);
		final long currentTimeMillis = System.currentTimeMillis();
		ImageLoader.getInstance().loadImage(data.coverImageUrl, mImage, mItemWidth, (isNeedSetHeight ? mImage.getLayoutParams().height : 0), 0, new ImageLoadListener() {
			// obj is the loaded URL. The drawable is applied only if the view still exists, its
			// tag matches the URL ignoring case, it shows nothing yet, and a drawable arrived. Any
			// exception is printed rather than thrown.
			@Override
			public void onImageLoaded(BitmapDrawable drawable, Object obj) {
				try {
					String imageUrl = (String) obj;
					RecyclingImageView imageView = (RecyclingImageView) reference.get();
					Logger.debug("detail", "!!loadImage finish");
					if (imageView != null && (imageUrl).equalsIgnoreCase((String) imageView.getTag())
							&& imageView.getDrawable() == null && drawable != null) {
						Logger.debug("detail", "!!loadImage setImage:" + imageUrl);
						Bitmap bitmap = drawable.getBitmap();
						// A null or recycled bitmap is skipped, because drawing it would fail.
						if (bitmap == null || bitmap.isRecycled()) {
							return;
						}
						BitmapDrawable imageBitmap = (BitmapDrawable) imageView.getDrawable();
						if (!(imageBitmap != null && (imageBitmap instanceof BitmapDrawable)
								&& (imageBitmap).getBitmap() == bitmap)) {
							// Only the fallback height is corrected, to the bitmap's own ratio: at
							// width 1040, a 600x400 bitmap gives 400 * 1040 / 600 = 693.
							if (imageView.getLayoutParams().height == mItemWidth * 2 / 3) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
										.getLayoutParams();
								layoutParams.height = bitmap.getHeight() * mItemWidth / bitmap.getWidth();
								imageView.setLayoutParams(layoutParams);
							}
							imageView.setImageDrawable(drawable);
						}
						long l = System.currentTimeMillis() - currentTimeMillis;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Calling this on every bind lets a reused row pick up a theme switch that happened while
		// it was off screen.
		onThemeChange();
	}
	

	@Override
	public NewsItem2 getData() {
		return mAlbumData;
	}

	/**
	 * The LifecycleCallbacks methods here and below have empty bodies.
	 */
	@Override
	public void onResume() {
		
	}

	@Override
	public void onStart(Bundle extras) {
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onMonitor(Bundle bundle) {
	}
	
	/**
	 * When the theme is unchanged this does nothing; otherwise it records the new state and
	 * reapplies both backgrounds.
	 */
	public void onThemeChange() {
		if(mIsNightMode != ThemeManager.getInstance().isBlackTheme()) {
			mIsNightMode = ThemeManager.getInstance().isBlackTheme();
			setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
			mBgView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_news_list_item_bg_selector"));
		}
	}

	/**
	 * Every branch reads mAlbumData, so these clicks rely on setData having bound data first.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.album_up_image:
		case R.id.album_up_count_text:
			// A vote is accepted only while likeType is 0, so each item takes at most one up or down
			// vote. The vote is sent and the count is bumped locally without waiting for a reply.
			if(mAlbumData.likeType == 0) {
				// The first argument is 1 for an up vote; the down branch passes 2 instead.
				CommentUpvoteRequest upvoteRequest = CommentUpvoteRequest.createUpvoteRequest(1, mAlbumData.newsId, 1, 2, null);
				upvoteRequest.send();
				mAblumUpImage.setImageResource(R.drawable.album_up_select_icn);
				mAblumDownImage.setImageResource(R.drawable.album_down_normal_icn);
				mAblumUpCountText.setTextColor(SELECT_COLOR);
				mAblumDownCountText.setTextColor(NORMAL_COLOR);
				mAlbumData.ups = mAlbumData.ups+1;
				mAblumUpCountText.setText(""+mAlbumData.ups);
				mAlbumData.likeType = 1;
				//计数
				StatsReporter.reportNewsEvent(getContext(), this.mTrackPosition, "pictureset", "newslike", mAlbumData.newsId,  LanguageManager.getInstance().getSelectLanguage(), "null");
			}
			break;
		case R.id.album_down_image:
		case R.id.album_down_count_text:
			// This is the same one-vote rule as the up branch, with likeType set to 2 and downs incremented.
			if(mAlbumData.likeType == 0) {
				CommentUpvoteRequest upvoteRequest = CommentUpvoteRequest.createUpvoteRequest(2, mAlbumData.newsId, 1, 2, null);
				upvoteRequest.send();
				mAblumUpImage.setImageResource(R.drawable.album_up_normal_icn);
				mAblumDownImage.setImageResource(R.drawable.album_down_select_icn);
				mAblumUpCountText.setTextColor(NORMAL_COLOR);
				mAblumDownCountText.setTextColor(SELECT_COLOR);
				mAlbumData.downs = mAlbumData.downs+1;
				mAblumDownCountText.setText(""+mAlbumData.downs);
				mAlbumData.likeType = 2;
				StatsReporter.reportNewsEvent(getContext(), this.mTrackPosition, "pictureset", "newsunlike", mAlbumData.newsId,  LanguageManager.getInstance().getSelectLanguage(), "null");
			}
			break;
		// A comment tap only reports the event and forwards event 40 with the album data; the
		// parent handles it from there.
		case R.id.album_comment_count_text:
		case R.id.album_comment_image:
			StatsReporter.reportNewsEvent(getContext(), this.mTrackPosition, "pictureset", "commentclick", mAlbumData.newsId,  LanguageManager.getInstance().getSelectLanguage(), "null");
			OnChildEventCallback(this, 40, 0, 0, mAlbumData);
			break;
		}
	}

	@Override
	public void changeReadState() {
		
	}

	/**
	 * The event is passed on only when the parent implements ChildEventListener, with this view as
	 * the sender. The result is false regardless of what the parent returns.
	 */
	@Override
	public boolean OnChildEventCallback(Object sender, int event, int param1,
			int param2, Object obj) {
		if(getParent() instanceof ChildEventListener) {
			((ChildEventListener)getParent()).OnChildEventCallback(this, event, param1, param2, obj);
		}
		return false;
	}
	
	/**
	 * This repaints the vote icons, colours and counts from the current data, for use when likeType,
	 * ups, downs or comments are changed elsewhere. It does nothing before setData has run.
	 */
	public void refreshLikeType()
	{
		if (mAlbumData != null) {
			switch (mAlbumData.likeType) {
			case 0:
				mAblumUpImage.setImageResource(R.drawable.album_up_normal_icn);
				mAblumDownImage.setImageResource(R.drawable.album_down_normal_icn);
				mAblumUpCountText.setTextColor(NORMAL_COLOR);
				mAblumDownCountText.setTextColor(NORMAL_COLOR);
				break;
			case 1:
				mAblumUpImage.setImageResource(R.drawable.album_up_select_icn);
				mAblumDownImage.setImageResource(R.drawable.album_down_normal_icn);
				mAblumUpCountText.setTextColor(SELECT_COLOR);
				mAblumDownCountText.setTextColor(NORMAL_COLOR);
				break;
			case 2:
				mAblumUpImage.setImageResource(R.drawable.album_up_normal_icn);
				mAblumDownImage.setImageResource(R.drawable.album_down_select_icn);
				mAblumUpCountText.setTextColor(NORMAL_COLOR);
				mAblumDownCountText.setTextColor(SELECT_COLOR);
				break;
			}

			mAblumUpCountText.setText("" + mAlbumData.ups);
			mAblumDownCountText.setText("" + mAlbumData.downs);
			mAblumCommentCountText.setText("" + mAlbumData.comments);
		}
	}
}
