/*
 * Singleton that stores typed settings as strings through NewsCache.getSetting and saveSetting,
 * writing with String.valueOf and reading back with Boolean, Integer or Long parsing. On
 * construction it copies values from the older "settings" SharedPreferences file into that store,
 * guarded by a flag key so the copy happens once per install. Each getter comes in a form with an
 * explicit default and one with a fixed default, and an empty or missing stored string yields the
 * default. getInstance falls back to the application object as context when initialize has not
 * run.
 */
package com.fensavio.newslocker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.NewsCache;

public class PrefsManager {


    private static PrefsManager instance;

    /**
     * Builds the instance only on the first call; a context passed on later calls is ignored.
     */
    public static void initialize(Context ctx) {
        if (instance == null) {
            instance = new PrefsManager(ctx);
        }
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            initialize(NewsLockerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Used only to open the older SharedPreferences file during migration.
     */
    private Context context;
    /**
     * Constructor intentionally declared to hide the default constructor
     */
    private PrefsManager(Context ctx) {
        this.context = ctx;
        // Migration runs inside the constructor, so it reads and writes NewsCache before the
        // instance is stored in the static field.
        loadLegacySettings();
    }

    /**
     * The flag is written before any value is copied, so if the copy fails partway it is not
     * retried on the next start. Values go through this object's own put methods.
     */
    private void loadLegacySettings(){
        boolean isLoaded = getBoolean("pref_key_load_last_data_setting",false);
        if (!isLoaded){
            putBoolean("pref_key_load_last_data_setting",true);
            SharedPreferences preferences = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
            long day_interval = preferences.getLong("ACTION_DAY_INTERVAL", -1);
            // Numbers read -1 when absent and only positive values are copied; strings are copied
            // only when non-empty, so absent entries leave the new store without that key.
            if (day_interval > 0){
                putLong("ACTION_DAY_INTERVAL",day_interval);
            }
            long hour_interval = preferences.getLong("ACTION_HOUR_INTERVAL", -1);
            if (hour_interval > 0){
                putLong("ACTION_HOUR_INTERVAL",hour_interval);
            }

            long moment_interval = preferences.getLong("ACTION_MOMENT_INTERVAL", -1);
            if (moment_interval > 0){
                putLong("ACTION_MOMENT_INTERVAL",moment_interval);
            }
            String wallpaper_download_name = preferences.getString("WALLPAPER_DOWNLOAD_NAME", "");
            if (!TextUtils.isEmpty(wallpaper_download_name)){
                putString("WALLPAPER_DOWNLOAD_NAME", wallpaper_download_name);
            }

            int lock_type = preferences.getInt("pref_key_lock_type",-1);
            // Unlike the interval values, a lock type of 0 counts as present and is copied.
            if (lock_type >= 0){
                putInt("pref_key_lock_type",lock_type);
            }

            boolean is_gcm_registed = preferences.getBoolean("is_gcm_registed", false);
            // Each boolean is written whether or not the old file had it, using the default shown
            // in its read, so after migration every boolean key in this block has an explicit
            // value.
            putBoolean("is_gcm_registed",is_gcm_registed);

            long install_time = preferences.getLong("APP_FIRST_RUN_TIME",0);
            if (install_time > 0){
                putLong("APP_FIRST_RUN_TIME",install_time);
            }

            boolean isCloseSystemLocker = preferences.getBoolean("isCloseSystemLocker", false);
            putBoolean("isCloseSystemLocker",isCloseSystemLocker);

            String wallpaper_country = preferences.getString("WALLPAPER_COUNTRY", "");
            if (!TextUtils.isEmpty(wallpaper_country)){
                putString("WALLPAPER_COUNTRY",wallpaper_country);
            }

            boolean isUseLocker = preferences.getBoolean("isUseLocker", true);
            putBoolean("isUseLocker", isUseLocker);

            boolean isUseLockerSound = preferences.getBoolean("isUseLockerSound", true);
            putBoolean("isUseLockerSound",isUseLockerSound);

            final String select_language = preferences.getString("select_language", "");
            if (!TextUtils.isEmpty(select_language)){
                // The selected language is not written to the settings store here but handed to
                // LanguageManager.
                LanguageManager.getInstance().setSelectLanguage(select_language);
            }

            boolean isSwitchWallpaper = preferences.getBoolean("isSwitchWallpaper",true);
            putBoolean("isSwitchWallpaper",isSwitchWallpaper);

            boolean isUseLockerVibrat = preferences.getBoolean("isUseLockerVibrat",true);
            putBoolean("isUseLockerVibrat",isUseLockerVibrat);

            boolean is_use_paw_unlock = preferences.getBoolean("is_use_paw_unlock",false);
            putBoolean("is_use_paw_unlock",is_use_paw_unlock);

            boolean is_first_enter_newslist = preferences.getBoolean("is_first_enter_newslist", true);
            putBoolean("is_first_enter_newslist", is_first_enter_newslist);

            String has_read_news_ids = preferences.getString("has_read_news_ids", "");
            if (!TextUtils.isEmpty(has_read_news_ids)){
                putString("has_read_news_ids",has_read_news_ids);
            }

            long record_has_read_news_ids_time = preferences.getLong("record_has_read_news_ids_time", -1);
            if (record_has_read_news_ids_time > 0){
                putLong("record_has_read_news_ids_time",record_has_read_news_ids_time);
            }

            boolean is_first_enter_classfy_edit = preferences.getBoolean("is_first_enter_classfy_edit",true);
            putBoolean("is_first_enter_classfy_edit",is_first_enter_classfy_edit);

            boolean is_first_enter_detail = preferences.getBoolean("is_first_enter_detail",true);
            putBoolean("is_first_enter_detail",is_first_enter_detail);

            String sender_id = preferences.getString("sender_id", "");
            if (!TextUtils.isEmpty(sender_id)){
                putString("sender_id",sender_id);
            }

            String registration_id = preferences.getString("registration_id", "");
            if (!TextUtils.isEmpty(registration_id)){
                putString("registration_id",registration_id);
            }

            String language = preferences.getString("language", "");
            if (!TextUtils.isEmpty(language)){
                putString("language",language);
            }

            String select_wallpaper_name = preferences.getString("SELECT_WALLPAPER_NAME", "");
            if (!TextUtils.isEmpty(select_wallpaper_name)){
                putString("SELECT_WALLPAPER_NAME",select_wallpaper_name);
            }

            boolean is_first_enter_lock = preferences.getBoolean("is_first_enter_lock",true);
            putBoolean("is_first_enter_lock",is_first_enter_lock);

            // text_type and theme are always written, falling back to "normal" and "theme_white"
            // when the old file lacks them.
            String text_type = preferences.getString("text_type", "normal");
            putString("text_type",text_type);

            String theme = preferences.getString("theme", "theme_white");
            putString("theme",theme);

            boolean isFirstStartActivity = preferences.getBoolean("isFirstStartActivity",true);
            putBoolean("isFirstStartActivity",isFirstStartActivity);

            boolean is_news_heat_support = preferences.getBoolean("1.3.8", false);
            putBoolean("1.3.8", is_news_heat_support);

        }
    }

    /**
     * Without a default, a missing boolean reads as true, not false.
     */
    public boolean getBoolean(String key) {
        boolean bResult = true;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other stored text
            // reads as false.
            bResult = Boolean.valueOf(strRes);
        }
        return bResult;
    }

    public boolean getBoolean(String key,boolean defaultVal) {
        boolean bResult = defaultVal;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            bResult = Boolean.valueOf(strRes);
        }
        return bResult;
    }


