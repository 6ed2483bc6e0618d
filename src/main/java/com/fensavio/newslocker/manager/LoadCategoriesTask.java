/*
 * Loads the category list for one language from NewsCache. If that language is still the view's
 * current one, it posts the list to the view and decides whether to refresh it from the network. A
 * refresh happens when the cache was empty, no fetch time was recorded, or the recorded fetch is
 * at least a day old. The new time is written before the request is sent, so a later run within
 * the day that finds a filled cache skips the request. If the language changed meanwhile, nothing
 * is delivered or sent.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.request.CategoryRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newslist.NewsClassfyView;

import java.util.List;

final class LoadCategoriesTask
    implements Runnable
{

    final ResponseCallback view;

    /**
     * Language whose categories are loaded; it is compared with the view's mCurrentLanguage, so a
     * null language skips both delivery and fetch.
     */
    final String language;

    @Override
    public void run()
    {
        CategoryRequest classfyrequest = CategoryRequest.create(view);
        com.fensavio.newslocker.bean.NewsCategory classify = null;
        long lTime;
        long lDiff;
        try 
        {
            List list = NewsCache.getInstance().getClassfiesByLanguage(language);
     
            if (list != null && list.size() > 0)
            {
                classify = new NewsCategory();
                classify.items = list;
                classify.code = language;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (language != null && language.equals(((NewsClassfyView)view).mCurrentLanguage)) {

                // Posted even when classify is null, so the view receives a null category when the
                // cache is empty.
                NewsLockerApplication.post(new CategoriesDelivery(this, classify, classfyrequest));

                // The timestamp key is built from LanguageManager's selected language rather than
                // from the language field.
                lTime = PrefsManager.getInstance().getLong("classfy_get_time" + LanguageManager.getInstance().getSelectLanguage());

                lDiff = System.currentTimeMillis() - lTime;
                // refresh from the network when nothing is cached or the cache is older than a day
                if (classify == null || lTime == 0L || lDiff >= 86400000L)
                {
                    Logger.debug("classfy", "!!classfy out of date");
                    PrefsManager.getInstance().putLong("classfy_get_time" + LanguageManager.getInstance().getSelectLanguage(), System.currentTimeMillis());
                    classfyrequest.send();
                }
            } else {
                Logger.debug("language", "!!getclassfy language change");
            }
        }
    }

    LoadCategoriesTask(ResponseCallback iresponsecallback, String s)
    {
        view = iresponsecallback;
        language = s;
    }
}
