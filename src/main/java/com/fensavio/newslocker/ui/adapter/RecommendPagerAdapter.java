/*
 * Pages a ViewPager through recommended news items, building a fresh NewsListRecommendItem for
 * each position and tearing it down when the pager drops it. setPrimaryItem records the page in
 * view and its index. getItem exposes the backing NewsItem2 for a position.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.ui.view.component.NewsListRecommendItem;
import com.fensavio.newslocker.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表推荐适配器
 */
public class RecommendPagerAdapter extends PagerAdapter {

    List items;
    Context context;
    NewsListRecommendItem currentItem;
    private int currentIndex;
    View.OnClickListener itemClickListener;

    public RecommendPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public void setItems(List items) {
        // A null list is ignored and the previous one kept; the view isn't refreshed here.
        if (items != null) {
            this.items = items;
        }
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        NewsListRecommendItem item = (NewsListRecommendItem) object;
        // Teardown runs before the view leaves the container.
        item.destory();
        container.removeView(item);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NewsListRecommendItem item = new NewsListRecommendItem(context);
        NewsItem2 bean= (NewsItem2) items.get(position);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The item size uses the shorter screen side: a 1080x1920 display gives 1080 by 648
        // pixels.
        int minValue=Math.min(metrics.widthPixels, metrics.heightPixels);
        item.setData(bean,minValue,minValue*3/5);
        // Every page shares the same click listener.
        item.setOnClickListener(itemClickListener);
        ViewPager viewPager = (ViewPager)container;
        viewPager.addView(item);
        Logger.warn("ZSR","add position:"+position);
        return item;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        NewsListRecommendItem item = (NewsListRecommendItem) object;
        currentItem=item;
        currentIndex=position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a new item list shows at once.
        return POSITION_NONE;
    }

    public NewsItem2 getItem(int position) {
        return (NewsItem2) items.get(position);
    }
}
