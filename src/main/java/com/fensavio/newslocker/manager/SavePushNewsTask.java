/*
 * Stores a pushed news page in NewsCache and preloads its images. Each non-empty list, hot, ad and
 * then main, is written with an empty second argument, a 1 where SaveNewsPageTask uses 2, and the
 * language last, and is then passed to CacheManager.preloadImages. Unlike SaveNewsPageTask there
 * is no null check or catch, so a null page or a failing write throws out of run.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsResult;

final class SavePushNewsTask
    implements Runnable
{

    final com.fensavio.newslocker.bean.NewsResult newsPage;

    final String language;


    SavePushNewsTask(com.fensavio.newslocker.bean.NewsResult newsresult, String s)
    {
        newsPage = newsresult;
        language = s;
    }

    @Override
    public void run()
    {
        // The application instance serves as the context handed to each preloadImages call below.
        NewsLockerApplication newslockerapplication = NewsLockerApplication.getInstance();
        if (newsPage.hotList != null && newsPage.hotList.size() > 0)
        {
            NewsCache.getInstance().replaceNewsList(newsPage.hotList, "", 2, 1, language);
            CacheManager.preloadImages(newslockerapplication, newsPage.hotList);
        }
        if (newsPage.adList != null && newsPage.adList.size() > 0)
        {
            NewsCache.getInstance().replaceNewsList(newsPage.adList, "", 1, 1, language);
            CacheManager.preloadImages(newslockerapplication, newsPage.adList);
        }
        if (newsPage.list != null && newsPage.list.size() > 0)
        {
            NewsCache.getInstance().replaceNewsList(newsPage.list, "", 0, 1, language);
            CacheManager.preloadImages(newslockerapplication, newsPage.list);
        }
    }
}
