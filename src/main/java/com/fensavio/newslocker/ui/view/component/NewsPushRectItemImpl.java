/*
 * Base layout for the push items. It holds the current news data and two state flags, and has
 * empty hooks that subclasses override to fill their views. It also sends a delayed "shownews"
 * report that subclasses start and stop around each data swap.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.stats.StatsReporter;

/**
 * 所有推送Item的基本实现
 *
 */
public class NewsPushRectItemImpl extends RelativeLayout {
	/**
	 * Holds the current news entry, and is null until data is set or after cleanData.
	 */
	NewsItem2 mDataBean;

	boolean mIsLoadDataFinish;//数据是否加载完成
	boolean mIsNeedToShow;//是否需要显示

	/**
	 * Sends one "shownews" report for the current data, with reportTag and reportExtra joined by a
	 * comma. Nothing is sent if the data has been cleared by then.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (mDataBean != null) {
				StatsReporter.reportNewsEvent(getContext(), 2, "home", "shownews", mDataBean.newsId, mDataBean.reportTag + "," + mDataBean.reportExtra, mDataBean.trackInfo);
			}
		}
	};

	public NewsPushRectItemImpl(Context context) {
		super(context);
	}

	public NewsPushRectItemImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsPushRectItemImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This and the next two hooks are empty here; each subclass overrides only those it has views
	 * for.
	 */
	public void setTitle(String title) {
	};

	public void setSource(String source) {
	};

	public void loadImage(String url) {
	};

	public void setIsNeedToShow(boolean mIsNeedToShow) {
		this.mIsNeedToShow = mIsNeedToShow;
	}

	public boolean isNeedToShow() {
		return mIsNeedToShow;
	}

	/**
	 * Data is stored as given; the subclasses reject null and repeated data before calling this.
	 */
	public void setNewsData(NewsItem2 newsItem2) {
		mDataBean = newsItem2;
	}

	public NewsItem2 getNewsData() {
		return mDataBean;
	}

	/**
	 * 清数据
	 */
	public void cleanData() {
		// A report still pending after this finds no data and sends nothing.
		mDataBean = null;
	}

	/**
	 * 判断数据是否加载完成
	 */
	public boolean isLoadDataFinish() {
		return mIsLoadDataFinish;
	}

	/**
	 * 开始统计条目是否已经被显示出来
	 */
	public void startCaculateTrack() {
		// The report is posted with a 1 ms delay, so calling stopCaculateTrack first can still
		// cancel it.
		postDelayed(mRunnable, 1);
	}

	/**
	 * 停止统计信息
	 */
	public void stopCaculateTrack() {
		removeCallbacks(mRunnable);
	}

	/**
	 * These empty defaults make loading a no-op for any item that does not override them.
	 */
	public void loadFirstData() {
	}

	public void loadNextData() {
	}
}
