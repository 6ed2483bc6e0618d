/*
 * Feeds a news list with four row layouts, chosen per item from its kind and displayType. Each
 * bind stamps the item's lastShownTime; when a recycled row is rebound, reportItemShown first
 * sends the statistics event for the item the row showed before. The one-picture, three-picture
 * and album components share one bounded insertion-ordered map of image views, while the
 * no-picture row gets none. releaseImages cancels the pending loads of every view in that map and
 * then empties it.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.component.AblumItem;
import com.fensavio.newslocker.ui.view.component.NewsNoPicItem;
import com.fensavio.newslocker.ui.view.component.NewsOnePicItem;
import com.fensavio.newslocker.ui.view.component.NewsThreePicItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsListAdapter extends BaseAdapter {
    List items;

    boolean enabled = false;
    Context context;
    private int trackPosition;
    private String categoryId = "";
    /**
     * Insertion-ordered map shared with the row components, holding at most 20 entries; keys are
     * compared with each view's URL tag.
     */
    private LinkedHashMap imageViewCache = new LinkedHashMap(){
        @Override
        public Object remove(Object o) {
            // An explicit remove also cancels the view's pending image request when the view still
            // serves that key.
            return removeAndRecycle(o);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // After the 21st insertion the eldest entry is dropped, keeping the size at 20.
            return size() > 20;
        }

        public RecyclingImageView removeAndRecycle(Object key) {
            RecyclingImageView imageView = (RecyclingImageView) get(key);
            String url = imageView != null ? (String) imageView.getTag() : null;
            // Cancels only when the view's tag still equals the key; a view since rebound to
            // another URL keeps its newer request.
            if (url != null && url.equals(key) && imageView != null) {
                ImageLoader.getInstance().cancelRequest(imageView);
            }
            return (RecyclingImageView) super.remove(key);
        }
    };

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;

    }

    public void setTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return getNoPicView(position, convertView);
            case 1:
                return getOnePicView(position, convertView);
            case 2:
                return getThreePicView(position, convertView);
            case 3:
                return getAlbumView(position, convertView);
            default:
                return getNoPicView(position, convertView);
        }
    }

    /**
     * Sends an impression event when at least 1 ms has passed since lastShownTime; for example,
     * stamped at 1000 and rebound at 3500 gives a delta of 2500 and one event, with the event name
     * chosen by kind 1, 2 or 3.
     */
    public void reportItemShown(NewsItem2 item) {
        if (item != null) {
            long delta = System.currentTimeMillis() - item.lastShownTime;
            if (delta >= 1L) {
                if (item.kind == 2) {
                    // The extra field for kind 2 is "1," followed by the list's category id; kind
                    // 1 sends reportTag, reportExtra and the category id joined by commas.
                    StatsReporter.reportNewsEvent(context, trackPosition, "newslist", "showtopic", item.newsId, "1," + categoryId, item.category);
                } else if (item.kind == 1) {
                    StatsReporter.reportNewsEvent(context, trackPosition, "newslist", "shownews", item.newsId, item.reportTag+"," +item.reportExtra +"," + categoryId, item.category);
                } else if (item.kind == 3) {
                    // Picture-set items report the selected language instead of a category.
                    StatsReporter.reportNewsEvent(context, trackPosition, "pictureset", "pics_show", item.newsId, LanguageManager.getInstance().getSelectLanguage(), "");
                }

                Logger.warn("ZSR", "停留超过2秒----------" + item.title);

            } else {
                // A delta below 1 ms sends nothing and resets the stamp to 0.
                item.lastShownTime = 0;
            }
        }
    }

    private View getNoPicView(int position, View convertView) {
        NewsNoPicItem item;
        if (convertView == null) {
            item = new NewsNoPicItem(context);
            item.setDividerVisibile(View.VISIBLE);
        } else {
            item = (NewsNoPicItem) convertView;
            // The recycled row still holds the item it showed before, so that item's impression is
            // reported before the new data replaces it.
            reportItemShown(item.getData());

        }
        NewsItem2 data = (NewsItem2) items.get(position);
        // Stamped on each bind; reportItemShown measures from here when this row is next reused.
        data.lastShownTime = System.currentTimeMillis();
        // The text-only row needs no image views, so it gets no shared map.
        item.setData(data, null);
        item.onThemeChange();
        return item;
    }


    private View getOnePicView(int position, View convertView) {
        NewsOnePicItem item;
        if (convertView == null) {
            item = new NewsOnePicItem(context);
            item.setDividerVisibile(View.VISIBLE);
        } else {
            item = (NewsOnePicItem) convertView;
            reportItemShown(item.getData());
        }
        NewsItem2 data = (NewsItem2) items.get(position);
        data.lastShownTime = System.currentTimeMillis();
        item.setData(data, imageViewCache);
        item.onThemeChange();
        return item;
    }

    private View getAlbumView(int position, View convertView) {
        AblumItem item;
        if (convertView == null) {
            item = new AblumItem(context);
        } else {
            item = (AblumItem) convertView;
            reportItemShown(item.getData());
        }
        // Album rows are not stamped here, so their report measures from whatever lastShownTime
        // the item already holds.
        item.setTrackPosition(trackPosition);
        item.setData((NewsItem2) items.get(position), imageViewCache);
        return item;
    }

    private View getThreePicView(int position, View convertView) {
        NewsThreePicItem item;
        if (convertView == null) {
            item = new NewsThreePicItem(context);
            item.setDividerVisibile(View.VISIBLE);
        } else {
            item = (NewsThreePicItem) convertView;
            reportItemShown(item.getData());
        }
        NewsItem2 data = (NewsItem2) items.get(position);
        data.lastShownTime = System.currentTimeMillis();
        item.setData(data, imageViewCache);
        item.onThemeChange();
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem2 newsItem = (NewsItem2) items.get(position);
        // Kind 3 takes priority over displayType; displayType 1, 2 and 3 map to types 0, 1 and 2,
        // and any other value maps to 0.
        if (newsItem.kind==3) {
            return 3;
        }
        switch (newsItem.displayType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four values getItemViewType returns.
        return 4;
    }

    public void releaseImages() {
        // Cancels loads for every view still in the map; the clear that follows does not go
        // through the overridden remove.
        for (Map.Entry entry : (Set<Map.Entry>) imageViewCache.entrySet()) {
            RecyclingImageView value = (RecyclingImageView) entry.getValue();
            if (value != null) {
                ImageLoader.getInstance().cancelRequest(value);
            }
        }
        imageViewCache.clear();
    }

}