    /**
     * The debug call produces nothing because every Logger method does nothing.
     */
    public void putBoolean(String key,boolean bValue) {
        Logger.debug("setting","!!setBoolean key:"+key);
        NewsCache.getInstance().saveSetting(key, String.valueOf(bValue));
    }

    /**
     * A missing value reads as -1, and a stored string that is not a number makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int getInt(String key) {
        int nResult = -1;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            nResult = Integer.valueOf(strRes);
        }
        return nResult;
    }

    public int getInt(String key,int defaultVal) {
        int nResult = defaultVal;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            nResult = Integer.valueOf(strRes);
        }
        return nResult;
    }

    public void putInt(String key, int nValue) {
        NewsCache.getInstance().saveSetting(key,
                String.valueOf(nValue));
    }

    /**
     * A missing value reads as "", and an empty stored value is indistinguishable from a missing
     * one.
     */
    public String getString(String key) {
        String strResult = "";
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            strResult = strRes;
        }
        return strResult;
    }

    public String getString(String key, String defaultVal) {
        String strResult = defaultVal;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            strResult = strRes;
        }
        return strResult;
    }


    /**
     * String.valueOf turns a null strValue into the text "null", which later reads back as "null"
     * rather than the default.
     */
    public void putString(String key, String strValue) {
        NewsCache.getInstance().saveSetting(key,
                String.valueOf(strValue));
    }

    /**
     * A missing value reads as -1, and non-numeric text makes Long.valueOf throw
     * NumberFormatException.
     */
    public long getLong(String key) {
        long bResult = -1l;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            bResult = Long.valueOf(strRes);
        }
        return bResult;
    }

    public long getLong(String key,long defaultVal) {
        long bResult = defaultVal;
        String strRes = NewsCache.getInstance().getSetting(key);
        if (!TextUtils.isEmpty(strRes)) {
            bResult = Long.valueOf(strRes);
        }
        return bResult;
    }


    public void putLong(String key, long bValue) {
        NewsCache.getInstance().saveSetting(key,
                String.valueOf(bValue));
    }




}
