package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.request.CategoryRequest;
import com.fensavio.newslocker.ui.view.newslist.NewsClassfyView;

/**
 * Passes cached categories, possibly null, to the category view, with true marking them as cached.
 */
class CacheManager$10$1
    implements Runnable
{

    final CacheManager$10 owner;

    final NewsCategory classify;

    final CategoryRequest classfyrequest;


    CacheManager$10$1(CacheManager$10 owner1, NewsCategory newscategory, CategoryRequest classfyrequest1)
    {
        owner = owner1;
        classify = newscategory;
        classfyrequest = classfyrequest1;
    }

    @Override
    public void run()
    {
        ((NewsClassfyView)owner.view).onResponseSuccess(classify, classfyrequest, true);
    }
}
