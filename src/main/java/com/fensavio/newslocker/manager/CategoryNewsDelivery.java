/*
 * Passes a NewsResult to the view of LoadCategoryNewsTask, along with the CategoryNewsRequest that
 * task created, with the final flag set to true. The task assembles the NewsResult from the cached
 * main, ad and hot lists.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.CategoryNewsRequest;

class CategoryNewsDelivery
    implements Runnable
{

    final LoadCategoryNewsTask owner;

    final com.fensavio.newslocker.bean.NewsResult newsPage;

    final CategoryNewsRequest request;


    CategoryNewsDelivery(LoadCategoryNewsTask owner1, com.fensavio.newslocker.bean.NewsResult newsresult, CategoryNewsRequest categorynewsrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = categorynewsrequest;
    }

    @Override
    public void run()
    {
        owner.view.onResponseSuccess(newsPage, request, true);
    }
}
