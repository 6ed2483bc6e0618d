/*
 * Binds NewsItem2 entries to three row layouts (no picture, one picture, three pictures), chosen
 * from each item's displayType. Binding a row stamps the item's lastShownTime. When the list
 * recycles a row, the item it held before is checked, and if it stayed bound for at least three
 * seconds an exposure is reported through StatsReporter. The two picture layouts share one image
 * cache keyed by image URL, and clearImageCache releases every cached view through ImageLoader.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.component.NewsNoPicItem;
import com.fensavio.newslocker.ui.view.component.NewsOnePicItem;
import com.fensavio.newslocker.ui.view.component.NewsThreePicItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter
{
    Context context;
    List items;
    boolean pendingRefresh = false;
	/**
	 * Appended as the last field of every exposure report string.
	 */
	private String channelTag = "";
	private int channelId;
	
	/*
	 * 最多保留20个图片视图，超出时移除最早插入的
	 */
	private LinkedHashMap imageCache = new LinkedHashMap()
	{
		@Override
		public Object remove(Object key) {
			// Routes every explicit removal through recycleImage, so removing a key also releases
			// its bitmap.
			return recycleImage(key);
		}

		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > 20;
		}

		public RecyclingImageView recycleImage(Object key) {
			RecyclingImageView retv = (RecyclingImageView) get(key);
			
			if (retv != null) {
				String recycleUrl = (String) retv.getTag();
				// Recycles only when the view's tag still equals the key. A view already rebound
				// to another URL keeps its current image.
				if (recycleUrl != null && recycleUrl.equals(key)) {
					ImageLoader.getInstance().recycle(retv);
				}
			}
			
			return (RecyclingImageView) super.remove(key);
		}
	};

    public NewsAdapter(Context context)
    {
        this.context = context;
    }
	
    public void setItems(List items)
    {
        this.items = items;
    }
    
	@Override
	public int getCount() 
	{
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// No null check: this throws when setItems has not been called.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
    {
		View view = null;
		
		// The view type picks the row class. Because getViewTypeCount reports 3, the list only
		// passes back a convertView of the same type, which keeps the casts in the create methods
		// valid.
		switch (getItemViewType(position)) 
		{
			case 0:
				view = createNoPicView(position, convertView);
				
				break;
			case 1:
				view = createOnePicView(position, convertView);
				
				break;
			case 2:
				view = createThreePicView(position, convertView);
				
				break;
			default:
				view = createNoPicView(position, convertView);
				break;
		}
		
		return view;
    }
	
	public void reportItemShown(final NewsItem2 item)
   	{
   		//item为空则不汇报
   		if (item == null)
   		{
   			return;
   		}
   		
   		// Compared with lastShownTime, which the create methods stamp when the item is bound. For
   		// example, an item bound at 10,000 ms and recycled at 14,500 ms has been shown for 4,500
   		// ms and is reported; one recycled at 12,000 ms has been shown for only 2,000 ms and is
   		// not.
   		long newTime = System.currentTimeMillis();
		
		//显示时间达到3秒则汇报曝光
		if ((newTime - item.lastShownTime) >= 3000)
		{
			// Topic items (kind 2) report "showtopic" with a fixed "1" prefix; all others
			// report source and category types.
			if (item.kind == 2) 
			{
				StatsReporter.reportNewsOnce(context, channelId, "newslist", "showtopic", item.newsId, "1" + "," + channelTag, item.source);
			}
			else
			{
				// The extra field is built as reportTag, reportExtra and channelTag joined by
				// commas, e.g. "a,b,tag".
				StatsReporter.reportNewsOnce(context, channelId, "newslist", "shownews", item.newsId, item.reportTag  + "," + item.reportExtra + "," + channelTag, item.source);
			}
			
			Logger.warn("NewsShow", "停留超过2秒----------" + item.title);
		}
		else
		{
			//不足3秒则当做没显示过
			item.lastShownTime = 0;
		}
   	}
	
	private View createNoPicView(int position, View convertView) 
    {
    	NewsNoPicItem item = null;
		
		if (null == convertView)
		{
			item = new NewsNoPicItem(context);
			item.setTopIconImageResource(R.drawable.icon_topic_hot);
		}
		else
		{
			//复用的视图，先汇报其旧数据的曝光
			item = (NewsNoPicItem) convertView;
			
			// The report must run before setData below, because afterwards getData returns the new
			// item.
			reportItemShown(item.getData());
		}
		
		// Only the first three positions show the hot icon. It is set on every bind because
		// recycled views keep their old visibility.
		if (position < 3)
		{
			item.setTopIconVisible(View.VISIBLE);
		}
		else
		{
			item.setTopIconVisible(View.GONE);
		}
		
		NewsItem2 data = (NewsItem2) items.get(position);
		data.lastShownTime = System.currentTimeMillis();
		
		// No shared image cache is passed because this layout has no pictures.
		item.setData(data, null);
    	item.onThemeChange();
		
		return item;
    }
	
	private View createOnePicView(int position, View convertView) 
    {
    	NewsOnePicItem item = null;
		
		if (null == convertView)
		{
			item = new NewsOnePicItem(context);
			item.setTopIconImageResource(R.drawable.icon_topic_hot);
		}
		else
		{
			//复用的视图，先汇报其旧数据的曝光
			item = (NewsOnePicItem) convertView;
			reportItemShown(item.getData());
		}
		NewsItem2 data = (NewsItem2) items.get(position);
		data.lastShownTime = System.currentTimeMillis();
		// Shares the adapter-wide image cache, so clearImageCache can release this row's images
		// too.
		item.setData(data, imageCache);
    	item.onThemeChange();
		
		if (position < 3)
		{
			item.setTopIconVisible(View.VISIBLE);
		}
		else
		{
			item.setTopIconVisible(View.GONE);
		}
		
		return item;
    }
	
	private View createThreePicView(int position, View convertView) 
    {
    	NewsThreePicItem item = null;
		
		if (null == convertView)
		{
			item = new NewsThreePicItem(context);
			item.setTopIconImageResource(R.drawable.icon_topic_hot);
		}
		else
		{
			//复用的视图，先汇报其旧数据的曝光
			item = (NewsThreePicItem) convertView;
			reportItemShown(item.getData());
		}
		
		if (position < 3)
		{
			item.setTopIconVisible(View.VISIBLE);
		}
		else
		{
			item.setTopIconVisible(View.GONE);
		}
		
		NewsItem2 data = (NewsItem2) items.get(position);
		data.lastShownTime = System.currentTimeMillis();
		item.setData(data, imageCache);
    	item.onThemeChange();
		
		return item;
    }
	
	@Override
	public int getItemViewType(int position) 
	{
		int type = 0;
		// Maps displayType 1, 2 and 3 to view types 0, 1 and 2; any other value falls back to the
		// no-picture layout.
		NewsItem2 item = (NewsItem2) items.get(position);
		
		switch (item.displayType) 
		{
			case 1:
				type = 0;
				break;
			case 2:
				type = 1;
				break;
			case 3:
				type = 2;
				break;
			default:
				type = 0;
				break;
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must stay equal to the number of distinct values getItemViewType can return.
		return 3;
	}
	
	public void clearImageCache() {
		
		Iterator iter = imageCache.entrySet().iterator();

		// Each view is recycled before clear() so no bitmap is left referenced by the map once its
		// entries are gone.
		while (iter.hasNext()) {
			Map.Entry entryImage = (Map.Entry) iter.next();
			RecyclingImageView recycleImage = (RecyclingImageView) entryImage.getValue();
			
			if (recycleImage != null) {
				ImageLoader.getInstance().recycle(recycleImage);
			}
		}
		
		imageCache.clear();
	}


}
