/*
 * Shows one news article as a scrolling list with three parts: a header holding the title and
 * source, the article's rows from a detail adapter, and a comment list footer, along with a
 * comment entry bar and a share button. A caller sets the loading view and the news item with
 * setDetail. It then calls setShowDetail, which asks CacheManager for the detail and names this
 * view as the callback for onResponseSuccess or onResponseFailure. On success the view fills the
 * header, picks an adapter in addDetailContent and starts loading comments. Scrolling to the end
 * then requests more comments. Theme and text-size changes arrive through notifyListener, and
 * onDestroy unregisters from both managers and releases adapter images after a delay.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsPage;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.LoginListener;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.NewsDetailRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.NewsDetailAdapter;
import com.fensavio.newslocker.ui.adapter.NewsDetailContentAdapter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.List;

/**
 * Listener receives theme and text-size events, LoginListener receives login results,
 * ResponseCallback receives the detail request result, and ChildEventListener passes events up to
 * the parent view.
 */
public class NewsListDetailView extends RelativeLayout implements Listener,
        LoginListener, ResponseCallback,ChildEventListener,
        LifecycleCallbacks,CommentRefreshable{

    private ListView mContentListView;
    private TextView mNewsDetailTitle;
    private TextView mSource;
    private NewsLoadingView mLoadingView;
    private LinearLayout mDetailHeader;

    private View mCommentEditView;
    private TextView mCommentBtnText;
    /**
     * The news item on display; setDetail sets it and the detail response overwrites its title,
     * source and created time. It stays null until setDetail gets a non-null item, and the click
     * handlers check for that.
     */
    NewsItem2 mNewsDataBean;

    private ColorDrawable mColor = new ColorDrawable();
    /**
     * The rows last given to addDetailContent; setDetail clears it, and its size after a response
     * decides whether loading counts as failed.
     */
    private List mDetailItemList;
    /**
     * Always either a NewsDetailAdapter or a NewsDetailContentAdapter, and every cast in this
     * class relies on that. Once created it is kept, so a later item with no pending image rows
     * reuses whichever adapter already exists.
     */
    BaseAdapter mAdapter;
    /**
     * When null, the comment bar opens the main activity in comment mode instead of commenting in
     * place.
     */
    CommentListener mCommentListener;
    private ImageView mCommentImage;
    private View mCommentLine, mShareView;
    private Context mContext;
    private View mShowCommitViewBtn;
    /**
     * Tracking position sent to stats reports, the comment list and the adapters; the value 2
     * makes the share button go through the parent instead of sharing directly.
     */
    int positionType;
    private ListView mCommentListView;
    /**
     * Added as the content list's footer, so comments scroll below the last article row.
     */
    DetailCommentList mCommentListLayout;
    public NewsListDetailView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NewsListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public NewsListDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Registers with ThemeManager and TextSizeManager; onDestroy removes both registrations, so
     * every view built must be destroyed to be unregistered.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.news_detail_layout,
                this);
        mColor.setBounds(0, 0, 0, 0);
        ThemeManager.getInstance().addListener(this);
        TextSizeManager.getInstance().addListener(this);
        mContentListView = (ListView) findViewById(R.id.news_detail_content);
        // 加载详情页的标题
        mDetailHeader = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.news_detail_header_layout, null);
        mNewsDetailTitle = (TextView) mDetailHeader.findViewById(R.id.news_detail_title);
        mDetailHeader.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
        mNewsDetailTitle.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_title_color"));
        mNewsDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeManager.getInstance().getTextDimension("_news_detail_title_text_size"));
        mSource = (TextView) mDetailHeader.findViewById(R.id.news_detail_source);
        mSource.setTextColor(ThemeManager.getInstance().getThemeColor("_source_text_color"));

        // The header goes in before any adapter is set (addDetailContent calls setAdapter later),
        // which older ListView versions require; it also takes list position 0.
        mContentListView.addHeaderView(mDetailHeader);

        mShareView = findViewById(R.id.share_view);
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNewsDataBean!=null){
                    // With positionType 2 the share goes to the parent as event 20, carrying an
                    // Intent for FlyNewsMainActivity in share mode; any other type shares at once
                    // through the application.
                    if(positionType == 2){
                        //分享
                        Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
                        intent.putExtra("is_start_detail", true);
                        intent.putExtra("newsdata", mNewsDataBean);
                        intent.putExtra("is_detail_share",true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Inside the listener, this is the OnClickListener, but
                        // OnChildEventCallback ignores the sender and always forwards the view
                        // itself.
                        OnChildEventCallback(this,20,0,0,intent);

                    }else{
                        NewsLockerApplication.getInstance().shareNews(0,mNewsDataBean);
                    }

                    // The share is reported in both branches, with the current language and the
                    // item's category.
                    StatsReporter.reportNewsEvent(getContext(),positionType,"detail","newsshareclick",mNewsDataBean.newsId,LanguageManager.getInstance().getSelectLanguage(),mNewsDataBean.category);
                }
            }
        });
        mShowCommitViewBtn = findViewById(R.id.commit_comment_view);
        mShowCommitViewBtn.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));
        mCommentImage = (ImageView) findViewById(R.id.comment_imageview);
        mCommentImage.setImageDrawable(ThemeManager.getInstance().getThemeDrawable("_comment_icon"));
        mCommentLine = findViewById(R.id.comment_line);
        mCommentLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_above_line_color"));
        mCommentEditView = findViewById(R.id.comment_edit_view);
        mCommentEditView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
        mCommentBtnText = (TextView)findViewById(R.id.comment_btn_text);
        mCommentBtnText.setText(getResources().getString(R.string.comment_text) + " " + getResources().getString(R.string.comment_login_client_to_comment));
        mCommentBtnText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
        mCommentEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mCommentListener != null) {
                        // Reports position 1 when a listener handles comments here and 2 when it
                        // falls back to the activity, whatever positionType is.
                        StatsReporter.reportNewsEvent(getContext(),1,"detail","commentclick",mNewsDataBean!=null?mNewsDataBean.newsId:"","",mNewsDataBean!=null?mNewsDataBean.category:"");
                        // A signed-in user comments straight away; otherwise any stale session is
                        // logged out and a Facebook login starts. The cast needs the view's
                        // context to be an Activity, and any exception it throws is caught below.
                        if (FacebookLoginManager.getInstance().getUser() != null) {
                            mCommentListener.onCommentClick();
                        } else {
                            //自动退出账号
                            FacebookLoginManager.getInstance().logout();
                            FacebookLoginManager.getInstance().login((Activity)getContext());
                        }
                    } else {
                        StatsReporter.reportNewsEvent(getContext(),2,"detail","commentclick",mNewsDataBean!=null?mNewsDataBean.newsId:"","",mNewsDataBean!=null?mNewsDataBean.category:"");

                        Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
                        intent.putExtra("is_start_detail",true);
                        intent.putExtra("newsdata",mNewsDataBean);
                        intent.putExtra("is_detail_comment",true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Event 1 asks the parent to open the main activity on this item in
                        // comment mode.
                        OnChildEventCallback(this,1,0,0,intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        mCommentListLayout = new DetailCommentList(getContext());
        mCommentListView = mCommentListLayout.getCommentListView();

        mContentListView.addFooterView(mCommentListLayout);

        setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));//设置全局背景色

    }

    /**
     * Must be called before setDetail, setShowDetail or a response arrives, because those use
     * mLoadingView without checking for null.
     */
    public void setLoadingView(NewsLoadingView loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * Replaces the label set in init: the login prompt when nobody is signed in, otherwise the
     * plain comment label.
     */
    public void setCommentListener(CommentListener listener) {
        this.mCommentListener = listener;
        if (FacebookLoginManager.getInstance().getUser() == null) {
            mCommentBtnText.setText(getResources().getString(R.string.comment_text) + " " + getResources().getString(R.string.comment_login_to_comment));
        }else{
            mCommentBtnText.setText(getResources().getString(R.string.comment_text));
        }
    }

    /**
     * Passes the type on to the comment list and to the current adapter, so a later call updates
     * content that is already shown.
     */
    public void setTrackerPositionType(int type) {
        positionType = type;
        mCommentListLayout.setTrackerPositionType(type);
        if (mAdapter != null) {
            // Any adapter that is not a NewsDetailAdapter is assumed to be a
            // NewsDetailContentAdapter; another type would throw ClassCastException here.
            if(mAdapter instanceof NewsDetailAdapter){
                ((NewsDetailAdapter)mAdapter).setNewsType(positionType);
            }else{
                ((NewsDetailContentAdapter)mAdapter).setTrackPosition(positionType);
            }

        }
    }

    @SuppressWarnings("unchecked")
    public void setDetail(NewsItem2 newsData) {
        mContentListView.scrollTo(0, 0);
        if (mDetailItemList != null) {
            mDetailItemList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.startProgress(true);
        mShowCommitViewBtn.setVisibility(View.GONE);
        mCommentListLayout.cleanCommentList();
        mCommentListLayout.setVisibility(View.GONE);

        if (newsData != null) {
            mNewsDataBean = newsData;
            mSource.setText(mNewsDataBean.source != null ? mNewsDataBean.source : "");
            mNewsDetailTitle.setText(mNewsDataBean.title);
        }
    }
    /**
     * Reloads comments for the current item; loadMoreComment asks the comment list for the next
     * page instead.
     */
    public void refreshComment(){
        mCommentListLayout.loadCommentData(mNewsDataBean);
    }
    public void loadMoreComment(){
        mCommentListLayout.loadNextCommentData(mNewsDataBean);
    }
    @SuppressWarnings("unchecked")
    public void addDetailContent(List itemList) {
        mDetailItemList = itemList;
        if (mDetailItemList != null) {
            for (NewsDetailItemBean item : (List<NewsDetailItemBean>) mDetailItemList) {
                if (item.type.equals("image") && item.status != 1) {
                    mAdapter = new NewsDetailContentAdapter(mContext);
                    break;
                }
            }
            if(mAdapter == null){
                mAdapter = new NewsDetailAdapter(mContext);
            }

            if(mAdapter instanceof NewsDetailAdapter){
                ((NewsDetailAdapter)mAdapter).setNewsType(positionType);
                ((NewsDetailAdapter)mAdapter).setItems(itemList);
            }else{
                ((NewsDetailContentAdapter)mAdapter).setTrackPosition(positionType);
                ((NewsDetailContentAdapter)mAdapter).setItems(itemList);
            }

            mContentListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mShowCommitViewBtn.setVisibility(View.VISIBLE);
            mCommentListLayout.setVisibility(View.VISIBLE);
            // Comments load only after the content is shown, so a failed detail load never fetches
            // comments.
            mCommentListLayout.loadCommentData(mNewsDataBean);

            // Each call installs a new scroll listener, replacing the one before.
            mContentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int firstVisible;
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                    if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisible == 0){
                    }
                }

                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2,
                                     int arg3) {
                    firstVisible = arg1;
                    // arg1 is the first visible position, arg2 the visible count, and arg3 the
                    // total count including header and footer. Example: a header, 5 rows and a
                    // footer make 7; with first position 3 and 4 visible, 3+4 equals 7, so more
                    // comments load. This can fire on every scroll callback while the end stays
                    // visible, and a list that fits on screen (first position 0) never loads more.
                    if(arg1+arg2 == arg3 && arg1 != 0 && NetworkUtils.isNetworkAvailable(getContext())){//滚动到底要加载当前的下一页
                        loadMoreComment();
                    }

                }
            });
        }
    }



    /**
     * Id of the last requested detail; onResponseSuccess drops responses for any other id.
     */
    private String mNewsId;

    /**
     * Keeps the requested id so stale responses can be recognised; with no item set, it only
     * starts the progress.
     */
    public void setShowDetail(int tag) {

        if (mLoadingView != null) {
            mLoadingView.startProgress(true);
        }
        if (mNewsDataBean != null) {
            mNewsId = mNewsDataBean.newsId;
            CacheManager.loadNewsDetail(getContext(),mNewsDataBean.newsId, this);
        }
    }

    /**
     * Switches to the plain label once a listener is set and a user is signed in; it never
     * restores the login prompt.
     */
    @Override
    public void onResume() {
        if (mCommentListener != null && FacebookLoginManager.getInstance().getUser() != null) {
            mCommentBtnText.setText(getResources().getString(R.string.comment_text));
        }
    }

    @Override
    public void onStart(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * The images are released 200 ms later on the view's queue. By then mDetailItemList is already
     * null, but mAdapter stays set.
     */
    @Override
    public void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        TextSizeManager.getInstance().removeListener(this);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mAdapter!=null){
                    if(mAdapter instanceof NewsDetailAdapter){
                        ((NewsDetailAdapter)mAdapter).releaseImages();
                    }else{
                        ((NewsDetailContentAdapter)mAdapter).releaseImages();
                    }
                }
            }
        },200);

        mCommentListLayout.onDestory();
        if (mDetailItemList != null) {
            mDetailItemList.clear();
            mDetailItemList = null;
        }
        Logger.verbose("ZSR","NewsListDetailView------ondestory");
    }

    @Override
    public void onMonitor(Bundle bundle) {

    }


    public NewsItem2 getNewsData() {
        return mNewsDataBean;
    }

    /**
     * Stale responses are dropped: when the request's newsId differs from mNewsId and an item is
     * set, the method returns without touching the view. isCache is not used, so cached and
     * network results take the same path.
     */
    @Override
    public void onResponseSuccess(Object response, Object request,
                                  boolean isCache) {
        if(request instanceof NewsDetailRequest){
            NewsDetailRequest detailRequest = (NewsDetailRequest)request;
            if(detailRequest!=null && !detailRequest.newsId.equals(mNewsId) && mNewsDataBean!=null){
                Logger.warn("ZSR","类别改变，不再更改数据");
                return;
            }
            Logger.info("detail", "onResponseSuccess");
            NewsPage data = (NewsPage) response;
            if (data != null && data.items != null) {
                mLoadingView.setVisibility(GONE);
                // The response header replaces the title and source that setDetail showed.
                mNewsDataBean.title = data.header.title;
                mNewsDataBean.source = data.header.source;
                mNewsDataBean.createdTime = data.header.createdTime;
                mSource.setText(mNewsDataBean.source!=null?mNewsDataBean.source:"");
                mNewsDetailTitle.setText(mNewsDataBean.title);
                addDetailContent(data.items);
                if(mAdapter!=null){
                    if(mAdapter instanceof NewsDetailAdapter){
                        ((NewsDetailAdapter)mAdapter).setNewsInfo(mNewsDataBean.newsId, mNewsDataBean.category);
                    }else{
                        ((NewsDetailContentAdapter)mAdapter).setSource(mNewsDataBean.newsId, mNewsDataBean.category);
                    }
                }
            }
            // Checked after addDetailContent, so missing data leaves the list as setDetail cleared
            // it (empty or null) and ends in the failure state.
            if(mDetailItemList == null || mDetailItemList.size() == 0){
                mLoadingView.loadProgressFail();
            }
            mLoadingView.startProgress(false);
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request) {
        // Shows the failure state for any request error, without the newsId check that success
        // makes.
        mLoadingView.loadProgressFail();
    }

    /**
     * Forwards the event to the parent only if the parent implements ChildEventListener, always
     * with this view as sender, and always returns false.
     */
    @Override
    public boolean OnChildEventCallback(Object sender, int what, int flag, int add,Object data) {
        if(getParent() instanceof ChildEventListener){
            ((ChildEventListener)getParent()).OnChildEventCallback(this,what,flag,add,data);
        }
        return false;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }

    /**
     * A non-null user switches the label and goes straight into the comment action when a listener
     * is set; a null user changes nothing.
     */
    @Override
    public void loginMessageCallback(UserInfo info) {
        if(info!=null){
            mCommentBtnText.setText(getResources().getString(R.string.comment_text));
            if(mCommentListener!=null){
                mCommentListener.onCommentClick();
            }
        }
    }
    /**
     * Reapplies every themed color and drawable set in init, then redraws the adapter rows and the
     * loading view's colors.
     */
    public void onThemeChange(){
        setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));//设置全局背景色
        mDetailHeader.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
        mNewsDetailTitle.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_title_color"));
        mSource.setTextColor(ThemeManager.getInstance().getThemeColor("_source_text_color"));
        mShowCommitViewBtn.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_bg_color"));
        mCommentLine.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_comment_edit_above_line_color"));
        mCommentEditView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_edittext_bg"));
        mCommentImage.setImageDrawable(ThemeManager.getInstance().getThemeDrawable("_comment_icon"));
        mCommentBtnText.setTextColor(ThemeManager.getInstance().getThemeColor("_comment_edit_text_color"));
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        if(mLoadingView!=null){
            mLoadingView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
            mLoadingView.refreshColor();
        }
    }
    public void onTextSizeChange(){
        mNewsDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeManager.getInstance().getTextDimension("_news_detail_title_text_size"));
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void notifyListener(int event) {
        // Other event codes fall through and are ignored.
        switch (event){
            case 1001: // theme changed
                onThemeChange();
                break;
            case 1002: // text size changed
                onTextSizeChange();
                break;
        }
    }
    public String getNewsId(){
        return mNewsId;
    }

    /**
     * Uses the same delayed image release as onDestroy, but keeps the listeners, the rows and the
     * adapter in place.
     */
    public void recycelAllBitmap(){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mAdapter!=null){
                    if(mAdapter instanceof NewsDetailAdapter){
                        ((NewsDetailAdapter)mAdapter).releaseImages();
                    }else{
                        ((NewsDetailContentAdapter)mAdapter).releaseImages();
                    }
                }
            }
        },200);

    }
}
