package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.PictureListRequest;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;

/**
 * Delivers a cached album list to the list view, with true marking it as cached.
 */
class CacheManager$7$1
    implements Runnable
{

    final CacheManager$7 owner;

    final NewsResult newsPage;

    final PictureListRequest request;


    CacheManager$7$1(CacheManager$7 owner1, NewsResult newsresult, PictureListRequest picturelistrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = picturelistrequest;
    }

    @Override
    public void run()
    {
        ((NewsItemListView)owner.view).onResponseSuccess(newsPage, request, true);
    }
}
