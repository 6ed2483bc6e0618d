package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.CategoryNewsRequest;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

/**
 * Delivers a cached category page to the list view, with true marking it as cached.
 */
class CacheManager$8$1
    implements Runnable
{

    final CacheManager$8 owner;

    final com.fensavio.newslocker.bean.NewsResult newsPage;

    final CategoryNewsRequest request;


    CacheManager$8$1(CacheManager$8 owner1, com.fensavio.newslocker.bean.NewsResult newsresult, CategoryNewsRequest categorynewsrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = categorynewsrequest;
    }

    @Override
    public void run()
    {
        ((NewsItemListView)owner.view).onResponseSuccess(newsPage, request, true);
    }
}
