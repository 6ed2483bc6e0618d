/*
 * Hands the Channel of cached languages built by LoadLanguagesTask to that task's view. The task
 * posts it only when the cache returned a non-empty list, so languageData here is never null.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.request.LanguageRequest;

class LanguagesDelivery
    implements Runnable
{

    final LoadLanguagesTask owner;

    final Channel languageData;

    final LanguageRequest classfyrequest;


    LanguagesDelivery(LoadLanguagesTask owner1, Channel channel, LanguageRequest languagerequest)
    {
        owner = owner1;
        languageData = channel;
        classfyrequest = languagerequest;
    }

    @Override
    public void run()
    {
        owner.view.onResponseSuccess(languageData, classfyrequest, true);
    }
}
