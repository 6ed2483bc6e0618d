/*
 * Carries the NewsPage that LoadNewsDetailTask parsed from cached content, with its header and
 * item list, to that task's view. It passes the request along with the flag true.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsPage;
import com.fensavio.newslocker.request.NewsDetailRequest;

class NewsDetailDelivery
    implements Runnable
{

    final LoadNewsDetailTask owner;

    final NewsPage newsPage;

    final NewsDetailRequest request;


    NewsDetailDelivery(LoadNewsDetailTask owner1, NewsPage newspage, NewsDetailRequest newsdetailrequest)
    {
        owner = owner1;
        newsPage = newspage;
        request = newsdetailrequest;
    }

    @Override
    public void run()
    {
        owner.view.onResponseSuccess(newsPage, request, true);
    }
}
