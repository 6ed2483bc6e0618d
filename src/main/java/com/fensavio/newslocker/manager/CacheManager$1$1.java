package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.RecommendRequest;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

/**
 * Delivers a cached news page to the list view; the true argument marks the result as coming from
 * the cache.
 */
class CacheManager$1$1
    implements Runnable
{

    final CacheManager$1 owner;

    final com.fensavio.newslocker.bean.NewsResult newsPage;

    final RecommendRequest request;

    CacheManager$1$1(CacheManager$1 owner1, com.fensavio.newslocker.bean.NewsResult newsresult, RecommendRequest detailrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = detailrequest;
    }

    @Override
    public void run()
    {
        ((NewsItemListView)owner.listView).onResponseSuccess(newsPage, request, true);
    }
}
