/*
 * Shows a topic page: a header with a recommended item and a description, then a list of news
 * fetched by TopicRequest ten items at a time. showDetail sends the first request, scrolling to
 * the bottom asks for the next page, and pull-to-refresh starts again from page 1, with the
 * loading flag blocking a scroll or refresh request while one is in flight. onResponseSuccess puts
 * the first page's first item in the header and the rest in newsList, appends later pages, and
 * advances pageIndex only when a page has items. Clicking an item opens it in a SubActivity and
 * marks it read, and theme and text-size notifications restyle the views.
 */
package com.fensavio.newslocker.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.SearchResult;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.request.TopicRequest;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.adapter.NewsAdapter;
import com.fensavio.newslocker.ui.view.component.NewProgressView;
import com.fensavio.newslocker.ui.view.component.NewsItemView;
import com.fensavio.newslocker.ui.view.component.NewsListRecommendItem;
import com.fensavio.newslocker.ui.view.component.PullRefreshLayout;
import com.fensavio.newslocker.ui.view.component.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicFragment extends BaseFragment
implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Listener, ResponseCallback, PullRefreshListener {
	private static String TAG = "newstopic";
	private RelativeLayout rootLayout;
	private LinearLayout headerLayout;
	private ListView listView;
	private NewsAdapter adapter;
	private PullRefreshLayout refreshLayout;
	private TextView moreText;
	private NewProgressView footProgress;
	private FrameLayout footerLayout;

	private String topicId;
	private String topicTitle;
	/**
	 * Next page to request, starting at 1; incremented after each non-empty response and reset to
	 * 1 by onRefresh.
	 */
	private int pageIndex = 1;
	/**
	 * Rows below the header, null until the first non-empty response; on page 1 it leaves out the
	 * first item, which becomes recommendNews.
	 */
	private List newsList = null;
	private NewsListRecommendItem recommendItem;
	private NewsItem2 recommendNews = null;
	private TextView descText;
	private String topicDesc;
	private String categoryId;
	private int dividerHeight;
	private View titleBar;
	private TextView titleText;
	/**
	 * refreshing: a pull refresh awaits a response; loading: a TopicRequest is in flight;
	 * loadingMore: a short page has ended the list, blocking scroll loads until a refresh.
	 */
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean loadingMore = false;

