/*
 * Shows a lock-screen grid of seven tiles plus refresh and settings buttons, filled first from
 * cached home news and then from PushListRequest responses. A host drives it through the
 * LifecycleCallbacks methods. onStart reads the cache, onResume may schedule a network load,
 * onPause stops tile tracking, and onDestroy makes later responses be dropped. Loaded items go
 * into mDataList and mRecommentList, and refreshView assigns them to tiles by index. Tiles report
 * back through OnChildEventCallback with event 23, and the whole view fades in once every tile
 * marked for showing has finished loading. Every other event is passed up to a parent
 * ChildEventListener.
 */
package com.fensavio.newslocker.ui.view.locker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.request.PushListRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.NewsPushClassfyItem;
import com.fensavio.newslocker.ui.view.component.NewsPushDetailItem;
import com.fensavio.newslocker.ui.view.component.NewsPushLongItem;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItem;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItemImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The view is the click listener for its own children, the ResponseCallback for the
 * PushListRequest it sends, and the ChildEventListener that its tiles report to.
 */
public class NewLockerPushNewsView extends FrameLayout implements View.OnClickListener, ResponseCallback, ChildEventListener, LifecycleCallbacks
{
    NewsPushClassfyItem mClassfyItem;
    NewsPushLongItem mNormalLongItem;

    NewsPushLongItem mRecommendLongItem;

    /**
     * Covers the cells of mRecommendLongItem and mPushDetailItem, so refreshView shows either this
     * tile or that pair.
     */
    NewsPushLongItem mRecommendBigItem;

    NewsPushDetailItem mPushDetailItem;

    NewsPushRectItem mRectItemFir;

    NewsPushRectItem mRectItemSec;

    /**
     * Wraps mRefreshIcon so the icon can spin inside a fixed 36dp box that receives the clicks.
     */
    FrameLayout mRefreshLayout;
    ImageView mRefreshIcon;
    ImageView mSettingIcon;

    /**
     * Gap in pixels between neighbouring tiles, both across and down.
     */
    private int mPadding;
    /**
     * A long tile spans two rect cells plus the gap between them, so long tiles line up with the
     * rect grid.
     */
    private int mLongSize;
    private int mRectSize;
    private static final int REFRESH = 1;
    /**
     * Set in onDestroy and cleared in onStart; while it is set, onResponseSuccess drops responses.
     */
    private boolean mHasDestory;
    /**
     * True after readCacheData found cached items. It makes the next load send an empty end id,
     * and any response or failure clears it.
     */
    boolean mHasReadCache = false;

    private int mLoadDataType = REFRESH;

    private int mLoadDataPage = 0;

    /**
     * Guards loadNewData and the refresh button. It is set when a load starts and cleared 600 ms
     * after the load finishes, or just before a delayed load from onResume.
     */
    boolean mIsLoadingData = false;

    Random mRandom;

    /**
     * True from onStart until startAllAnimation reveals the grid; while it is true, tile event 23
     * means an initial load rather than a move to the next item.
     */
    boolean mIsFirstShowView;

    /**
     * 首页接口请求来的数据
     */
    NewsResult mDataContent;

    /**
     * 首页列表显示的数据
     */
    List mDataList;

    /**
     * 推荐新闻列表数据
     */
    List mRecommentList;

    /**
     * Set when a request is sent and used only for the elapsed-time log lines.
     */
    private long mStartTime;

