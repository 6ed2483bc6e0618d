/*
 * Shows news banners in a cycling ViewPager whose pages come from a RecommendPagerAdapter.
 * setRecommendList feeds the adapter, sizes or hides the view and restarts the carousel inherited
 * from CycleViewPager. The page change listener then sends a show stat and moves the IndicatorView
 * for each selected page. A touch gesture holds auto-advance off until it ends, and the host's
 * lifecycle calls pause or resume it or are passed on to child pages.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.RecommendPagerAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;
import com.fensavio.newslocker.ui.view.welcome.IndicatorView;

import java.util.List;

public class NewsRecommendPager extends CycleViewPager implements View.OnClickListener, ChildEventListener, LifecycleCallbacks {

    public RecommendPagerAdapter mAdapter;
    List mRecommendList;
    int mTrackPositionType;
    IndicatorView mIndicator;
    String mClassfy;
    //page change listener
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int postion) {
            NewsItem2 item = mAdapter.getItem(postion);
            if (item != null) {
                StatsReporter.reportNewsOnce(getContext(), mTrackPositionType, "newslist",
                        "bannernewsshow",
                        item.newsId, item.category + "," + mClassfy, item.url);
            }
            mIndicator.setCurrentIndex(postion);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public NewsRecommendPager(Context context) {
        this(context, null);
    }

    public NewsRecommendPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is created and attached before the listener is set, so every later
        // setRecommendList goes through this one adapter.
        mAdapter = new RecommendPagerAdapter(context);
        setAdapter(mAdapter);
        DensityUtil.init(getContext());
        setOnPageChangeListener(mPageChangeListener);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    public void setTrackPositionType(int trackPositionType) {
        mTrackPositionType = trackPositionType;
    }

    public void setCurrentClassfy(String classfy) {
        mClassfy = classfy;
    }

    public void setIndicator(IndicatorView indicator) {
        mIndicator = indicator;
    }

    /**
     * Clicks are wired through the adapter rather than set on child views here.
     */
    public void setChildClickListener(OnClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * Null or empty input empties the adapter, collapses the height and hides the pager and
     * indicator. Otherwise the height and indicator are refreshed and the carousel restarts.
     * mRecommendList takes the new list either way, then a show stat goes out for its first item
     * if it has one.
     */
    public void setRecommendList(List items) {
        if (items == null || items.size() == 0) {
            if (mRecommendList != null) {
                // clear() empties the list object stored by the previous call.
                mRecommendList.clear();
            }
            for (int i = 0; i < getChildCount(); i++) {
                ((NewsListRecommendItem) getChildAt(i)).destory();
            }
            //清空资源
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
            getLayoutParams().height = 0;
            setVisibility(View.GONE);
            mIndicator.setVisibility(GONE);
            stopCarousel();
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = Math.min(dm.widthPixels, dm.heightPixels);
            // Height is 3/5 of the screen's shorter side, e.g. 1080 gives 648; the parent is asked
            // to relayout so the new height applies.
            getLayoutParams().height = width * 3 / 5;
            getParent().requestLayout();
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            // Compared with the adapter count before setItems; an unchanged count keeps the
            // current page.
            boolean isGoFirst = items.size() != mAdapter.getCount() ? true : false;
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
            if (mIndicator.getVisibility() != View.VISIBLE) {
                mIndicator.setVisibility(View.VISIBLE);
            }
            mIndicator.setIndicatorCount(items.size());

            // A single item selects page 0 and more items select page 1, while the indicator is
            // reset to 0 either way.
            if (isGoFirst) {
                if (items.size() <= 1) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(1);
                }
                mIndicator.setCurrentIndex(0);
            }
            stopCarousel();
            startCarousel();
        }
        mRecommendList = items;
        addFirstShowStat();
    }

    private void addFirstShowStat() {
        if (mRecommendList != null && mRecommendList.size() > 0) {
            NewsItem2 item = (NewsItem2) mRecommendList.get(0);
            StatsReporter.reportNewsOnce(getContext(), mTrackPositionType, "newslist",
                    "bannernewsshow",
                    item.newsId, item.category + "," + mClassfy, item.url);
        }
    }

    public void reloadImage() {
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).reloadImage();
        }
    }

    public List getRecommendList() {
        return mRecommendList;
    }


    public void destory() {
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).destory();
        }
        removeAllViews();
        getLayoutParams().height = 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopCarousel();
                mIsStopCarousel = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsStopCarousel = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsStopCarousel = false;
                stopCarousel();
                startCarousel();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        mIsStopCarousel = false;
        startCarousel();
    }

    @Override
    public void onStart(Bundle bundle) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleCallbacks) {
                ((LifecycleCallbacks) view).onStart(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        mIsStopCarousel = true;
        stopCarousel();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleCallbacks) {
                ((LifecycleCallbacks) view).onDestroy();
            }
        }
    }

    @Override
    public void onMonitor(Bundle bundle) {

    }

    @Override
    public boolean OnChildEventCallback(Object sendView, int childIndex, int type, int link, Object data) {
        if (getParent() instanceof ChildEventListener) {
            ((ChildEventListener) getParent()).OnChildEventCallback(this, childIndex, type, link, data);
        }
        return false;
    }

    public void onThemeChange() {
        // postInvalidate redraws each page and may be called from any thread.
        for (int i = 0; i < getChildCount(); i++) {
            ((NewsListRecommendItem) getChildAt(i)).postInvalidate();
        }
    }
}
