/*
 * Delivers the category list that LoadCategoriesTask built from the cache to that task's view. The
 * NewsCategory may be null when nothing was cached, because the task posts this delivery either
 * way.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.request.CategoryRequest;

class CategoriesDelivery
    implements Runnable
{

    final LoadCategoriesTask owner;

    final NewsCategory classify;

    final CategoryRequest classfyrequest;


    CategoriesDelivery(LoadCategoriesTask owner1, NewsCategory newscategory, CategoryRequest classfyrequest1)
    {
        owner = owner1;
        classify = newscategory;
        classfyrequest = classfyrequest1;
    }

    @Override
    public void run()
    {
        owner.view.onResponseSuccess(classify, classfyrequest, true);
    }
}