    public NewLockerPushNewsView(Context context)
    {
        super(context);
        // A failure while building children is printed rather than thrown from the constructor,
        // which leaves a partly built view; the other constructors do the same.
        try
        {
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public NewLockerPushNewsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        try
        {
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public NewLockerPushNewsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try
        {
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init()
    {
        // The whole view stays invisible until readCacheData or a fresh response makes it visible;
        // startAllAnimation reveals the children later.
        setVisibility(INVISIBLE);
        mRandom = new Random();
        mRefreshLayout = new FrameLayout(getContext());
        mRefreshIcon = new ImageView(getContext());
        mRefreshIcon.setImageResource(R.drawable.btn_push_refresh);
        mRefreshIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshIcon.setPadding(DensityUtil.dp(3f), DensityUtil.dp(3f), DensityUtil.dp(3f), DensityUtil.dp(3f));
        // Only the refresh icon is wrapped; the settings icon is added directly as a child.
        mRefreshLayout.addView(mRefreshIcon);

        mSettingIcon = new ImageView(getContext());
        mSettingIcon.setImageResource(R.drawable.btn_push_setting);
        mSettingIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettingIcon.setPadding(DensityUtil.dp(3f), DensityUtil.dp(3f), DensityUtil.dp(3f), DensityUtil.dp(3f));

        mClassfyItem = new NewsPushClassfyItem(getContext());
        mClassfyItem.setClassfyBean(null);
        mPushDetailItem = new NewsPushDetailItem(getContext());

        mRecommendLongItem = new NewsPushLongItem(getContext());
        mNormalLongItem = new NewsPushLongItem(getContext());

        mRectItemFir = new NewsPushRectItem(getContext());
        mRectItemSec = new NewsPushRectItem(getContext());

        mRecommendBigItem = new NewsPushLongItem(getContext());

        // The add order sets the drawing order. mRecommendBigItem is added last, so it draws over
        // mRecommendLongItem and mPushDetailItem, whose cells it covers.
        addView(mRefreshLayout);
        addView(mSettingIcon);
        addView(mClassfyItem);
        addView(mPushDetailItem);
        addView(mRecommendLongItem);
        addView(mNormalLongItem);
        addView(mRectItemFir);
        addView(mRectItemSec);
        addView(mRecommendBigItem);

        // Every child routes taps to onClick, which tells them apart by identity or by the
        // NewsPushRectItemImpl type.
        mRefreshLayout.setOnClickListener(this);
        mSettingIcon.setOnClickListener(this);
        mClassfyItem.setOnClickListener(this);
        mPushDetailItem.setOnClickListener(this);
        mRecommendLongItem.setOnClickListener(this);
        mNormalLongItem.setOnClickListener(this);
        mRectItemFir.setOnClickListener(this);
        mRectItemSec.setOnClickListener(this);
        mRecommendBigItem.setOnClickListener(this);

        // Every child starts invisible; startAllAnimation later decides which ones to show from
        // isNeedToShow.
        mRefreshLayout.setVisibility(INVISIBLE);
        mSettingIcon.setVisibility(INVISIBLE);
        mClassfyItem.setVisibility(INVISIBLE);
        mPushDetailItem.setVisibility(INVISIBLE);
        mRecommendLongItem.setVisibility(INVISIBLE);
        mNormalLongItem.setVisibility(INVISIBLE);
        mRectItemFir.setVisibility(INVISIBLE);
        mRectItemSec.setVisibility(INVISIBLE);
        mRecommendBigItem.setVisibility(INVISIBLE);

        mPadding = DensityUtil.dp(10f);
        // The rect size is the shorter screen side minus 2 × dp(20) and one mPadding, divided by
        // three. For example, with a 1080 px short side, dp(20)=60 and mPadding=30, (1080 - 120 -
        // 30) / 3 = 310, so mLongSize = 2*310 + 30 = 650.
        mRectSize = (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) - (DensityUtil.dp(20f) * 2) - mPadding) / 3;
        mLongSize = 2 * mRectSize + mPadding;

        mPushDetailItem.setSize(mRectSize, mRectSize);
        mRecommendLongItem.setSize(mLongSize, mRectSize);
        mNormalLongItem.setSize(mLongSize, mRectSize);
        mRectItemFir.setSize(mRectSize, mRectSize);
        mRectItemSec.setSize(mRectSize, mRectSize);
        mRecommendBigItem.setSize(mLongSize, mLongSize);
        // Both icons get 36dp squares. onLayout uses their measured height as their width, so they
        // must stay square.
        LayoutParams params = new LayoutParams(DensityUtil.dp(36f), DensityUtil.dp(36f));
        mRefreshLayout.setLayoutParams(params);
        mSettingIcon.setLayoutParams(params);

        params = new LayoutParams(mRectSize, mRectSize);
        mClassfyItem.setLayoutParams(params);
        mRectItemFir.setLayoutParams(params);
        mRectItemSec.setLayoutParams(params);

        params = new LayoutParams(mLongSize, mRectSize);
        mPushDetailItem.setLayoutParams(params);
        mRecommendLongItem.setLayoutParams(params);
        mNormalLongItem.setLayoutParams(params);

        params = new LayoutParams(mLongSize, mLongSize);
        mRecommendBigItem.setLayoutParams(params);

        // Holds NewsItem2 objects without a type parameter; every read casts.
        mDataList = new ArrayList();
    }

    // 读取缓存数据
    public void readCacheData()
    {
        // Cached items are shown at once, but only a non-empty cached list replaces mDataList and
        // makes the view visible. A missing or empty cache changes nothing and leaves
        // mHasReadCache false.
        mDataContent = CacheManager.loadHomeNews();
        if (mDataContent != null && mDataContent.list != null && mDataContent.list.size() > 0)
        {
            mDataList.clear();
            mLoadDataPage++;
            mDataList.addAll(mDataContent.list);
            mRecommentList = mDataContent.hotList;
            setVisibility(VISIBLE);
            refreshView();
            refreshClassfy();
            // The flag is set only after refreshView, so that call still runs the recommendation
            // pick.
            mHasReadCache = true;
        }
    }

    /**
     * Places a three-column grid, centred horizontally, under the icon row. Row one holds
     * mRectItemFir and mRecommendLongItem, row two holds mClassfyItem and mPushDetailItem, and row
     * three holds mNormalLongItem and mRectItemSec. mRecommendBigItem covers the two long cells of
     * rows one and two.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = right - left;
        int height = bottom - top;

        int startY = mRefreshLayout.getMeasuredHeight() + DensityUtil.dp(3f);
        // Centres a row made of one rect, one long tile and one gap. With width 1080 and 310 + 650
        // + 30 = 990, startX is (1080 - 990) / 2 = 45.
        int startX = (width - mRectSize - mLongSize - mPadding) / 2;

        // The settings icon is right-aligned to the grid edge, with its measured height used as
        // its width.
        mSettingIcon.layout(width - startX - mSettingIcon.getMeasuredHeight(), 0, width - startX, mSettingIcon.getMeasuredHeight());
        // On every layout pass, event 33 is passed up to the parent with the icon's left x in
        // arg1.
        OnChildEventCallback(mSettingIcon, 33, width - startX - mSettingIcon.getMeasuredHeight(), 0, null);

        // The refresh button sits left of the settings icon with a gap of 2 × dp(3).
        mRefreshLayout.layout(width - startX - mRefreshLayout.getMeasuredHeight() - mSettingIcon.getMeasuredHeight() - DensityUtil.dp(3f) * 2, 0, width - startX - mSettingIcon.getMeasuredHeight() - DensityUtil.dp(3f) * 2, mRefreshLayout.getMeasuredHeight());

        mRectItemFir.layout(startX, startY, startX + mRectSize, startY + mRectSize);

        // From here on, each tile is placed from the getRight, getTop or getBottom of tiles
        // already laid out in this pass, so reordering these calls would read stale positions.
        mRecommendLongItem.layout(mRectItemFir.getRight() + mPadding, startY, mRectItemFir.getRight() + mPadding + mLongSize, startY + mRectSize);

        mClassfyItem.layout(mRectItemFir.getLeft(), mRectItemFir.getBottom() + mPadding, mRectItemFir.getLeft() + mRectSize, mRectItemFir.getBottom() + mPadding + mRectSize);

        mPushDetailItem.layout(mClassfyItem.getRight() + mPadding, mClassfyItem.getTop(), mClassfyItem.getRight() + mPadding + mLongSize, mClassfyItem.getTop() + mRectSize);

        mNormalLongItem.layout(mClassfyItem.getLeft(), mClassfyItem.getBottom() + mPadding, mClassfyItem.getLeft() + mLongSize, mClassfyItem.getBottom() + mPadding + mRectSize);

        mRectItemSec.layout(mNormalLongItem.getRight() + mPadding, mNormalLongItem.getTop(), mNormalLongItem.getRight() + mPadding + mRectSize, mNormalLongItem.getTop() + mRectSize);

        // Because mLongSize = 2*mRectSize + mPadding, this square covers exactly
        // mRecommendLongItem, mPushDetailItem and the gap between them.
        mRecommendBigItem.layout(mClassfyItem.getRight() + mPadding, mRectItemFir.getTop(), mClassfyItem.getRight() + mPadding + mLongSize, mRectItemFir.getTop() + mLongSize);
    }


    /**
     * 刷新view显示的新闻数据
     */
    public void refreshView()
    {
        // Works in two steps. First it decides whether mRecommendBigItem shows an unseen hot item,
        // then it fills the other tiles from mDataList, skipping the long/detail pair when the big
        // tile has data. Any exception is printed, and tiles keep whatever state they had reached.
        try
        {
            Logger.verbose("pushnews", "refreshView!!");
            // The recommendation pick is skipped while mHasReadCache is true. With no hot list,
            // the big tile is hidden and cleared.
            if (mRecommentList != null && mRecommentList.size() > 0 && !mHasReadCache)
            {
                // has_read_news_ids is a '|'-joined id string kept in prefs. When it is empty, the
                // time the list started is recorded.
                String readIds = PrefsManager.getInstance().getString("has_read_news_ids", "");
                if (TextUtils.isEmpty(readIds))
                {
                    PrefsManager.getInstance().putLong("record_has_read_news_ids_time", System.currentTimeMillis());
                }
                else
                {
                    long lastLoadTime = PrefsManager.getInstance().getLong("record_has_read_news_ids_time", 0L);
                    // The seen-id list is wiped once 24 h (86,400,000 ms) have passed since it
                    // started, so hot items can be shown again.
                    if (System.currentTimeMillis() - lastLoadTime >= 24 * 60 * 60 * 1000)
                    {
                        PrefsManager.getInstance().putString("has_read_news_ids", "");
                        PrefsManager.getInstance().putLong("record_has_read_news_ids_time", System.currentTimeMillis());
                        readIds = "";
                    }
                }
                // Takes the first hot item whose id is not found in readIds, records it as seen
                // and shows it in the big tile. For example, with readIds "|a|b" and hot ids a, b,
                // c, item c is shown and readIds becomes "|a|b|c". If every id is already present,
                // the last pass leaves the big tile cleared and hidden.
                for (int i = 0; i < mRecommentList.size(); i++)
                {
                    if (!readIds.contains(((NewsItem2) mRecommentList.get(i)).newsId))
                    {
                        readIds = readIds + '|' + ((NewsItem2) mRecommentList.get(i)).newsId;
                        PrefsManager.getInstance().putString("has_read_news_ids", readIds);
                        NewsItem2 item = (NewsItem2) mRecommentList.get(i);
                        mRecommendBigItem.setIsNeedToShow(true);
                        mRecommendBigItem.setNewsData(item);
                        break;
                    }
                    else
                    {
                        mRecommendBigItem.cleanData();
                        mRecommendBigItem.setIsNeedToShow(false);
                    }
                }
            }
            else
            {
                mRecommendBigItem.setIsNeedToShow(false);
                mRecommendBigItem.cleanData();
            }
            // Tiles are filled only when at least five items exist; with fewer, they keep their
            // earlier data and show flags.
            if (mDataList != null && mDataList.size() > 0 && mDataList.size() >= 5)
            {
                mRectItemFir.setIsNeedToShow(true);
                mRectItemSec.setIsNeedToShow(true);
                mNormalLongItem.setIsNeedToShow(true);
                // getNewsData is non-null only when the pick above set an item, so refreshView
                // never marks the big tile and the long/detail pair for showing together.
                if (mRecommendBigItem.getNewsData() == null)
                {
                    mRecommendLongItem.setIsNeedToShow(true);
                    mPushDetailItem.setIsNeedToShow(true);
                }
                else
                {
                    mRecommendLongItem.cleanData();
                    mPushDetailItem.cleanData();
                    mRecommendLongItem.setIsNeedToShow(false);
                    mPushDetailItem.setIsNeedToShow(false);
                }
                // Index map: 0 → mRectItemFir, 1 → mRecommendLongItem, 2 → mPushDetailItem, 3 →
                // mRectItemSec, 4 → mNormalLongItem. Items 1 and 2 go unused while the big tile
                // shows.
                NewsItem2 item = (NewsItem2) mDataList.get(0);
                mRectItemFir.setNewsData(item);
                if (mRecommendLongItem.isNeedToShow())
                {
                    item = (NewsItem2) mDataList.get(1);
                    mRecommendLongItem.setNewsData(item);
                    mRecommendLongItem.setIsNeedToShow(true);
                }
                if (mPushDetailItem.isNeedToShow())
                {
                    item = (NewsItem2) mDataList.get(2);
                    mPushDetailItem.setNewsData(item);
                    mPushDetailItem.setIsNeedToShow(true);
                }
                item = (NewsItem2) mDataList.get(3);
                mRectItemSec.setNewsData(item);
                item = (NewsItem2) mDataList.get(4);
                mNormalLongItem.setNewsData(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void refreshClassfy()
    {
        // The category tile is reset with a null bean, the same as in init.
        mClassfyItem.setClassfyBean(null);
    }

    /**
     * do Load New Data
     */
    public void loadNewData()
    {
        // Only one load runs at a time. The flag stays set until onLoadDataFinish clears it 600 ms
        // after a response or failure.
        if (!mIsLoadingData)
        {
            mIsLoadingData = true;
            String endid = "";
            mLoadDataType = REFRESH;
            // After a cache read the request goes out with an empty end id. Otherwise it sends the
            // numericId of the last listed item, for example "1234", or an empty id when the list
            // is empty.
            if (mHasReadCache)
            {
                PushListRequest.create(endid, this).send();
                startRefreshAnim();
            }
            else
            {
                if (mDataList != null && mDataList.size() > 0)
                {
                    endid = ((NewsItem2) mDataList.get(mDataList.size() - 1)).numericId + "";
                }
                PushListRequest.create(endid, this).send();
                startRefreshAnim();
            }
            // Start time for the load-time logs written when the response arrives and when loading
            // finishes.
            mStartTime = System.currentTimeMillis();
        }
    }

    public void startRefreshAnim()
    {
        try
        {
            // Turns a full circle every 300 ms around the icon's centre and repeats until
            // finishRefreshAnim clears it.
            RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            anim.setRepeatCount(Animation.INFINITE);
            mRefreshIcon.startAnimation(anim);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void finishRefreshAnim()
    {
        mRefreshIcon.clearAnimation();
    }

    @Override
    public void onResume()
    {
        // Tracking on each NewsPushRectItemImpl child is stopped before it is started again, so a
        // child already tracking is restarted rather than started twice.
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view instanceof NewsPushRectItemImpl)
            {
                ((NewsPushRectItemImpl) view).stopCaculateTrack();
                ((NewsPushRectItemImpl) view).startCaculateTrack();
            }
        }
        // When data is already on screen the fetch waits 500 ms; with none, it is posted with no
        // delay.
        long delay = 0;
        if (mDataContent != null && mDataContent.list != null && mDataContent.list.size() > 0)
        {
            delay = 500;
        }

        long lastGetTime = PrefsManager.getInstance().getLong("pref_key_locker_get_time");
        // A network fetch happens only if more than 30,000 ms have passed since the time stored by
        // onResponseSuccess. For example, resuming at stored time + 20,000 ms does not fetch,
        // while stored time + 31,000 ms does.
        if (System.currentTimeMillis() - lastGetTime > 30 * 1000)
        {
            Logger.debug("locker", "!! get locker news, lastTime:" + lastGetTime);
            if (!mIsLoadingData)
            {
                // The flag is taken now so refresh taps and other loads are blocked during the
                // delay. The runnable releases it just before loadNewData so that method's own
                // guard passes.
                mIsLoadingData = true;
                NewsLockerApplication.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mIsLoadingData = false;
                        loadNewData();
                    }
                }, delay);
            }
        }
    }

    @Override
    public void onStart(Bundle bundle)
    {
        // Per-session flags are reset before the cache is shown, so tile events after this start
        // count as the first show.
        mHasDestory = false;
        mIsFirstShowView = true;
        readCacheData();
    }

    @Override
    public void onPause()
    {
        // Stops tracking in every tile; onResume restarts it.
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view instanceof NewsPushRectItemImpl)
            {
                ((NewsPushRectItemImpl) view).stopCaculateTrack();
            }
        }
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        // After this, onResponseSuccess drops late responses, but a failure still runs
        // onLoadDataFinish.
        mHasDestory = true;
        removeAllViews();
    }

    @Override
    public void onMonitor(Bundle bundle)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Each tap is reported through StatsReporter and then turned into a numbered event passed
        // to the parent through OnChildEventCallback.
        if (v == mClassfyItem)
        {
            StatsReporter.reportNewsEvent(getContext(), 2, "home", "click", "", "", "");
            OnChildEventCallback(this, 3, 0, 0, mClassfyItem.getClassfyBean());
        }
        else if (v instanceof NewsPushRectItemImpl)
        {
            NewsItem2 item = ((NewsPushRectItemImpl) v).getNewsData();
            if (item != null)
            {
                StatsReporter.reportNewsEvent(getContext(), 2, "home", "watchnews", item.newsId, item.category + "," + item.reportTag, item.title);
                // Kind 1 or 2 sends event 9 and kind 3 sends event 41. Other kinds send only the
                // report, and a tile without data sends nothing at all.
                if (item.kind == 1 || item.kind == 2)
                {
                    OnChildEventCallback(this, 9, 0, 0, item);
                }
                else if (item.kind == 3)
                {
                    OnChildEventCallback(this, 41, 0, 0, item);
                }
            }
        }

        else if (v == mRefreshLayout)
        {
            // Taps are ignored during a load and for the 600 ms after it finishes.
            if (mIsLoadingData)
            {

            }
            else
            {
                StatsReporter.reportNewsEvent(getContext(), 2, "home", "refreshnews", "", "", "");
                loadNewData();
            }
        }
        else if (v == mSettingIcon)
        {
            StatsReporter.reportNewsEvent(getContext(), 2, "home", "setting_entry", "", "1", "");
            // The intent is not started here; it goes to the parent as event 1. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
            Intent intent = new Intent(getContext(), FlyNewsMainActivity.class);
            intent.putExtra("is_start_setting", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OnChildEventCallback(this, 1, 0, 0, intent);
        }
    }

    @Override
    public boolean OnChildEventCallback(Object sourceObj, int EventId, int arg1, int arg2, Object extraObjData)
    {
        try
        {
            // Only event 23, sent by tiles, is handled here. Every other id is forwarded with this
            // view as the source. The method returns false in every path.
            if (23 == EventId)
            {
                try
                {
                    // During the first show, each reporting tile loads its first item and
                    // startAllAnimation is retried. The grid is revealed only when the last
                    // required tile has finished.
                    if (mIsFirstShowView)
                    {
                        if (sourceObj instanceof NewsPushRectItemImpl)
                        {
                            ((NewsPushRectItemImpl) sourceObj).loadFirstData();
                        }
                        startAllAnimation();
                    }
                    else
                    {
                        // After the first show, event 23 means a tile moves on to its next item;
                        // the visibility swap below runs before loadNextData.
                        if (sourceObj instanceof NewsPushRectItemImpl)
                        {
                            //优化：对于“推荐”框，如果摘要页或者推荐框显示了，则隐藏大小推荐框的显示；大推荐框显示了，则隐藏摘要页和推荐框
                            if (sourceObj == mRecommendBigItem)
                            {
                                if (mRecommendLongItem.getVisibility() == View.VISIBLE)
                                {
                                    mRecommendLongItem.startHideAnim();
                                }
                                if (mPushDetailItem.getVisibility() == View.VISIBLE)
                                {
                                    mPushDetailItem.startHideAnim();
                                }
                                // The big tile gets its click listener back each time it reports;
                                // it loses it when the long/detail pair hides it.
                                mRecommendBigItem.setOnClickListener(this);
                            }
                            if (sourceObj == mRecommendLongItem || sourceObj == mPushDetailItem)
                            {
                                if (mRecommendBigItem.getVisibility() == View.VISIBLE)
                                {
                                    mRecommendBigItem.startHideAnim();
                                    mRecommendBigItem.setOnClickListener(null);
                                }
                            }
                            ((NewsPushRectItemImpl) sourceObj).loadNextData();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // If the parent is not a ChildEventListener, the event is dropped.
                if (getParent() instanceof ChildEventListener)
                {
                    ((ChildEventListener) getParent()).OnChildEventCallback(this, EventId, arg1, arg2, extraObjData);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 优化：等子项都加载完起始数据，才allView的一起显示
     */
    public void startAllAnimation()
    {
        // Makes three passes over the children. The first gives up if any tile marked to show has
        // not finished loading. The second restarts tracking on tiles holding data. The third sets
        // visibility from isNeedToShow, with non-tile children always made visible, and then fades
        // the whole view in over 400 ms.
        try
        {
            Logger.verbose("pushnews", "startAllAnimation");
            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (view instanceof NewsPushRectItemImpl)
                {
                    if (!((NewsPushRectItemImpl) view).isLoadDataFinish() && ((NewsPushRectItemImpl) view).isNeedToShow())
                    {
                        Logger.verbose("pushnews", "not finish!!!" + view.getClass().getName());
                        // Returning here leaves mIsFirstShowView true, so the next event 23
                        // retries.
                        return;
                    }
                }
            }
            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (view instanceof NewsPushRectItemImpl)
                {
                    if (((NewsPushRectItemImpl) view).getNewsData() != null)
                    {
                        ((NewsPushRectItemImpl) view).stopCaculateTrack();
                        ((NewsPushRectItemImpl) view).startCaculateTrack();
                    }
                }
            }
            Logger.verbose("pushnews", "show locker news!!!!");
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(400);
            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (view instanceof NewsPushRectItemImpl)
                {
                    if (((NewsPushRectItemImpl) view).isNeedToShow())
                    {
                        view.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    view.setVisibility(View.VISIBLE);
                }
            }
            startAnimation(anim);
            mIsFirstShowView = false;

            Logger.warn("loadTime", "push_all_load_time:" + (System.currentTimeMillis() - mStartTime));
            // Event 35 is passed to the parent right after the reveal.
            OnChildEventCallback(this, 35, 0, 0, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object request, boolean isByCache)
    {
        if (!mHasDestory)
        {
            try
            {
                Logger.warn("loadTime", "push_text_pre_due_time:" + (System.currentTimeMillis() - mStartTime));
                // The fetch time used by onResume's 30 s throttle is stored only when this load
                // did not follow a cache read.
                if (!mHasReadCache)
                {
                    PrefsManager.getInstance().putLong("pref_key_locker_get_time", System.currentTimeMillis());
                }
                // Cleared before handling, so the next loadNewData sends an end id and the next
                // refreshView runs the recommendation pick.
                mHasReadCache = false;
                mDataContent = (NewsResult) response;
                // mLoadDataType is only ever assigned REFRESH in this class, so this branch always
                // runs.
                if (mLoadDataType == REFRESH)
                {
                    if (mDataContent != null && mDataContent.list != null && mDataContent.list.size() > 0)
                    {
                        //对比刷新的数据和原有的数据，看是否是“新的”数据
                        boolean isSameData = false;
                        {
                            // Freshness is judged by the first item's newsId alone. If it matches,
                            // the grid is left untouched and the load is finished. If it differs,
                            // or there are no current items, the list is replaced and the tiles
                            // are refilled. A null or empty response list changes nothing.
                            if (mDataList.size() == 0)
                            {
                                isSameData = false;
                            }
                            else
                            {
                                if (((NewsItem2) mDataList.get(0)).newsId.equals(((NewsItem2) mDataContent.list.get(0)).newsId))
                                {
                                    isSameData = true;
                                }
                                else
                                {
                                    isSameData = false;
                                }
                            }
                        }
                        if (isSameData)
                        {
                            onLoadDataFinish();
                            return;
                        }
                        else
                        {
                            setVisibility(VISIBLE);
                            mDataList.clear();
                            mLoadDataPage++;
                        }
                        mDataList.addAll(mDataContent.list);
                        mRecommentList = mDataContent.hotList;
                        refreshView();
                        refreshClassfy();
                    }
                }
                onLoadDataFinish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request)
    {
        Logger.debug("ZSR", "fail");
        // Cleared just as on success, so the next load sends the last item's id.
        mHasReadCache = false;
        onLoadDataFinish();
    }

    /**
     * 数据加载完成
     */
    public void onLoadDataFinish()
    {
        // The spinner stops at once, but loading stays flagged for 600 ms more, so refresh taps in
        // that window are ignored.
        finishRefreshAnim();
        Logger.warn("loadTime", "push_text_load_time:" + (System.currentTimeMillis() - mStartTime));
        NewsLockerApplication.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mIsLoadingData = false;
            }
        }, 600);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        try
        {
            // An exception thrown while drawing children is printed instead of propagating, so
            // that frame may be only partly drawn.
            super.dispatchDraw(canvas);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
