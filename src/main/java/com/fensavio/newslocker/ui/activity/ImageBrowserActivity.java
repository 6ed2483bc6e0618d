/*
 * Full-screen image viewer hosting one ImageBrowserView. The extra image_browser_type chooses the
 * data source: type 1, the default, passes a parcelable image list with news and category ids, and
 * any other value passes album and news objects. The view appears after 50 ms with an animation
 * and starts loading at 350 ms. MessageBus messages can finish the activity or show toasts, and
 * page start and end are reported per type.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.newsdetail.ImageBrowserView;

import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements MessageListener {

	ImageBrowserView browserView;
	/**
	 * Raw List filled from the parcelable extra; it is set only for type 1.
	 */
	private List imageList;
	private int imagePosition = 0;
	private String newsId;
	private String categoryId;
	private NewsResult albumData;
	private AlbumDetailBean newsData;
	private int browserType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		browserView = new ImageBrowserView(this);
		setContentView(browserView);
		browserView.setFromActivity(true);

		Intent intent = getIntent();
		// Missing extras fall back to type 1 and position 0.
		browserType = intent.getIntExtra("image_browser_type", 1);
		imagePosition = intent.getIntExtra("image_position", 0);

		if (browserType == 1) {
			imageList = intent.getParcelableArrayListExtra("image_list");
			newsId = intent.getStringExtra("image_news_id");
			categoryId = intent.getStringExtra("category_id");
			browserView.setImageList(imageList, imagePosition, browserType, newsId, categoryId);
		} else {
			albumData = (NewsResult) intent.getSerializableExtra("album_data");
			newsData = (AlbumDetailBean) intent.getSerializableExtra("newsdata");
			browserView.setImageData(albumData, newsData, imagePosition, browserType);
		}

		browserView.setPositionType(1);
		// The view stays invisible until the first delayed runnable shows it, sets its translation
		// and calls startFinishAnimation(false).
		browserView.setVisibility(View.INVISIBLE);
		browserView.postDelayed(new Runnable() {
			@Override
			public void run() {
				browserView.setVisibility(View.VISIBLE);
				// Math.min takes the shorter display side, for example 1080 on a 1080×1920 screen,
				// in either orientation.
				browserView.setTrancatX(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				browserView.startFinishAnimation(false);
			}
		}, 50);

		browserView.postDelayed(new Runnable() {
			@Override
			public void run() {
				browserView.startLoadData();
			}
		}, 350);

		// Each subscription has a matching unsubscribe in onDestroy, after the view is torn down.
		MessageBus.getInstance().subscribe(MessageType.NEWS_IMAGE_BROWSER_HIDE, this);
		MessageBus.getInstance().subscribe(MessageType.GLOBAL_TOAST_MESSAGE_TIPS, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (browserView != null) {
			browserView.onDestroy();
		}
		MessageBus.getInstance().unsubscribe(MessageType.NEWS_IMAGE_BROWSER_HIDE, this);
		MessageBus.getInstance().unsubscribe(MessageType.GLOBAL_TOAST_MESSAGE_TIPS, this);
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it only starts the view's finish animation with true, and the
		// activity stays open until finish is called.
		browserView.startFinishAnimation(true);
	}

	@Override
	public void onReceiveMessage(Message2 msg) {
		switch (msg.type) {

		case NEWS_IMAGE_BROWSER_HIDE:
			finish();
			break;
		case GLOBAL_TOAST_MESSAGE_TIPS:
			// The payload is cast to String, and a null or empty text shows no toast.
			String tips = (String) msg.payload;
			if (!TextUtils.isEmpty(tips)) {
				Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (browserType == 1) {
			StatsReporter.sendServiceEvent(this, 2, "bigpicdetailpage", newsId, categoryId);
		} else {
			// For album browsing, the id comes from newsData when it is present and is otherwise
			// empty; the category is always sent empty.
			StatsReporter.sendServiceEvent(this, 2, "bigpicdetailpage", newsData != null ? newsData.id : "", "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (browserType == 1) {
			StatsReporter.sendServiceTrack(this, 2, "bigpicdetailpageend", newsId, categoryId);
		} else {
			StatsReporter.sendServiceTrack(this, 2, "bigpicdetailpageend", newsData != null ? newsData.id : "", "");
		}
	}
}
