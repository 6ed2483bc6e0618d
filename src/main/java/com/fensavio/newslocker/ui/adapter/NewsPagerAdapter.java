/*
 * Supplies a ViewPager with one NewsItemListView per ConfigItem, building a new one on
 * instantiateItem and destroying it and removing it from the pager in destroyItem. loadTimes
 * records, per page key, when that page was last given the no-background-picture flag: it is set
 * on the first build and again after more than three minutes, and the time is stamped anew.
 * setPrimaryItem tracks the visible page and starts its recommendation carousel. Because
 * getItemPosition always returns POSITION_NONE, every notifyDataSetChanged rebuilds all attached
 * pages.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {


    Context context;
    List items;
    NewsItemListView currentView;
    /**
     * Maps a ConfigItem key to the time in milliseconds when its page last got the flag; it
     * survives pages being destroyed and rebuilt.
     */
    HashMap loadTimes;
    private int trackPositionType;

    public NewsPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        loadTimes = new HashMap();
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        NewsItemListView itemListView = (NewsItemListView) object;
        // The page's own cleanup runs before it is detached from the container.
        itemListView.onDestroy();
        container.removeView(itemListView);

    }

    private final int pageLimit = 3;
    /**
     * Three minutes, or 180,000 ms.
     */
    private final int refreshIntervalMs = 3 * 60 * 1000;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NewsItemListView itemListView = new NewsItemListView(context);
        ConfigItem itemBean = (ConfigItem) items.get(position);
        itemListView.setTrackPositionType(trackPositionType);
        long lastLoadT = 0;
        if (loadTimes.containsKey(itemBean.key)) {
            lastLoadT = (Long) loadTimes.get(itemBean.key);
        }
        boolean noBgPicReq = false;
        // With the last flag at t, a rebuild at t + 100 s gets false, while one at t + 200 s gets
        // true and restamps the key.
        if (lastLoadT == 0 || (System.currentTimeMillis() - lastLoadT) > refreshIntervalMs) {
            noBgPicReq = true;
            loadTimes.put(itemBean.key, System.currentTimeMillis());
        }
        itemListView.setData(itemBean, itemBean.countryCode, noBgPicReq);
        ((ViewPager) container).addView(itemListView);
        Logger.warn("ZSR", "add position:" + position);
        return itemListView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null) {
            currentView = (NewsItemListView) object;
            // Runs on every primary-item call, not only when the page changes.
            currentView.startRecommentCarousel();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so the pager destroys and rebuilds them all after a data
        // change.
        return POSITION_NONE;
    }

    public NewsItemListView getCurrentView() {
        return currentView;
    }

    public ConfigItem getItem(int pos) {
        return (ConfigItem) items.get(pos);
    }

    public void setTrackPositionType(int trackPositionType) {
        this.trackPositionType = trackPositionType;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (loadTimes != null) {
            loadTimes.clear();
        }
        notifyDataSetChanged();
    }

    public int indexOfItem(ConfigItem customConfig) {
        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = (ConfigItem) items.get(i);
            // Matches pages by key, not by object identity.
            if (item.key.equals(customConfig.key)) {
                return i;
            }
        }
        // Returns 0 when no key matches, which looks the same as a match on the first page.
        return 0;
    }

    public void release() {
        if (loadTimes != null) {
            // The map is dropped entirely, and clear then skips it through its null check.
            loadTimes.clear();
            loadTimes = null;
        }
    }
}
