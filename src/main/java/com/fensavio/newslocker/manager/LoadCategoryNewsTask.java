/*
 * Rebuilds a category's first page from three cached lists, main, ad and hot, read with second
 * argument 0, 1 and 2. It posts the page through CategoryNewsDelivery while the view still shows
 * that category. The finally block sends a CategoryNewsRequest when nothing was delivered for the
 * shown category, or whenever forceFinish is set. Because it sits in finally, the early return and
 * any exception still reach this network fallback.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.CategoryNewsRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

import java.util.List;

final class LoadCategoryNewsTask
    implements Runnable
{

    final String classifyType;

    final ResponseCallback view;

    final boolean forceFinish;


    LoadCategoryNewsTask(String s, ResponseCallback iresponsecallback, boolean flag)
    {
        classifyType = s;
        view = iresponsecallback;
        forceFinish = flag;
    }

    @Override
    public void run()
    {
        com.fensavio.newslocker.bean.NewsResult result = null;
        CategoryNewsRequest detailrequest = CategoryNewsRequest.create(classifyType, "", 1, 1, view);
        try
        {
            java.util.List list = NewsCache.getInstance().getNewsList(classifyType, 0, 2, "");
            java.util.List adList = NewsCache.getInstance().getNewsList(classifyType, 1, 2, "");
            java.util.List hotList = NewsCache.getInstance().getNewsList(classifyType, 2, 2, "");
            if (list != null && list.size() > 0)
            {
                // Checked only after a cache hit. A changed category returns here, and the finally
                // block then sends the request only if forceFinish is set.
                if (!classifyType.equals(((NewsItemListView)view).getClassfyType()))
                {
                    Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
                    return;
                }
                result = new NewsResult();
                // Title and description of the page come from the first main item, which the size
                // check above guarantees exists.
                NewsItem2 item = (NewsItem2)list.get(0);
                result.description = item.description;
                result.title = item.title;
                // Total counts all three lists, treating a null list as zero; for example, 10
                // main, 2 ad and no hot list give 12.
                result.total = list.size() + (adList == null ? 0 : adList.size()) + (hotList == null ? 0 : hotList.size());
                result.list = list;
                result.hotList = hotList;
                result.adList = adList;
                NewsLockerApplication.post(new CategoryNewsDelivery(this, result, detailrequest));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Since && binds tighter than ||, forceFinish alone triggers the send, even after a
            // cached page was posted.
            if (classifyType.equals(((NewsItemListView)view).getClassfyType()) && result == null || forceFinish) {
               detailrequest.send();
            }
        }
    }
}