	@Override
	public View createContentView(LayoutInflater inflater){
		Bundle mData = getArguments();
		topicId = mData.getString("topic_id");
		topicTitle = mData.getString("topic_title");
		categoryId = mData.getString("category_id");
		rootLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_news_topic_new_layout, null);
		initViews(inflater);
		ThemeManager.getInstance().addListener(this);
		return rootLayout;
	}

	private void initViews(LayoutInflater inflater){
		rootLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
		View viewLine =rootLayout.findViewById(R.id.title_bar_line);
		viewLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));

		titleBar = rootLayout.findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
		titleText = (TextView)rootLayout.findViewById(R.id.title_text);
		ImageView backView = (ImageView)rootLayout.findViewById(R.id.detail_back_icon);
		backView.setImageResource(R.drawable.theme_black_back_image);
		backView.setOnClickListener(this);

		listView=(ListView) rootLayout.findViewById(R.id.listview);
		refreshLayout = (PullRefreshLayout)rootLayout.findViewById(R.id.pull_view_main);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// setDivider takes its height from the drawable, so this height is set again after each
		// new divider here and in hideKeyboard.
		dividerHeight = getResources().getDimensionPixelSize(R.dimen.news_list_line_height);
		listView.setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
		listView.setDividerHeight(dividerHeight);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(0);
		listView.setVerticalFadingEdgeEnabled(false);
		headerLayout=(LinearLayout) inflater.inflate(R.layout.news_topic_new_header_layout, null);
		recommendItem=(NewsListRecommendItem) headerLayout.findViewById(R.id.imgRecommendItem);

		recommendItem.setOnClickListener(this);
		int mScreenWidth = DensityUtil.getScreenWidth();
		// Header image at 3:5 of the screen width, e.g. 1080 px wide gives 648 px high;
		// onResponseSuccess resizes it from the list width.
		int height=mScreenWidth*3/5;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, height);
		recommendItem.setLayoutParams(layoutParams);
		descText = (TextView)headerLayout.findViewById(R.id.tvTopicDisc);
		descText.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeManager.getInstance().getTextDimension("_news_detail_content_text_size"));
		descText.setLineSpacing(DensityUtil.dipToPx(4.0f), 1.0f);
		// The header occupies adapter position 0, which is why onItemClick subtracts one.
		listView.addHeaderView(headerLayout);

		footerLayout = (FrameLayout) inflater.inflate(R.layout.news_list_foot, null);
		moreText = (TextView) footerLayout.findViewById(R.id.news_more);
		moreText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
		footProgress = (NewProgressView) footerLayout.findViewById(R.id.foot_progress_bar);
		listView.addFooterView(footerLayout);
		// Stays hidden until a first page with items arrives in onResponseSuccess.
		listView.setVisibility(View.INVISIBLE);
		adapter=new NewsAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void showDetail() {
		if (!TextUtils.isEmpty(topicDesc)){
			descText.setText(topicDesc);
		}
		if(!TextUtils.isEmpty(topicTitle)){
			titleText.setText(topicTitle);
		}
		// showDetail does not consult loading; it always sends a request for the current
		// pageIndex.
		loadingView.startProgress(true);
		requestPage();
	}

	private void requestPage() {
		loading = true;
		// Page size 10 is also the threshold onResponseSuccess uses to recognise the last page.
		TopicRequest.create(topicId, pageIndex, 10, this).send();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the description text size and redraws the rows on every resume.
		refreshDisplay();
		StatsReporter.sendServiceEvent(getActivity(), 1, "topicpage", topicId,categoryId);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.sendServiceTrack(getActivity(), 1, "topicpageend", topicId,categoryId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ThemeManager.getInstance().removeListener(this);
		adapter.clearImageCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View arg1, int position,long arg3) {
		// skip the header view
		int index = position-1;
		// Positions past the items are ignored, e.g. with n items the footer sits at n+1, giving
		// index n, which is not below the size.
		if(index<0||index>=newsList.size()||getActivity()==null)
			return;
		NewsItem2 newsBean=(NewsItem2) newsList.get(index);
		if (newsBean != null){
			// Stamped with this topic so the detail screen reads it into its topicId for stats.
			newsBean.topicId=topicId;
			final Bundle mBundle=new Bundle();
			mBundle.putSerializable("newsdata", newsBean);
			mBundle.putString("topic_id",topicId);
			SubActivity.start(getActivity(), 17, mBundle);
			StatsReporter.reportNewsEvent(getActivity(), 1, "topicnewslist", "watchnews", newsBean.newsId, newsBean.statsSource+","+topicId, newsBean.category);
			// Only the first click records a read; the cache entry gets the raw list position,
			// header included.
			if(!newsBean.isRead){
				newsBean.isRead = true;
				NewsCache.getInstance().insertNewsRead(newsBean,topicId, position);
				// The read style goes on the clicked row half a second later, and only if that row
				// is a NewsItemView.
				NewsLockerApplication.getInstance().postDelayed(new Runnable(){
					@Override
					public void run() {
						if(arg1 instanceof NewsItemView)
							((NewsItemView) arg1).changeReadState();
					}
				}, 500);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the last position (the footer) visible,
		// the network is up, no request is in flight and no short page has ended the list.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1){
			if(NetworkUtils.isNetworkAvailable(getActivity())&&!loading&&!loadingMore){
				footProgress.setLoading(true);
				requestPage();
				Logger.verbose(TAG, "列表读取下一页数据");
			}
		}
		// Ends the refresh indicator on any scroll-state change but leaves refreshing set until a
		// response clears it.
		if(refreshing){
			refreshLayout.setRefreshing(false, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		// While a request is in flight, its response ends the refresh indicator.
		if(loading){
			return;
		}
		// Restarting from page 1 also re-enables paging: setFooterLoading(false) clears
		// loadingMore and shows the footer spinner again.
		pageIndex = 1;
		setFooterLoading(false);
		requestPage();
	}



	private void showLoadFail(){
		loadingView.loadProgressFail();
	}

	@Override
	public void onResponseSuccess(Object response, Object request,
			boolean fromCache) {
		// Ignores responses once detached and any not from a TopicRequest.
		if(getActivity()==null||(!(request instanceof TopicRequest)))
			return;
		// An empty page arrives as null; it ends the list and the loading below like a short one.
		SearchResult topic = response != null ? (SearchResult)response : new SearchResult();
		// Only the first page sets the header texts, the description from the response's icon
		// field and the title from its subtitle.
		if(pageIndex==1){
			if(!TextUtils.isEmpty(topic.icon)){
				descText.setText(topic.icon);
			}
			if(!TextUtils.isEmpty(topic.subtitle)){
				titleText.setText(topic.subtitle);
			}
		}
		List items = topic.items;
		// Fewer than 10 items, e.g. 7, ends the list: setFooterLoading(true) hides the footer and
		// stops further scroll loads.
		if(items==null||items.size()<10){
			setFooterLoading(true);
		}
		if(items!=null&&items.size()>0){
			if(newsList==null){
				newsList = new ArrayList<NewsItem2>();
			}
			NewsItem2 true_zn_newsBean;
			for(int i = 0;i<items.size();i++){
				true_zn_newsBean=(NewsItem2) items.get(i);
				// Read state comes from the cache per item and topic, so items opened before show
				// as read.
				if(NewsCache.getInstance().isNewsRead(true_zn_newsBean.newsId,topicId)){
					true_zn_newsBean.isRead=true;
				}else{
					true_zn_newsBean.isRead = false;
				}
			}
			if(pageIndex==1){
				listView.setVisibility(View.VISIBLE);
				newsList.clear();
				// the first item of the first page is shown in the header
				recommendNews = (NewsItem2) items.get(0);
				// Sized from the list width less 20 dp at 3:5, e.g. a 1080 px list with 20 dp as
				// 60 px gives 1020 by 612.
				int width = listView.getWidth()-DensityUtil.dipToPx(20.0f);
				int height=width*3/5;
				recommendNews.titleImage = topic.link;
				recommendItem.setTopicData(recommendNews,width,height);
				// Starts at 1 because item 0 went to the header, so a 10-item first page yields 9
				// rows.
				for(int i=1;i<items.size();i++){
					NewsItem2 newsBean=(NewsItem2) items.get(i);
					newsList.add(newsBean);
				}
			}else{
				newsList.addAll(items);
			}
			// Advances only for non-empty pages, so an empty response leaves the next request on
			// the same page.
			pageIndex++;
			adapter.setItems(newsList);
			adapter.notifyDataSetChanged();
		}
		// The loading view, refresh indicator and loading flag are cleared for every TopicRequest
		// response, empty or not.
		loadingView.setVisibility(View.GONE);
		loadingView.startProgress(false);
		if(refreshing){
			refreshLayout.setRefreshing(false, 0);
			refreshing = false;
		}
		loading = false;
	}

	@Override
	public void onResponseFailure(VolleyError error, Object request) {
		if(getActivity()==null||(!(request instanceof TopicRequest)))
			return;
		// The failure screen shows only when no rows are loaded yet; a failed later page keeps the
		// list as it is.
		if(newsList==null||newsList.size()==0){
			showLoadFail();
		}
		if(refreshing){
			refreshLayout.setRefreshing(false, 0);
			refreshing = false;
		}
		loading = false;
	}




	/**
	 * 加载下一页的状态显示，正在加载或者加载完成
	 */
	public void setFooterLoading(boolean visible) {
		// The argument is stored as loadingMore: true means the list is finished and hides the
		// footer, false shows the spinner with empty text, ready for the next page.
		this.loadingMore = visible;
		if (!visible) {
			if(footerLayout!=null){
				footProgress.setVisibility(View.VISIBLE);
				footProgress.setLoading(true);
				moreText.setText("");
			}
		} else if(footerLayout!=null) {
			moreText.setVisibility(View.GONE);
			footProgress.setVisibility(View.GONE);
			footProgress.setLoading(false);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_icon:
			getActivity().onBackPressed();
			break;
		case R.id.imgRecommendItem:
			// Does nothing until a first page has supplied recommendNews; unlike list clicks it
			// passes no topic_id.
			if(recommendNews!=null){
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("newsdata", recommendNews);
				SubActivity.start(getActivity(), 17, mBundle);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void notifyListener(int type) {
		// 1001 re-applies the theme colours through hideKeyboard; 1002 redraws the rows and
		// resizes the description for the new text size.
		switch (type) {
		// theme changed
		case 1001:
			hideKeyboard();
			break;
		// text size changed
		case 1002:
			adapter.notifyDataSetInvalidated();
			descText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeManager.getInstance().getTextDimension("_news_detail_content_text_size"));
			break;
		default:
			break;
		}
	}

	public void hideKeyboard(){
		// Re-applies each theme colour that initViews set, plus the loading view and header item;
		// any exception is only logged.
		try{
			rootLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_line_color"));
			View viewLine =rootLayout.findViewById(R.id.title_bar_line);
			viewLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));

			descText.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
			listView.setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
			listView.setDividerHeight(dividerHeight);
			loadingView.refreshColor();
			recommendItem.postInvalidate();
			if(titleBar!=null){
				titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
			}
			adapter.notifyDataSetInvalidated();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void refreshDisplay(){
		adapter.notifyDataSetInvalidated();
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeManager.getInstance().getTextDimension("_news_detail_content_text_size"));

	}

}
