/*
 * Shows one topic's news list: a title bar, a header with a large picture for the first item and a
 * description, a pageable list, and a footer loading indicator. After setData, startLoadData sends
 * a TopicRequest for mCurrentPage. onResponseSuccess fills the header from page 1, appends later
 * pages and advances the page. Scrolling to the end loads more until a short page sets isLoadOver,
 * and pull-to-refresh restarts at page 1. Clicks and finishing are forwarded as child events, and
 * theme and text-size changes arrive through notifyListener and onResume.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.SearchResult;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.request.TopicRequest;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.NewsAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.LeftEdgeTouchRelativelayout;
import com.fensavio.newslocker.ui.view.component.NewProgressView;
import com.fensavio.newslocker.ui.view.component.NewsItemView;
import com.fensavio.newslocker.ui.view.component.NewsListRecommendItem;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.component.PullRefreshLayout;
import com.fensavio.newslocker.ui.view.component.PullRefreshListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicListView extends LeftEdgeTouchRelativelayout implements
		View.OnClickListener, OnScrollListener, OnItemClickListener, Listener,
		ResponseCallback, ChildEventListener,
		PullRefreshListener, LifecycleCallbacks {
	/**
	 * Receives forwarded child events; when null, events go to the parent if it implements
	 * ChildEventListener.
	 */
	ChildEventListener mChildCallback;
	private LinearLayout mHeaderView;
	private FrameLayout mFooterContainer;
	private TextView tvTopicDisc;
	private TextView tvMoreText;
	private static final int PAGESIZE = 10;
	private String mId;
	/**
	 * One-based page requested next; it advances only after a response with at least one item.
	 */
	private int mCurrentPage = 1;
	private NewsLoadingView mLoadingView;
	private PullRefreshLayout mPullRefreshLayout;
	private ListView mListView;
	private NewsAdapter mListAdapter;
	/**
	 * Items shown as list rows, excluding page 1's first item, which goes to the header; null
	 * until the first non-empty response.
	 */
	private List mNewsList = null;
	private NewsItem2 mFirstDataBean = null;
	private NewsListRecommendItem imgRecommendItem;
	private NewProgressView mFooterProgressBar;
	private static String TAG = "newstopic";
	/**
	 * Set by pull-to-refresh and cleared when a response or failure arrives.
	 */
	private boolean bRefresh = false;
	/**
	 * Blocks a second page request while one is in flight.
	 */
	private boolean isLoading = false;
	private boolean isLoadOver = false;
	/**
	 * Responses that arrive after onDestroy are ignored.
	 */
	private boolean isDestroyed = false;

	private RelativeLayout mContentView;
	private String mTitle;
	private String mDisc;
	private View mTitleBar;
	private TextView tvTitle;

	private int mListLineHeight;
	private String mCategoryId;

	public NewsTopicListView(Context context) {
		// If init throws, the exception is printed and the view may be left partly built.
		super(context);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NewsTopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NewsTopicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		isDestroyed = false;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.fragment_news_topic_new_layout, this);

		mContentView = (RelativeLayout) findViewById(R.id.rlContent);
		// Registers for theme and text-size events through notifyListener; onDestroy removes the
		// registration.
		ThemeManager.getInstance().addListener(this);
		mContentView.setBackgroundColor(ThemeManager.getInstance()
				.getThemeColor("_list_line_color"));
		mContentView.findViewById(R.id.title_bar_line).setBackgroundColor(
				ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
		mTitleBar = mContentView.findViewById(R.id.title_bar);
		mTitleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor(
				"_detail_title_bar_color"));

		tvTitle = (TextView) mContentView.findViewById(R.id.title_text);
		ImageView backIcon = (ImageView) mContentView
				.findViewById(R.id.detail_back_icon);
		backIcon.setImageResource(R.drawable.theme_black_back_image);

		backIcon.setOnClickListener(this);

		mListView = (ListView) mContentView.findViewById(R.id.listview);
		mPullRefreshLayout = (PullRefreshLayout) mContentView
				.findViewById(R.id.pull_view_main);
		mPullRefreshLayout.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mListLineHeight = getResources().getDimensionPixelSize(
				R.dimen.news_list_line_height);

		mListView.setDivider(new ColorDrawable(ThemeManager.getInstance()
				.getThemeColor("_list_line_color")));
		mListView.setDividerHeight(mListLineHeight);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setCacheColorHint(0);
		mListView.setVerticalFadingEdgeEnabled(false);

		mHeaderView = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.news_topic_new_header_layout, null);
		imgRecommendItem = (NewsListRecommendItem) mHeaderView
				.findViewById(R.id.imgRecommendItem);
		imgRecommendItem.setOnClickListener(this);
		int mWidthtmp = DensityUtil.getScreenWidth();
		// The header picture is 3/5 of the screen width tall; for example, 1080 px wide gives 648
		// px.
		int mHeight = mWidthtmp * 3 / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidthtmp,
				mHeight);
		imgRecommendItem.setLayoutParams(params);

		tvTopicDisc = (TextView) mHeaderView.findViewById(R.id.tvTopicDisc);
		tvTopicDisc.setTextColor(ThemeManager.getInstance().getThemeColor(
				"_detail_content_text_color"));
		tvTopicDisc
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						TextSizeManager
								.getInstance()
								.getTextDimension("_news_detail_content_text_size"));
		tvTopicDisc.setLineSpacing(DensityUtil.dp2px(4.0F), 1.0f);

		// The one header view shifts every adapter position by one, which onItemClick undoes.
		mListView.addHeaderView(mHeaderView);

		mFooterContainer = (FrameLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.news_list_foot, null);
		tvMoreText = (TextView) mFooterContainer.findViewById(R.id.news_more);
		tvMoreText.setTextColor(ThemeManager.getInstance().getThemeColor(
				"_list_item_text_color"));
		mFooterProgressBar = (NewProgressView) mFooterContainer
				.findViewById(R.id.foot_progress_bar);
		mListView.addFooterView(mFooterContainer);
		// The list stays hidden until the first page arrives.
		mListView.setVisibility(View.INVISIBLE);

		mListAdapter = new NewsAdapter(getContext());
		mListView.setAdapter(mListAdapter);

		mLoadingView = new NewsLoadingView(getContext());
		RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLoadingView.setTextColor(ThemeManager.getInstance().getThemeColor(
				"_detail_content_text_color"));
		loadParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingView.setLayoutParams(loadParams);
		mContentView.addView(mLoadingView);

		// Tapping the loading view retries the load, for instance after loadProgressFail.
		mLoadingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadData();
			}
		});
		this.setOnClickListener(this);
	}

	/**
	 * Must be called before startLoadData; mId is the topic sent in every request and the key for
	 * read state.
	 */
	public void setData(String id, String title) {
		this.mTitle = title;
		this.mId = id;
	}

	public void startLoadData() {
		if (!TextUtils.isEmpty(mDisc)) {
			tvTopicDisc.setText(mDisc);
		}

		if (!TextUtils.isEmpty(mTitle)) {
			tvTitle.setText(mTitle);
		}
		// Shows the spinner, then requests the current page.
		mLoadingView.startProgress(true);
		loadData();
	}

	private void loadData() {
		// Set before sending and cleared by both the success and the failure callback.
		isLoading = true;

		TopicRequest request = TopicRequest.create(mId, mCurrentPage,
				PAGESIZE, this);

		request.send();
	}

	public void setOnChildCallback(ChildEventListener listener) {
		mChildCallback = listener;
	}

	@Override
	public boolean OnChildEventCallback(Object sender, int event, int arg1,
			int arg2, Object value) {
		// Any exception thrown by the receiver is printed, and the method always returns false.
		try {

			if (mChildCallback != null) {
				mChildCallback.OnChildEventCallback(this, event, arg1, arg2,
						value);
			} else {
				if (getParent() instanceof ChildEventListener) {
					ChildEventListener parent = (ChildEventListener) getParent();
					parent.OnChildEventCallback(this, event, arg1, arg2, value);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return false;
	}

	@Override
	public void onResume() {
		onTextSizeChange();
	}

	@Override
	public void onStart(Bundle extra) {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		try {
			isDestroyed = true;
			ThemeManager.getInstance().removeListener(this);
			mListAdapter.clearImageCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMonitor(Bundle extra) {
	}

	@Override
	public void notifyListener(int Event) {

		// 1001 reapplies theme colors; 1002 redraws rows and reapplies the description text size,
		// as onTextSizeChange does.
		switch (Event) {
		case 1001:
			onThemeChange();
			break;
		case 1002:
			mListAdapter.notifyDataSetInvalidated();
			tvTopicDisc
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							TextSizeManager
									.getInstance()
									.getTextDimension("_news_detail_content_text_size"));
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.detail_back_icon:
			startFinishAnimation(true);
			break;
		case R.id.imgRecommendItem:
			// A click on the header picture forwards the first item with the same event (12) that
			// list rows use.
			if (null != mFirstDataBean) {
				OnChildEventCallback(NewsTopicListView.this,
						12, 0, 0,
						mFirstDataBean);
				mFirstDataBean.clickTime = System.currentTimeMillis();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, final View view, int posoldion,
			long id) {

		// the list has one header view
		int position = posoldion - 1;
		if (position < 0)
			return;
		// A tap on the footer gives an index equal to the list size and is ignored.
		if (!(position < mNewsList.size()))
			return;

		NewsItem2 mData = (NewsItem2) mNewsList.get(position);
		if (null != mData) {
			mData.topicId = mId;
			OnChildEventCallback(NewsTopicListView.this,
					12, 0, 0, mData);
			mData.clickTime = System.currentTimeMillis();
			StatsReporter.reportNewsEvent(getContext(),
					2, "topicnewslist",
					"watchnews", mData.newsId, mData.statsSource + "," + mId, mData.category);
		}

		// The read state is recorded once in NewsCache under this topic, and the tapped row
		// redraws as read 500 ms later.
		if (!mData.shown) {// 之前没有看过
			mData.shown = true;
			NewsCache.getInstance().insertNewsRead(mData, mId, posoldion);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view instanceof NewsItemView) {
						NewsItemView newsItemview = (NewsItemView) view;
						newsItemview.changeReadState();
					}
				}
			}, 500);
		}
	}

	@Override
	public void onRefresh() {
		bRefresh = true;
		// Page 1 makes the next response replace the list instead of appending to it.
		mCurrentPage = 1;
		setLoadOver(false);
		loadData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// The footer is the last adapter item, so this holds when it is visible; for example,
			// 1 header, 9 rows and the footer give count 11 and last position 10.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (NetworkUtils.isNetworkAvailable(getContext())) {
					// A new page is requested only when none is loading and an earlier short page
					// has not ended paging.
					if (!isLoading && !isLoadOver) {
						mFooterProgressBar.setLoading(true);
						loadData();
						Logger.verbose(TAG, "列表读取下一页数据");
					}
				}
			}
		}
		// Any scroll state change while a refresh is pending hides the refresh indicator, but
		// bRefresh stays set until the response arrives.
		if (bRefresh) {
			mPullRefreshLayout.setRefreshing(false, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResponseSuccess(Object data, Object request, boolean isCache) {
		if (isDestroyed)
			return;

		// A null result takes the else branch, and non-null data from another request type is
		// ignored.
		if (request instanceof TopicRequest && data != null) {
			SearchResult result = (SearchResult) data;

			// Only page 1 updates the header texts: the result's icon goes into the description
			// and its subtitle into the title.
			if (mCurrentPage == 1) {
				if (!TextUtils.isEmpty(result.icon)) {
					tvTopicDisc.setText(result.icon);
				}
				if (!TextUtils.isEmpty(result.subtitle)) {
					tvTitle.setText(result.subtitle);
				}
			}

			List items = result.items;

			// A page shorter than PAGESIZE ends paging but is still shown; for example, 7 items
			// set load-over and add 7 items.
			if (items == null || items.size() < PAGESIZE) {
				this.setLoadOver(true);
			}

			if (items != null && items.size() > 0) {
				if (mNewsList == null) {
					mNewsList = new ArrayList();
				}
				for (int i = 0; i < items.size(); i++) {
					NewsItem2 dataBean = (NewsItem2) items.get(i);
					// The read flag is recomputed from NewsCache for every item of every page.
					if (NewsCache.getInstance().isNewsRead(dataBean.newsId, mId)) {
						// 之前看过
						dataBean.shown = true;
					} else {
						dataBean.shown = false;
					}
				}
				// Page 1 replaces the list: the first item goes to the header with result.link as
				// its image, and the rest become rows, so 10 items give 1 header and 9 rows.
				if (mCurrentPage == 1) {
					mListView.setVisibility(View.VISIBLE);
					mNewsList.clear();
					mFirstDataBean = (NewsItem2) items.get(0);
					// The header image is the list width minus 20 dp, with height at 3/5 of that;
					// a 1000 px list with 20 dp at 30 px gives 970 by 582.
					int mWidthtmp = mListView.getWidth()
							- DensityUtil.dp2px(20.0F);
					int mHeight = mWidthtmp * 3 / 5;

					mFirstDataBean.titleImage = result.link;
					imgRecommendItem.setTopicData(mFirstDataBean,
							mWidthtmp, mHeight);
					for (int i = 1; i < items.size(); i++) {
						NewsItem2 dataBean = (NewsItem2) items.get(i);
						mNewsList.add(dataBean);
					}
				} else {
					mNewsList.addAll(items);
				}

				// An empty page leaves the page number unchanged.
				mCurrentPage++;
				mListAdapter.setItems(mNewsList);
				mListAdapter.notifyDataSetChanged();
			}

			mLoadingView.setVisibility(View.GONE);
			mLoadingView.startProgress(false);

			if (bRefresh) {
				mPullRefreshLayout.setRefreshing(false, 0);
				bRefresh = false;
			}

			isLoading = false;
		} else if (data == null) {
			// The error shows only when nothing is listed yet; items already shown are kept.
			if (mNewsList == null || mNewsList.size() == 0) {
				showNetworkError();
			}
			if (bRefresh) {
				mPullRefreshLayout.setRefreshing(false, 0);
				bRefresh = false;
			}
			isLoading = false;
		}

	}

	@Override
	public void onResponseFailure(VolleyError error, Object request) {
		if (isDestroyed)
			return;

		if (request instanceof TopicRequest) {
			if (mNewsList == null || mNewsList.size() == 0) {
				showNetworkError();
			}
			if (bRefresh) {
				mPullRefreshLayout.setRefreshing(false, 0);
				bRefresh = false;
			}
			isLoading = false;
		}

	}

	private void showNetworkError() {
		mLoadingView.loadProgressFail();
	}

	/**
	 * false shows the spinning footer and clears its text; true hides both the footer text and the
	 * progress bar.
	 */
	public void setLoadOver(boolean bLoadOver) {
		this.isLoadOver = bLoadOver;
		if (!bLoadOver) {
			if (mFooterContainer != null) {// 在可以加载时 显示加载控件
				mFooterProgressBar.setVisibility(View.VISIBLE);
				mFooterProgressBar.setLoading(true);
				tvMoreText.setText("");
			}
		} else {
			if (mFooterContainer != null) {// 不让加载时，不显示加载控件
				tvMoreText.setVisibility(View.GONE);
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterProgressBar.setLoading(false);
			}
		}
	}

	private void onTextSizeChange() {
		// Invalidating the adapter makes rows rebuild with the current text size.
		mListAdapter.notifyDataSetInvalidated();
		tvTopicDisc.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeManager.getInstance().getTextDimension(
						"_news_detail_content_text_size"));
	}

	public void onThemeChange() {
		try {
			mContentView.setBackgroundColor(ThemeManager.getInstance()
					.getThemeColor("_list_line_color"));
			mContentView.findViewById(R.id.title_bar_line).setBackgroundColor(
					ThemeManager.getInstance().getThemeColor(
							"_titlebar_line_color"));
			tvTopicDisc.setTextColor(ThemeManager.getInstance().getThemeColor(
					"_detail_content_text_color"));

			mListView.setDivider(new ColorDrawable(ThemeManager.getInstance()
					.getThemeColor("_list_line_color")));

			// The divider drawable is replaced, so the height is set again after it.
			mListView.setDividerHeight(mListLineHeight);
			mLoadingView.refreshColor();
			imgRecommendItem.postInvalidate();
			if (mTitleBar != null) {
				mTitleBar.setBackgroundColor(ThemeManager.getInstance()
						.getThemeColor("_detail_title_bar_color"));
			}
			mListAdapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finishHide() {

		// Resets the inherited touch mode from 1 to 0, then forwards event 37 with no value to the
		// child callback or the parent.
		if (mTouchMode == 1) {
			mTouchMode = 0;

		}
		OnChildEventCallback(this, 37, 0, 0,
				null);
	}

	public String getTopicId() {
		return mId;
	}

	public void setCategoryId(String id) {
		mCategoryId = id;
	}

	public String getCategoryId() {
		return mCategoryId;
	}
}
