/*
 * Follows the same cache-then-network flow as the category news loader, but ends in a
 * RecommendRequest and a RecommendListDelivery. It reads the main, ad and hot lists for the
 * category. When the main list is non-empty and the view still shows the category, it builds a
 * NewsResult and posts it.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.RecommendRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

import java.util.List;

final class LoadRecommendListTask implements Runnable {

    final String classifyType;

    final ResponseCallback listView;

    final boolean forceFinish;

    LoadRecommendListTask(String s, ResponseCallback iresponsecallback, boolean flag) {
        classifyType = s;
        listView = iresponsecallback;
        forceFinish = flag;
    }

    @Override
    public void run() {
        RecommendRequest detailrequest = RecommendRequest.create(classifyType, "", 1, 1, listView);
        com.fensavio.newslocker.bean.NewsResult result = null;
        try {
            java.util.List list = NewsCache.getInstance().getNewsList(classifyType, 0, 2, "");
            java.util.List adList = NewsCache.getInstance().getNewsList(classifyType, 1, 2, "");
            java.util.List hotList = NewsCache.getInstance().getNewsList(classifyType, 2, 2, "");
            // An empty main list returns with result still null, so the finally block sends the
            // request if the view still shows this category.
            if (list == null || list.size() <= 0) {
                return;
            }
            // A category switch returns before a result is built, and the request then goes out
            // only when forceFinish is true.
            if (!classifyType.equals(((NewsItemListView) listView).getClassfyType())) {
                Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
                return;
            }
            result = new NewsResult();
            NewsItem2 item = (NewsItem2) list.get(0);
            result.description = item.description;
            result.title = item.title;
            // Null ad or hot lists count as zero; for example, 8 main, no ad list and 3 hot give a
            // total of 11.
            result.total = list.size() + (adList == null ? 0 : adList.size()) + (hotList == null ? 0 : hotList.size());
            result.list = list;
            result.hotList = hotList;
            result.adList = adList;
            NewsLockerApplication.post(new RecommendListDelivery(this, result, detailrequest));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // request fresh data when nothing usable was cached for the current category, or when forced
            if (classifyType.equals(((NewsItemListView) listView).getClassfyType()) && result == null || forceFinish) {
                // Since && binds tighter than ||, forceFinish alone triggers the send, even after
                // a cached page was posted.
                detailrequest.send();
            }
        }
    }
}
