/*
 * Reads the cached album list for a category and posts it through AlbumListDelivery, but only if
 * the view still shows that category. Otherwise, or when the cache is empty, it sends a
 * PictureListRequest for page 1 instead. The finally block makes that network decision, so it runs
 * after the early return and after exceptions too.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.PictureListRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

import java.util.List;

final class LoadAlbumListTask
    implements Runnable
{

    final String classifyType;

    final ResponseCallback view;

    final boolean forceFinish;


    LoadAlbumListTask(String s, ResponseCallback iresponsecallback, boolean flag)
    {
        classifyType = s;
        view = iresponsecallback;
        forceFinish = flag;
    }

    @Override
    public void run()
    {
        // Request for the first page, created up front so the cached delivery and the network
        // fallback share the same object.
        PictureListRequest listrequest = PictureListRequest.create(classifyType, "", 1, 1, view);
        com.fensavio.newslocker.bean.NewsResult result = null;
        try
        {
            List list = NewsCache.getInstance().getNewsAlbumList(classifyType, 2);
    
            // Delivered only while the view still shows this category, like the news lists.
            if (list != null && list.size() > 0 && classifyType.equals(((NewsItemListView)view).getClassfyType()))
            {
                result = new NewsResult();
                result.list = list;
                NewsLockerApplication.post(new AlbumListDelivery(this, result, listrequest));
                return;
            }  else {
             Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
            }
       
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // This parses as (same category and nothing delivered) or forceFinish. For example, a
            // cache hit for the shown category skips the request unless forceFinish is true, and a
            // category switch sends nothing unless forced.
            if (classifyType.equals(((NewsItemListView)view).getClassfyType()) && result == null || forceFinish)
            {
                listrequest.send();
            }
        }  
    }
}
