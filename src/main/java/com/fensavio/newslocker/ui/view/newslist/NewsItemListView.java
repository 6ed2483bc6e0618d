/*
 * Shows one category of news as a pull-to-refresh list, with a recommendation pager in the header
 * and a loading footer below. setData resets state and asks CacheManager for the first page
 * according to the category type (1 news, 2 albums, 3 recommended). Pulling down (onRefresh) and
 * scrolling to the footer (onScrollStateChanged, then startLoadData) send paged requests.
 * Responses arrive in onResponseSuccess or onResponseFailure, which drop answers for another
 * category or after destroy, filter and mark items through NewsCache, merge them into mDataList
 * and end in onLoadDataFinish, which clears the loading flag. The host must drive onStart,
 * onResume, onPause and onDestroy.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.CategoryNewsRequest;
import com.fensavio.newslocker.request.PictureListRequest;
import com.fensavio.newslocker.request.RecommendRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.NewsListAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.AblumItem;
import com.fensavio.newslocker.ui.view.component.NewProgressView;
import com.fensavio.newslocker.ui.view.component.NewsItemView;
import com.fensavio.newslocker.ui.view.component.NewsListRecommendItem;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.component.NewsRecommendPager;
import com.fensavio.newslocker.ui.view.component.PullRefreshLayout;
import com.fensavio.newslocker.ui.view.component.PullRefreshListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;
import com.fensavio.newslocker.ui.view.welcome.IndicatorView;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * 新闻单条列表视图
 ***********************************************************************
 */
