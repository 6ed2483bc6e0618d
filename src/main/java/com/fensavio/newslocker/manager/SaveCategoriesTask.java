/*
 * Replaces the cached categories stored under the NewsCategory's code with its items, the pair
 * LoadCategoriesTask later reads by language. A null classifyData throws out of run, which has no
 * guard or catch.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.util.Logger;

final class SaveCategoriesTask
    implements Runnable
{

    final com.fensavio.newslocker.bean.NewsCategory classifyData;


    SaveCategoriesTask(com.fensavio.newslocker.bean.NewsCategory classify)
    {
        classifyData = classify;
    }

    @Override
    public void run()
    {
        Logger.info("classfy", "saveClassfyListData");
        NewsCache.getInstance().replaceClassfiesByLanguage(classifyData.items, classifyData.code);
    }
}
