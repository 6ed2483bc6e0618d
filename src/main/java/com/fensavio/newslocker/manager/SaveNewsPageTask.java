/*
 * Saves a category page into NewsCache as three separate lists, hot, ad and main, written with
 * third argument 2, 1 and 0. They use the same 2 and empty string that the category and recommend
 * loaders read with. Only non-empty lists are written, so an empty one does not replace what is
 * cached for that slot, and a null page writes nothing.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;

final class SaveNewsPageTask
    implements Runnable
{

    final NewsResult newsPage;

    final String language;


    SaveNewsPageTask(NewsResult newsresult, String s)
    {
        newsPage = newsresult;
        language = s;
    }

    @Override
    public void run()
    {
        try
        {
            if (newsPage != null)
            {
                if (newsPage.hotList != null && newsPage.hotList.size() > 0)
                {
                    NewsCache.getInstance().replaceNewsList(newsPage.hotList, language, 2, 2, "");
                }
                if (newsPage.adList != null && newsPage.adList.size() > 0)
                {
                    NewsCache.getInstance().replaceNewsList(newsPage.adList, language, 1, 2, "");
                }
                if (newsPage.list != null && newsPage.list.size() > 0)
                {
                    NewsCache.getInstance().replaceNewsList(newsPage.list, language, 0, 2, "");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
