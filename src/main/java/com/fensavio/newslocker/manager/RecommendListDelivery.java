/*
 * Hands the NewsResult that LoadRecommendListTask rebuilt from cached lists to that task's
 * listView, together with its RecommendRequest. It passes true, as the other delivery runnables in
 * this package do.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.RecommendRequest;

class RecommendListDelivery
    implements Runnable
{

    final LoadRecommendListTask owner;

    final com.fensavio.newslocker.bean.NewsResult newsPage;

    final RecommendRequest request;

    RecommendListDelivery(LoadRecommendListTask owner1, com.fensavio.newslocker.bean.NewsResult newsresult, RecommendRequest detailrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = detailrequest;
    }

    @Override
    public void run()
    {
        owner.listView.onResponseSuccess(newsPage, request, true);
    }
}
