/*
 * Decides which news language code is selected and stores the choice in NewsCache. Without a
 * stored choice it detects one, first from the SIM country and then from the device language. A
 * SIM from India, Russia, China, Taiwan or Indonesia selects a fixed language resource and marks
 * the region as special. Any other SIM, or no SIM, falls back to the device-language mapping.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.ListenerList;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.ResponseCallback;

public class LanguageManager extends ListenerList {
    private static LanguageManager instance;
    private Context context = null;
    /**
     * Set only as a side effect of detectLanguage, so it means something only after a detection
     * has run.
     */
    private boolean special;

    /**
     * Created lazily on first use with the application context.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private LanguageManager() {
        context = NewsLockerApplication.getInstance();
    }

    public boolean isSpecialRegion() {
        return special;
    }

    private String detectLanguage() {
        String languageId;

        //获取sim国家
        TelephonyManager tm = (TelephonyManager) NewsLockerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso gives the SIM provider's ISO country code and is empty when no SIM is
        // present.
        String simCountryISO = tm.getSimCountryIso();

        if (!TextUtils.isEmpty(simCountryISO)) {
            if (simCountryISO.equalsIgnoreCase("IN")) {
                // For an Indian SIM the device language decides: Hindi gets language_id_in, and
                // any other language gets language_id_en_in.
                if (DeviceUtils.getLanguage(NewsLockerApplication.getInstance()).equalsIgnoreCase("hi")) {
                    languageId = NewsLockerApplication.getInstance().getString(R.string.language_id_in);
                } else {
                    languageId = NewsLockerApplication.getInstance().getString(R.string.language_id_en_in);
                }
                this.special = true;
            } else if (simCountryISO.equalsIgnoreCase("RU")) {
                languageId = NewsLockerApplication.getInstance().getString(R.string.language_id_ru);
                this.special = true;
            } else if (simCountryISO.equalsIgnoreCase("CN") || simCountryISO.equalsIgnoreCase("TW")) {
                languageId = NewsLockerApplication.getInstance().getString(R.string.language_id_zh);
                this.special = true;
            } else if (simCountryISO.equalsIgnoreCase("ID")) {
                languageId = NewsLockerApplication.getInstance().getString(R.string.language_id_id);
                this.special = true;
            } else {
                languageId = getDefaultLanguage();
                this.special = false;
            }
        } else {
            languageId = getDefaultLanguage();
            this.special = false;
        }

        return languageId;
    }

    public String getDefaultLanguage() {
        String languageId;
        String language = DeviceUtils.getLanguage(NewsLockerApplication.getInstance());
        // Maps the device language to a resource; "in" is the legacy Java code for Indonesian.
        // English and any unmatched language both get language_id_en_in.
        if (language.equalsIgnoreCase("zh")) {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_zh));
        } else if (language.equalsIgnoreCase("ru")) {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_ru));
        } else if (language.equalsIgnoreCase("hi")) {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_in));
        }else if (language.equalsIgnoreCase("in")) {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_id));
        } else if (language.equalsIgnoreCase("en")) {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_en_in));
        } else {
            languageId = (NewsLockerApplication.getInstance().getString(R.string.language_id_en_in));
        }
        return languageId;
    }

    public void login(Context context, ResponseCallback listener) {
        // Starts loading the language list into the cache; the callback receives the result.
        CacheManager.loadLanguages(context, listener);
    }

    public void applyDetectedLanguage() {
        // Runs detection again and overwrites any stored selection.
        setSelectLanguage(detectLanguage());
    }

    public String getSelectLanguage() {
        // While NewsCache holds no selected language, detection runs on every call and refreshes
        // the special flag, but nothing is stored.
        UpdateInfo language = NewsCache.getInstance().getSelectedLanguage();
        String result;
        if (language == null || language.name == null) {
            result = detectLanguage();
        } else {
            Logger.debug("language", "!!getSelectLanguage:" + language.name);
            result = language.name;
        }
        return result;
    }

    public void setSelectLanguage(String language) {
        Logger.debug("language", "!!setSelectLanguage" + language);
        NewsCache.getInstance().selectLanguage(language);
    }

    public int getLanguageId() {
        // Returns 1 when the selected language equals the language_id_zh resource, ignoring case,
        // and 2 for any other language.
        return getSelectLanguage().equalsIgnoreCase(context.getString(R.string.language_id_zh)) ? 1 : 2;
    }
}
