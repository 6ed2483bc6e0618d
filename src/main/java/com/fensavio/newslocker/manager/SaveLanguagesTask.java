/*
 * Replaces the cached language list, then selects a language in NewsCache. It uses the language
 * LanguageManager already has selected, or the Channel's title when that is empty.
 * LoadLanguagesTask fills the title from a downloaded entry.
 */
package com.fensavio.newslocker.manager;

import android.text.TextUtils;

import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.util.Logger;

final class SaveLanguagesTask
    implements Runnable
{

    final Channel languageData;


    SaveLanguagesTask(Channel channel)
    {
        languageData = channel;
    }

    @Override
    public void run()
    {
        String s = LanguageManager.getInstance().getSelectLanguage();
        NewsCache.getInstance().replaceLanguages(languageData.items);
        Logger.debug("language", "!!saveLanguageListData" + languageData.title);
        if (TextUtils.isEmpty(s))
        {
            NewsCache.getInstance().selectLanguage(languageData.title);
        } else
        {
            NewsCache.getInstance().selectLanguage(s);
        }
    }
}
