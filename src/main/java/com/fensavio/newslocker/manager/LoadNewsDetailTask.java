/*
 * Loads one news article for a NewsListDetailView. On a cache miss it sends a NewsDetailRequest.
 * On a hit it parses the stored JSON into a header item plus a list of body items and posts them
 * as a NewsPage through NewsDetailDelivery. Both paths proceed only while the view's news id
 * equals expectedNewsId. Exceptions, including a failed cast of the view, are printed and dropped.
 */
package com.fensavio.newslocker.manager;

import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsPage;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.NewsDetailRequest;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newsdetail.NewsListDetailView;

import java.util.List;

final class LoadNewsDetailTask
    implements Runnable
{

    final String newsId;

    final ResponseCallback view;

    final String expectedNewsId;

    @Override
    public void run()
    {
        NewsDetailRequest detailrequest = NewsDetailRequest.create(newsId, view);
        try 
        {
            String s = NewsCache.getInstance().getNewsContent(newsId);
            if (TextUtils.isEmpty(s))
            {
                // The view is cast without a type check, so any other ResponseCallback throws here
                // and ends in the catch.
                String contentNewsId = ((NewsListDetailView)view).getNewsId();
                if (expectedNewsId.equals(contentNewsId)) {
                    detailrequest.send();
                }
            }
            else
            {
                String contentNewsId = ((NewsListDetailView)view).getNewsId();
                if (expectedNewsId.equals(contentNewsId)) {
                    NewsItem2 mNewsItem = new NewsItem2();
                    // The new NewsItem2 is passed into parseNewsDetail and then used as the page
                    // header, alongside the list the call returns as the page items.
                    java.util.List list = NewsJsonParser.parseNewsDetail(s, mNewsItem);
                    NewsPage newsPage = new NewsPage();
                    newsPage.items = list;
                    newsPage.header = mNewsItem;    
                    NewsLockerApplication.post(new NewsDetailDelivery(this, newsPage, detailrequest));
                }else {
                    Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    LoadNewsDetailTask(String s, ResponseCallback iresponsecallback, String s1)
    {
        newsId = s;
        view = iresponsecallback;
        expectedNewsId = s1;
    }
}