public class NewsItemListView extends FrameLayout implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Listener, MessageListener,
        ResponseCallback, ChildEventListener, PullRefreshListener,
        LifecycleCallbacks {
    /**
     * The two values kept in mLoadDataType and sent with every request; the response callbacks use
     * them to decide between replacing or prepending (REFRESH) and appending (LOADING_MORE).
     */
    public static final int REFRESH     = 1;
    public static final int LOADING_MORE = 2;

    /**
     * 新闻列表视图组件
     */
    private FrameLayout         mHeaderView;
    private IndicatorView mIndicatorView;
    /**
     * Holds mHeaderView as its header and the more-text/progress footer as its footer; setData
     * attaches the adapter only after both are added.
     */
    private HeaderListView mListView;
    private TextView            mMoreText;
    private NewProgressView     mFooterProgressBar;
    private NewsLoadingView     mLoadingView;
    /**
     * Lives inside mHeaderView and is also handed to the pull layout and the list; it gets its hot
     * list only on a first-page refresh response.
     */
    private NewsRecommendPager            mRecommendContainer;

    private PullRefreshLayout           mPullRefreshLayout;
    /**
     * 数据
     */
    private NewsListAdapter                  mAdapter;
    /**
     * The one list the adapter shows: onStart swaps in a new instance, refresh responses insert at
     * the front, next-page responses append, and onDestroy clears and nulls it.
     */
    private List<NewsItem2>     mDataList;

    /**
     * 新闻分类类型
     */
    private String mClassfyType ="0"; //新闻分类类型，默认是0
    /**
     * Set in startLoadData and reset in onLoadDataFinish, cleanData and onStart; while it is true,
     * onRefresh and the scroll-to-bottom trigger do nothing.
     */
    private boolean mStartLoadingData = false;          //是否正在异步读取数据中

    boolean      mIsLoadMore = false;                 //是否处于加载更多状态
    private int                 mListLineHeight;

    private boolean             hasMoreData = false;
    /**
     * Starts at 1 in setData; startLoadData with loadRefresh true increments it before sending,
     * and the album refresh puts it back to 1. Only REFRESH with page 1 makes a response replace
     * the list.
     */
    private int                 mCurrentPage = 1;
    /**
     * The most recent successful response; onLoadDataFinish counts its list and adList to size the
     * refresh banner.
     */
    private NewsResult mDataContent;
    private int                 mLoadDataType;
    /**
     * Set by onDestroy and cleared by onStart; every response callback returns at once while it is
     * set, so late answers touch no released views.
     */
    private boolean             mHasDestory;
    /**
     * Set by setData; its type picks the request class. Refresh, item click, load finish and
     * messages read it without a null check, so setData must run first.
     */
    private ConfigItem       mClassfyBean;
    /**
     * Raised by onScroll whenever the header leaves the top; the next time the header is back at
     * the top with a non-empty hot list, the pager reloads its images once.
     */
    private boolean             mNeedReloadImage = false;
    private boolean             mNeedToloadNetWork;
    /**
     * The theme preference seen last; onResume compares it with the stored one to catch a theme
     * change made while paused.
     */
    private String              mThemeValue;

    int mCurrentTopicIndex;
    int mTrackPositionType;

    //----------------------------------------------------------------------
    // 构造函数
    //----------------------------------------------------------------------
    public NewsItemListView(Context context) {
        super(context);
        // All three constructors end in init, so every child view and the adapter exist before any
        // public method runs.
        init(context);
    }
    public NewsItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public NewsItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Forwards the position to the pager and the adapter so their stats events carry the same
     * value as this view's.
     */
    public void setTrackPositionType(int trackPositionType) {
        mTrackPositionType = trackPositionType;
        mRecommendContainer.setTrackPositionType(mTrackPositionType);
        mAdapter.setTrackPosition(mTrackPositionType);
    }
    public void onResume() {
        mRecommendContainer.onResume();
        String newThemeValue = PrefsManager.getInstance().getString("theme", "theme_white"); //当前主题
        // The comparison ignores case; onThemeChange runs before the new value is stored, and a
        // missing preference falls back to "theme_white".
        if(mThemeValue != null && !mThemeValue.equalsIgnoreCase(newThemeValue)) {
            onThemeChange();
            mThemeValue = newThemeValue;
        }
    }
    /**
     * Clears the destroy and loading flags and gives the adapter a fresh empty list; after
     * onDestroy nulled mDataList, this is what makes responses usable again.
     */
    public void onStart(Bundle arguments) {
        mHasDestory = false;
        mStartLoadingData = false;          //是否正在异步读取数据中
        mIsLoadMore = false;                //是否处于加载更多状态

        mDataList = new ArrayList<>();
        mAdapter.setItems(mDataList);
    }
    public void onPause() {
        mRecommendContainer.onPause();
    }
    public void onStop() {
    }
    /**
     * 初始化
     * @param context  上下文
     */
    private void init(Context context) {
        //获取主题管理器，并添加监听器
        ThemeManager.getInstance().addListener(this);
        // Both managers call back through notifyListener; onDestroy removes these registrations.
        TextSizeManager.getInstance().addListener(this);
        LayoutInflater mInflater = LayoutInflater.from(context);
        /**
         * 创建新闻列表视图
         */
        mPullRefreshLayout = (PullRefreshLayout) mInflater.inflate(R.layout.news_item_list_layout, null);
        // A pull-down gesture ends in onRefresh.
        mPullRefreshLayout.setOnRefreshListener(this);


        mListView = (HeaderListView)mPullRefreshLayout.findViewById(R.id.listview);

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // An empty BitmapDrawable draws nothing, so pressed rows get no highlight.
        Drawable selector = new BitmapDrawable();
        mListView.setSelector(selector);
        mListView.setOnScrollListener(this);
        // Stays hidden behind the loading view until a refresh response or onLoadDataFinish makes
        // it visible.
        mListView.setVisibility(View.INVISIBLE);
        mListView.setOnItemClickListener(this);
        // A transparent cache color hint stops ListView from painting a solid colour behind rows
        // while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setVerticalFadingEdgeEnabled(false);
        /**
         * 创建列表视图头部
         */
        mHeaderView = (FrameLayout) mInflater.inflate(R.layout.news_list_header, null);
        mIndicatorView = (IndicatorView) mHeaderView.findViewById(R.id.recommend_indicator);
        mRecommendContainer = (NewsRecommendPager) mHeaderView.findViewById(R.id.recommend_container);
        mRecommendContainer.setIndicator(mIndicatorView);
        mPullRefreshLayout.setRecommendHead(mRecommendContainer);

        mRecommendContainer.setChildClickListener(this);
        // Added here, before setData calls setAdapter, which older ListView versions require for
        // header views.
        mListView.addHeaderView(mHeaderView);
        mListView.setRecommendHead(mRecommendContainer);
        /**
         * 创建列表视图底部
         */
        FrameLayout footer = (FrameLayout) mInflater.inflate(R.layout.news_list_foot, null);
        mMoreText = (TextView) footer.findViewById(R.id.news_more);
        mMoreText.setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
        mFooterProgressBar = (NewProgressView)footer.findViewById(R.id.foot_progress_bar);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        // Being the last adapter position, the footer coming into view is what triggers the
        // next-page load in onScrollStateChanged.
        mListView.addFooterView(footer);
        mAdapter = new NewsListAdapter(getContext());
        /**
         * 创建全屏数据加载视图
         */
        mLoadingView = new NewsLoadingView(getContext());
        mLoadingView.startProgress(true);
        // The loading view is centred and added before the pull layout, so the later child draws
        // on top; the code toggles visibility to choose which one is seen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLoadingView.setLayoutParams(params);
        mLoadingView.setReloadListener(this);

        this.addView(mLoadingView);
        this.addView(mPullRefreshLayout);
        /**
         * 设置初始化数据
         */
        mStartLoadingData = false;
        mIsLoadMore = false;
        mDataList = new ArrayList<NewsItem2>();
        mAdapter.setItems(mDataList);
        mThemeValue = PrefsManager.getInstance().getString("theme", "theme_white"); //当前主题
        // Used as the divider height whenever onThemeChange rebuilds the divider.
        mListLineHeight = getResources().getDimensionPixelSize(R.dimen.news_list_line_height);
        // Like changes for albums arrive in onReceiveMessage; onDestroy unsubscribes.
        MessageBus.getInstance().subscribe(MessageType.ALBUM_ITEM_LIKE_CHANGE, this);
    }

    /**
     * 删除分类下的本地缓存数据
     */
    private void clearData(String classfyType) {
        // The list is cleared in place because the adapter holds the same object. Deleting the
        // shown records means items seen before no longer get filtered out of later pages.
        if (mDataList != null) {
            mDataList.clear();
        }

        if (mDataContent != null) {
            if(mDataContent.list != null)
            {
                mDataContent.list.clear();
                mDataContent.list = null;
            }
            if(mDataContent.hotList != null)
            {
                mDataContent.hotList.clear();
                mDataContent.hotList = null;
            }
        }
        mDataContent = null;

        mRecommendContainer.destory();
        // setData calls this before setClassfyType, so mClassfyType here is still the previous
        // category and both the old and the new key lose their shown records.
        if(!TextUtils.isEmpty(mClassfyType)){
            NewsCache.getInstance().deleteNewsShowByClassfy(mClassfyType);
        }
        if(!TextUtils.isEmpty(classfyType)){
            NewsCache.getInstance().deleteNewsShowByClassfy(classfyType);
        }
    }
    public void onDestroy() {
        // Set first, so any response that arrives during or after teardown returns early.
        mHasDestory = true;
        //注销主题管理器的监听
        ThemeManager.getInstance().removeListener(this);
        TextSizeManager.getInstance().removeListener(this);
        MessageBus.getInstance().unsubscribe(MessageType.ALBUM_ITEM_LIKE_CHANGE, this);
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }

        if (mDataContent != null) {
            if(mDataContent.list != null)
            {
                mDataContent.list.clear();
                mDataContent.list = null;
            }
            if(mDataContent.hotList != null)
            {
                mDataContent.hotList.clear();
                mDataContent.hotList = null;
            }
        }
        if (mAdapter != null) {
            mAdapter.releaseImages();
        }

        mRecommendContainer.destory();
        // Only init adds the loading view and pull layout, so a destroyed instance keeps no
        // content views.
        removeAllViews();
        if(!TextUtils.isEmpty(mClassfyType)){
            NewsCache.getInstance().deleteNewsShowByClassfy(mClassfyType);
        }
    }

    public void onMonitor(Bundle arguments) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last adapter position visible. getCount
        // includes header and footer: with 10 items the count is 12 and index 11 is the footer.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (!mStartLoadingData) {
                        // LOADING_MORE is set before the request so the response appends; when
                        // offline the footer is hidden instead.
                        mLoadDataType = LOADING_MORE;
                        mFooterProgressBar.setLoading(true);
                        StatsReporter.reportNewsEvent(getContext(),
                                mTrackPositionType, "newslist",
                                "page", "", "", mClassfyType);
                        startLoadData(getClassfyType(), true);
                        Logger.warn("ZSR", "列表读取下一页数据");
                    }
                }else{
                    hasMoreData(false);
                }
            }
        }
    }

    public void startLoadData(String classify, boolean loadRefresh){
        //判断在分类是否在加载中
        if ((mStartLoadingData && classify.equals(getClassfyType()))){
            return;
        }
        mStartLoadingData = true;
        // loadRefresh true bumps the page and, when the list has items, sends a cursor request.
        // false sends a latest-items request with an empty cursor, but only when mLoadDataType is
        // REFRESH.
        if(loadRefresh){
            mCurrentPage++;
            if(mDataList != null && mDataList.size() > 0){
                // The paging cursor is the oldest publish time, in seconds, among non-sticky news
                // items (kind 1); it starts at the current time. For example, items published
                // at 1000 and 900 give "900".
                long lastTime = System.currentTimeMillis()/1000;
                for(NewsItem2 itemBean : mDataList){
                    // Pinned items (stickState non-zero) and non-news kinds are left out of the
                    // cursor.
                    if(itemBean != null && itemBean.stickState==0){
                        if(itemBean.kind == 1 && itemBean.createdTime < lastTime){
                            lastTime = itemBean.createdTime;
                        }
                    }
                }
                // Type 0 has already been mapped to 1 by setData; any other unknown type sends
                // nothing.
                switch (mClassfyBean.type){
                    case 1:{ //新闻列表
                        CategoryNewsRequest.create(classify, String.valueOf(lastTime), mCurrentPage, mLoadDataType, this).send();
                        break;
                    }
                    case 2:{ //图集
                        PictureListRequest.create(classify, String.valueOf(lastTime), mCurrentPage, mLoadDataType, this).send();
                        break;
                    }
                    case 3: //推荐
                        RecommendRequest.create(classify, String.valueOf(lastTime), mCurrentPage, mLoadDataType, this).send();
                        break;
                    default:
                        break;
                }
            }
        }else{
            if(mLoadDataType == REFRESH){
                switch (mClassfyBean.type){
                    case 1:
                        CategoryNewsRequest.create(classify, "", mCurrentPage, mLoadDataType, this).send();
                        break;
                    case 2:
                        PictureListRequest.create(classify, "", mCurrentPage, mLoadDataType, this).send();
                        break;
                    case 3:
                        RecommendRequest.create(classify, "", mCurrentPage, mLoadDataType, this).send();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header row holding the recommendation pager.
        if(firstVisibleItem == 0) {
            if((mDataContent != null && mDataContent.hotList != null && mDataContent.hotList.size() > 0) && mRecommendContainer != null && mNeedReloadImage) {
                mRecommendContainer.reloadImage();
                mNeedReloadImage = false;
            }
            //首项已上移出屏幕时取消刷新状态
            if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                mPullRefreshLayout.forceToCancelRefresh();
                mNeedReloadImage = true;
            }
        } else {
            //如果firstVisibleItem不是第一个，需要向上方向取消掉ProgressBar
            mPullRefreshLayout.forceToCancelRefresh();
            mNeedReloadImage = true;
        }
    }

    /**
     * onRefresh stops the carousel and onLoadDataFinish restarts it, so these are for the host
     * around visibility changes.
     */
    public void startRecommentCarousel() {
        mRecommendContainer.startCarousel();
    }
    public void stopRecommentCarousel() {
        mRecommendContainer.stopCarousel();
    }
    //----------------------------------------------------------------------
    // 下拉刷新回调
    //----------------------------------------------------------------------
    public void onRefresh() {
        // Albums always reload page 1 with an empty cursor. Other types with data call
        // startLoadData(..., true) while the type is REFRESH: from page 1 the page becomes 2, so
        // onResponseSuccess filters out shown items and then inserts the rest at the front.
        if (!mStartLoadingData) {
            mLoadDataType = REFRESH;
            StatsReporter.reportNewsEvent(getContext(), mTrackPositionType,
                    "newslist", "refresh", "", "", mClassfyType);
            if(mClassfyBean.type == 2){
                    mCurrentPage = 1;
                    PictureListRequest.create(mClassfyType, "", mCurrentPage, mLoadDataType, this).send();
            }else{
                if (mDataList != null && mDataList.size() != 0) {
                    startLoadData(mClassfyType, true);
                }else{
                    // With an empty list, news and recommended categories go back through
                    // CacheManager; other types send nothing here.
                    switch (mClassfyBean.type){
                        case 1:
                            CacheManager.loadCategoryNews(getContext(), mClassfyType, this, mNeedToloadNetWork);
                            break;
                        case 3:
                            CacheManager.loadRecommendList(getContext(), mClassfyType, this, mNeedToloadNetWork);
                            break;
                        default:
                            break;
                    }
                }
            }
            mRecommendContainer.stopCarousel();
            // The banner count is 0 here; onLoadDataFinish closes it and passes the real count.
            mPullRefreshLayout.setRefreshing(true, 0);
        }
    }

    /**
     * 是否还在刷新数据中
     */
    public boolean isRefreshingData() {
        // True for any load in progress, whether refresh or next page.
        return mStartLoadingData;
    }

    public void cleanData() {
        // Returns to the full-screen loading state; the page number and NewsCache records are left
        // untouched.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setProgressBarVisible(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mStartLoadingData = false;
        if (mDataList != null) {
            mDataList.clear();
        }
        if (mDataContent != null) {

            if(mDataContent.list != null)
            {
                mDataContent.list.clear();
                mDataContent.list = null;
            }
            if(mDataContent.hotList != null)
            {
                mDataContent.hotList.clear();
                mDataContent.hotList = null;
            }
        }
        mDataContent = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置当前分类的数据信息
     */
    public void setData(ConfigItem classfyBean, String classifyJson, boolean needToLoadFromNetWork) {
        // The bean is stored before clearData and the key is set after it; mLoadDataType REFRESH
        // with page 1 makes the first response replace the list.
        mClassfyBean = classfyBean;
        //清除上一分类的缓存
        clearData(classfyBean.key);

        mNeedToloadNetWork = needToLoadFromNetWork;

        mPullRefreshLayout.setRefreshing(false, false, true, 0);
        mPullRefreshLayout.cleanAnim();

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setProgressBarVisible(View.VISIBLE);
        mLoadingView.startProgress(true);
        mListView.setVisibility(View.INVISIBLE);
        // Set again on each category change, after the header and footer were added in init.
        mListView.setAdapter(mAdapter);

        hasMoreData = true;
        mLoadingView.setText(R.string.news_list_head_loading_refresh);
        setClassfyType(classfyBean.key);
        mLoadDataType = REFRESH;//初始为刷新
        mCurrentTopicIndex = 0;
        mCurrentPage = 1;
        // A type of 0 is treated as the news list (1); other unknown values start no load at
        // all.
        if(mClassfyBean.type == 0)
            mClassfyBean.type = 1;

        // Albums load through CacheManager here, while a pull refresh of albums goes straight to
        // PictureListRequest.
        switch (mClassfyBean.type){
            case 1:{  //新闻列表
                CacheManager.loadCategoryNews(getContext(), mClassfyType, this, mNeedToloadNetWork);
                break;
            }
            case 2:{  //图集
                CacheManager.loadAlbumList(getContext(), mClassfyType, this, mNeedToloadNetWork);
                break;
            }
            case 3:{ //推荐
                CacheManager.loadRecommendList(getContext(), mClassfyType, this, mNeedToloadNetWork);
                break;
            }
            default:
                break;
        }

    }

    public String getClassfyType() {
        return mClassfyType;
    }
    /**
     * Keeps the adapter's category in step with mClassfyType, which the response callbacks compare
     * against each request's category.
     */
    public void setClassfyType(String classfyType) {
        mAdapter.setCategoryId(classfyType);
        mClassfyType = classfyType;
    }
    public void refresh() {
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Album lists forward event 40 even when the view is not an AblumItem, with a null item;
        // OnChildEventCallback then passes it up unchanged.
        if(mClassfyBean.type == 2){
            NewsItem2 itemInfo = null;
            if(view instanceof AblumItem){
                itemInfo = ((AblumItem)view).getData();
            }
            if(itemInfo != null){
                StatsReporter.reportNewsEvent(getContext(), mTrackPositionType, "pictureset", "pics_click",
                        itemInfo.newsId, LanguageManager.getInstance().getSelectLanguage(), "");
            }
            this.OnChildEventCallback(this, 40, 0, 0, itemInfo);
            if(itemInfo != null){
                itemInfo.clickTime = System.currentTimeMillis();
            }
        } else {
            NewsItem2 itemInfo = null;
            if(view instanceof NewsItemView){
                itemInfo = ((NewsItemView)view).getData();
            }
            if(itemInfo != null){
                // Kinds 1, 2 and 3 report different stats; any other kind reports nothing but is
                // still marked read and forwarded.
                switch (itemInfo.kind){
                    case 1: //新闻
                        StatsReporter.reportNewsEvent(getContext(),
                                mTrackPositionType, "newslist",
                                "watchnews", itemInfo.newsId, itemInfo.reportTag+","+itemInfo.reportExtra+","+mClassfyType, itemInfo.title);
                        StatsReporter.reportNewsOnce(getContext(),mTrackPositionType, "newslist", "shownews",
                                itemInfo.newsId, itemInfo.reportTag+","+itemInfo.reportExtra+","+mClassfyType, itemInfo.title);
                        break;
                    case 2: //专题
                        StatsReporter.reportNewsEvent(getContext(),
                                mTrackPositionType, "newslist",
                                "watchtopic", itemInfo.newsId, mClassfyType, itemInfo.title);
                        StatsReporter.reportNewsOnce(getContext(),mTrackPositionType, "newslist", "showtopic",
                                itemInfo.newsId, "1,"+mClassfyType, itemInfo.title);
                        break;
                    case 3: //图集
                        StatsReporter.reportNewsEvent(getContext(), mTrackPositionType, "pictureset", "pics_click",
                                itemInfo.newsId, LanguageManager.getInstance().getSelectLanguage(), "");
                        break;
                }
                // Only the first click records the read in NewsCache with its position; the view's
                // read style is updated 500 ms later. itemInfo is non-null only when view is a
                // NewsItemView, so the cast holds.
                if(!itemInfo.isRead ) {
                    itemInfo.isRead = true;
                    NewsCache.getInstance().insertNewsRead(itemInfo, mClassfyType, position);
                    final NewsItemView newsItemView = (NewsItemView) view;
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(newsItemView instanceof NewsItemView){
                                newsItemView.changeReadState();
                            }
                        }
                    }, 500);
                }
                // Event 12 is passed to the parent with the clicked item; clickTime is stamped
                // afterwards.
                this.OnChildEventCallback(this, 12, 0, 0, itemInfo);
                itemInfo.clickTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean OnChildEventCallback(Object view, int event, int paramA, int paramB, Object paramC) {
        // For event 40 with an album (kind 3), the payload becomes a NewsResult holding a copy of
        // mDataList, with page set to the clicked index: a click on the third item gives page 2.
        // The item's relatedList refers to mDataList itself, not a copy.
        Object resultData = paramC;

        // 打开图集时带上当前列表的全部数据
        if (40 == event &&
                paramC instanceof NewsItem2 && ((NewsItem2) paramC).kind == 3) {
            ((NewsItem2) paramC).relatedList = mDataList;

            NewsResult data = new NewsResult();
            resultData = data;

            data.list = new ArrayList();
            for (NewsItem2 item : mDataList) {
                data.list.add((NewsItem2) item);
            }

            int idx = indexOfNewsDataBean((NewsItem2) paramC);
            data.page = idx;

        }
        // 向上传递事件
        ViewParent parent = getParent();
        // Only a direct parent that implements ChildEventListener gets the event; otherwise it is
        // dropped. The return value is always false.
        if (parent instanceof ChildEventListener) {
            ((ChildEventListener) parent).OnChildEventCallback(this, event, paramA, paramB, resultData);
        }
        return false;
    }
    /**
     * Linear scan that returns the first index with an equal newsId, or -1 when none matches.
     */
    public int indexOfNewsDataBean(NewsItem2 itemInfo) {
        for (int i=0; i<mDataList.size(); i++) {
            // Matching is by id, so itemInfo.newsId must be non-null.
            if (itemInfo.newsId.equals(mDataList.get(i).newsId)) {
                return i;
            }
        } 
        return -1;
    }
    public void onThemeChange() {
        // The divider is rebuilt from the theme colour at mListLineHeight, then rows, the loading
        // view and the pager repaint.
        mListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
        mListView.setDividerHeight(mListLineHeight);
        mAdapter.notifyDataSetChanged();
        mLoadingView.refreshColor();
        mRecommendContainer.onThemeChange();
    }
    public void onTextSizeChange() {
        // Invalidating, rather than only notifying, makes the list rebuild its rows so the new
        // text size takes effect.
        mAdapter.notifyDataSetInvalidated();
    }
    @Override
    public void notifyListener(int type) {
        // 响应主题和字号改变
        switch (type) {
        // 1001 is handled as a theme change and 1002 as a text-size change; other codes are
        // ignored.
        case 1001:
            onThemeChange();
            break;
        case 1002:
            onTextSizeChange(); 
            break;
        }
    }

    /**
     * 获取RecommendItem距离上面的高度
     */
    public int getUnScrollheight(){
        // Returns 0 when the pager holds at most one child; otherwise the header's bottom edge in
        // list coordinates, which shrinks as the header scrolls up.
        if(mRecommendContainer.getChildCount() <= 1) 
            return 0;
        return this.mHeaderView.getTop() + this.mHeaderView.getHeight();
    }

    //----------------------------------------------------------------------
    // 推荐子项点击事件
    //----------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Recommendation items report a banner click and then forward event 12 like a list item.
        if(v instanceof NewsListRecommendItem){
            NewsItem2 itemInfo = ((NewsListRecommendItem)v).getData();
            if(itemInfo != null){
                StatsReporter.reportNewsEvent(getContext(),
                        mTrackPositionType, "newslist",
                        "bannerwatchnews", itemInfo.newsId, itemInfo.reportTag+","+itemInfo.reportExtra+","+mClassfyType, itemInfo.title);
                StatsReporter.reportNewsOnce(getContext(),
                        mTrackPositionType, "newslist",
                        "bannerwatchnews", itemInfo.newsId, itemInfo.reportTag+","+itemInfo.reportExtra+","+mClassfyType, itemInfo.title);
                this.OnChildEventCallback(this, 12, 0, 0, itemInfo);
            }
        }
        // The loading view's reload button (wired in init) re-runs setData for the same category
        // with network loading forced on.
        if(v.getId() == R.id.reload_btn){
            setData(mClassfyBean, "", true);
        }
    }


    //----------------------------------------------------------------------
    // 获取数据成功回调
    //----------------------------------------------------------------------
    @Override
    public void onResponseSuccess(Object data, Object requester, boolean needReloadNow) {
        // Ignores answers after destroy, from any requester other than the three request classes,
        // and for a category that is no longer current, which happens when the user switches
        // category while a request is in flight.
        if (mHasDestory) return;
        if(!(requester instanceof CategoryNewsRequest || requester instanceof RecommendRequest || requester instanceof PictureListRequest)){
            return;
        }else if (requester instanceof RecommendRequest){
            if(!mClassfyType.equals(((RecommendRequest)requester).category)) {
                Logger.warn("ZSR", "List分类改变，不再更改数据");
                return;
            }
        } else if (requester instanceof CategoryNewsRequest) {
            if (!mClassfyType.equals(((CategoryNewsRequest) requester).category)) {
                Logger.warn("ZSR", "List分类改变，不再更改数据");
                return;
            }
        } else if(requester instanceof PictureListRequest){
            if (!mClassfyType.equals(((PictureListRequest) requester).category)) {
                Logger.warn("ZSR", "List分类改变，不再更改数据");
                return;
            }
        }

        // A null result only hides the footer for a next-page load and then finishes. A non-null
        // result must have a non-null list, which the following loops read without a check.
        mDataContent = (NewsResult) data;
        if (mDataContent != null) {
            if(mLoadDataType == LOADING_MORE){
                // An empty next page means there is nothing more to load.
                hasMoreData(mDataContent.list != null && mDataContent.list.size() > 0);
            }
            //================标记本分类下已经阅读的数据
            if(mLoadDataType == REFRESH && mCurrentPage == 1){
                for(NewsItem2 dataItem : (List<NewsItem2>) mDataContent.list){
                    if(NewsCache.getInstance().isNewsRead(dataItem.newsId, mClassfyType)){
                        dataItem.isRead = true;
                    }else{
                        dataItem.isRead = false;
                    }
                }
                if(mDataContent.adList != null ){
                    for(NewsItem2 dataItem : (List<NewsItem2>) mDataContent.adList){
                        if(NewsCache.getInstance().isNewsRead(dataItem.newsId, mClassfyType)){
                            dataItem.isRead = true;
                        }else{
                            dataItem.isRead = false;
                        }
                    }
                }
            }else{
                // Other responses drop items already in the shown table: if page 2 returns A and B
                // and A was shown before, only B is kept. Matches are collected first and removed
                // afterwards, because removing inside the for-each would throw
                // ConcurrentModificationException.
                List<NewsItem2> tempList = new ArrayList<>();
                //===============删除在newsShow表中已存在的数据
                for(NewsItem2 dataItem : (List<NewsItem2>) mDataContent.list){
                    if(NewsCache.getInstance().isNewsShown(dataItem.newsId, mClassfyType)){
                        tempList.add(dataItem);
                    }else{
                        if(NewsCache.getInstance().isNewsRead(dataItem.newsId, mClassfyType)){
                            dataItem.isRead = true;
                        }else{
                            dataItem.isRead = false;
                        }
                    }
                }
                Logger.verbose(NewsItemListView.class.getSimpleName(), "filter data size: " + tempList.size());
                for(NewsItem2 dataItem : tempList){
                    mDataContent.list.remove(dataItem);
                }

                if(mDataContent.adList != null ){
                    tempList.clear();
                    for(NewsItem2 dataItem : (List<NewsItem2>) mDataContent.adList){
                        if(NewsCache.getInstance().isNewsShown(dataItem.newsId, mClassfyType)){
                            tempList.add(dataItem);
                        }else{
                            if(NewsCache.getInstance().isNewsRead(dataItem.newsId, mClassfyType)){
                                dataItem.isRead = true;
                            }else{
                                dataItem.isRead = false;
                            }
                        }
                    }
                    for(NewsItem2 dataItem : tempList){
                        mDataContent.adList.remove(dataItem);
                    }
                }
            }

            //=================================把新的刷新数据插入newsShow
            if(!(requester instanceof PictureListRequest)){
                NewsCache.getInstance().insertNewsShow(mDataContent.list, mClassfyType, 2);
                NewsCache.getInstance().insertNewsShow(mDataContent.adList, mClassfyType, 2);
            }
            // A first-page refresh fills the pager with the hot list and empties mDataList before
            // the new items go in.
            if(mLoadDataType == REFRESH && mCurrentPage == 1){
                mRecommendContainer.setCurrentClassfy(mClassfyType);
                mRecommendContainer.setRecommendList(mDataContent.hotList);
                mDataList.clear();
                mCurrentPage = 1;
            }
            if(mLoadDataType == REFRESH){
                mListView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if(mDataContent.adList != null && mDataContent.adList.size() >0){
                    // The top list is placed at index 0 and the news list is inserted right after
                    // it, so all top items stay above the new news items.
                    mDataList.addAll(0,mDataContent.adList);
                    mDataList.addAll(mDataContent.adList.size(),mDataContent.list);
                }else{
                    mDataList.addAll(0,mDataContent.list);
                }
            }else{
                if(mDataContent.adList!=null){
                    mDataList.addAll(mDataContent.adList);
                }
                mDataList.addAll(mDataContent.list);
            }
            // Both branches notify the same way; the adapter receives the same list object it
            // already holds.
            mAdapter.setItems(mDataList);
            if(mLoadDataType == REFRESH){
                mAdapter.notifyDataSetChanged();
            }else{
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if(mLoadDataType == LOADING_MORE){
                hasMoreData(false);
            }
        }

        Logger.debug("ZSR", "onSuccess");
        onLoadDataFinish(true);
    }

    @Override
    public void onResponseFailure(VolleyError error, Object requester) {
        if (mHasDestory) return;
        // Only the field is set here; the footer views keep their state.
        if (mLoadDataType == LOADING_MORE) {
            hasMoreData = false;
        }
        Logger.debug("ZSR", "onFailure");
        onLoadDataFinish(false);
    }
    //----------------------------------------------------------------------
    // 获取数据完成回调（无论成功或失败）
    //----------------------------------------------------------------------
    private void onLoadDataFinish(boolean isSuccess) {
        // On success the banner shows news plus top items: 8 news and 2 top items give 10. Album
        // lists and failures always show 0.
        if (mHasDestory) return;
        //重新进行画报轮播
        mRecommendContainer.startCarousel();
        //关闭Pull刷新
        int refreshItemCount = 0;
        if (mDataContent != null && mDataContent.list != null) {
            refreshItemCount = mDataContent.list.size();
        }

        if(mDataContent != null && mDataContent.adList !=null){
            refreshItemCount += mDataContent.adList.size();
        }
        if(mClassfyBean.type == 2){
            mPullRefreshLayout.setRefreshing(false,0);
        } else {
            mPullRefreshLayout.setRefreshing(false, isSuccess ? refreshItemCount : 0); //刷新成功时显示条数
        }
        //关闭Loading界面
        mLoadingView.setVisibility(View.GONE);
        // A refresh that leaves the list empty copies the response list in (possibly empty) and
        // sets the footer to match; with no response at all the loading view switches to its
        // failure state. A next-page load leaves the footer to onResponseSuccess.
        if (mLoadDataType == REFRESH &&  mDataList.size() == 0){
            if (mDataContent != null) {
                mDataList.addAll(mDataContent.list);
                mAdapter.setItems(mDataList);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                if(mDataContent.list.size() == 0){
                    hasMoreData(false);
                }else{
                    hasMoreData(true);
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadProgressFail();
            }
        } else if(mLoadDataType == REFRESH && mDataList.size() != 0){
            mListView.setVisibility(View.VISIBLE);
            hasMoreData(true);
        }
        mLoadingView.startProgress(false);
        // The flags are cleared last, which lets the next refresh or page load start.
        mStartLoadingData = false;
        mIsLoadMore = false;
        Logger.debug("ZSR", "onFinish");
    }

    public void hasMoreData(boolean hasMoreData){
        this.hasMoreData = hasMoreData;
        // true shows the spinning footer and clears its text; false hides both the text and the
        // spinner.
        if(hasMoreData){
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterProgressBar.setLoading(true);
            mMoreText.setText("");
        }else{
            if(mMoreText != null){
                mMoreText.setVisibility(View.GONE);
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterProgressBar.setLoading(false);
            }
        }
    }
    /**
     * 手动做刷新动作
     */
    public synchronized  void handMakeRefreshList() {
        // Does nothing while the list has no children; otherwise jumps to the top unless the first
        // row already sits exactly at the top, then starts the pull layout's refresh.
        if (mListView.getChildCount() == 0){

        }else{
            //如果屏幕顶部正好处于刷新界面的最顶处，不移动
            if(!(mListView.getFirstVisiblePosition() ==0 && mListView.getChildAt(mListView.getFirstVisiblePosition()).getTop() ==0)) {
                mListView.setSelection(0);
            }
            mPullRefreshLayout.handMakeRefresh();
        }
    }

    @Override
    public void onReceiveMessage(Message2 message) {
        // Only album lists react. The Bundle carries the album id and the like value; only rows on
        // screen are searched, so items scrolled away keep their old counts.
        if(mClassfyBean.type == 2 && message.type == MessageType.ALBUM_ITEM_LIKE_CHANGE){
            Bundle bundle = (Bundle)message.payload;
            String album_id = bundle.getString("image_news_id");
            int like = bundle.getInt("like");
            for(int i=0;i<mListView.getChildCount();i++){
                View childView = mListView.getChildAt(i);
                if(childView instanceof AblumItem && ((AblumItem) childView).getData().newsId.equals(album_id)){
                    // A row that already has a like type stops the search unchanged; otherwise 1
                    // adds an up-vote, 2 adds a down-vote, and the row redraws.
                    if(((AblumItem) childView).getData().likeType ==0 ){
                        ((AblumItem) childView).getData().likeType = like;
                    }else{
                        return;
                    }
                    if(((AblumItem) childView).getData().likeType == 1){
                        ((AblumItem) childView).getData().ups +=1;
                    }else if(((AblumItem) childView).getData().likeType == 2){
                        ((AblumItem) childView).getData().downs += 1;
                    }
                    ((AblumItem) childView).refreshLikeType();
                    return;
                }
            }
        }
    }
}
