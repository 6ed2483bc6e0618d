/*
 * Loads the language list from NewsCache and posts it to the view through LanguagesDelivery when
 * the cache has entries. It then decides whether to refresh the list from the network. The refresh
 * runs when nothing was cached, no fetch time is stored, or the stored time is old enough, and the
 * time is saved before the request is sent. Unlike the category loader, delivery is not gated by
 * any check on the view's current state.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.request.LanguageRequest;
import com.fensavio.newslocker.request.ResponseCallback;

import java.util.Iterator;
import java.util.List;

final class LoadLanguagesTask
    implements Runnable
{

    final ResponseCallback view;

    @Override
    public void run()
    {
        LanguageRequest classfyrequest = LanguageRequest.create(view);
        Channel languageData = null;
        try 
        {
            List list = NewsCache.getInstance().getLanguages();
           
            if (list != null && list.size() > 0)
            {
                languageData = new Channel();
                languageData.items = list;
                // position is set to the entry count, e.g. 5 for five cached languages.
                languageData.position = list.size();
                UpdateInfo info;
                // title holds the default language's code, as the network reply puts it there.
                for (Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    info = (UpdateInfo)iterator.next();
                    // Every downloaded entry overwrites title, so with several the last one in
                    // list order wins; with none, title keeps whatever Channel starts with.
                    if (info.downloaded)
                    {
                        languageData.title = info.name;
                    }
                }

            }
        }
        catch (Exception e)
        {     
        	e.printStackTrace();
        } finally {
            if (languageData != null) {
                NewsLockerApplication.post(new LanguagesDelivery(this, languageData, classfyrequest));
            }
            
            long lTime = PrefsManager.getInstance().getLong("language_get_time");
            long lDiff = System.currentTimeMillis() - lTime;
            // refresh from the network when nothing is cached or the cache is older than a day
            if (languageData == null || lTime == 0L || lDiff >= 0x5265c00L){
                // The stamp is saved before sending, so with a filled cache the next run inside
                // the interval skips the request even if this one fails.
                PrefsManager.getInstance().putLong("language_get_time", System.currentTimeMillis());
                classfyrequest.send();
            }
        }
    }


    LoadLanguagesTask(ResponseCallback iresponsecallback)
    {
        view = iresponsecallback;
    }
}
