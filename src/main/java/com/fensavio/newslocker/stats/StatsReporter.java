/*
 * Collects app analytics and passes them on by two routes. The news and event methods wrap their
 * arguments in a task and hand it to the shared ThreadPool executor, so the caller does not do the
 * reporting itself. The screen-tracking, JSON and string methods call StatTracker directly on the
 * calling thread. A static disabled flag makes reportNewsEvent, reportEvent, submitEvent and the
 * two service methods return at once. A static map of shown news ids lets reportNewsOnce send each
 * id only once until clearShownNews empties it.
 */
package com.fensavio.newslocker.stats;

import android.content.Context;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.service.StatTracker;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.ThreadPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StatsReporter {
    /**
     * When true, the methods that check it return without reporting. No method in this class sets
     * it, and it is package-private.
     */
    static boolean disabled = false ;
    public static void reportNewsEvent(Context context ,int type, String channel,
            String action, String newsId, String scene, String attr){
        if(disabled) return;
        try{
            // Any exception from execute, such as a rejected task, is printed and swallowed, so
            // tracking does not propagate errors to the caller.
            ThreadPool.executor.execute(new ReportNewsEventTask(type, channel, action, newsId, scene, attr));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Maps a news id to 1; only the presence of the key matters. Entries accumulate until
     * clearShownNews is called.
     */
    private static HashMap shownNews = new HashMap();
    /**
     * On the first call for id "n1", the task is submitted and "n1" is marked. A second call for
     * "n1" only logs a debug line and sends nothing.
     */
    public static void reportNewsOnce(Context context, int type, String channel, String action, String newsId, String scene, String attr){
        if(!isNewsShown(newsId)) {
            try {
                ThreadPool.executor.execute(new ReportNewsOnceTask(type, channel, action, newsId, scene, attr));
            }catch (Exception e){
                e.printStackTrace();
            }
            markNewsShown(newsId);
        }else{
            Logger.debug("track", "!!news has showed" + newsId);
        }
    }

    private static void submitEvent(String category, String action, String label, String value){
        if(disabled) return;
        try{
            ThreadPool.executor.execute(new SubmitEventTask(category, action, label, value));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void reportEvent(Context context ,String channel,
            String action, String newsId){
        if(disabled) return;
        try{
            ThreadPool.executor.execute(new ReportEventTask(channel, action, newsId));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void sendServiceEvent(Context context,int type, String channel,
            String newsId, String attr) {
        if(disabled) return;
        try {
            // Runs on the calling thread rather than the executor, and any exception is printed
            // and dropped.
            StatTracker.getInstance().trackScreenStart(type, channel, newsId, attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendServiceTrack(Context context, int type, String channel, String newsId, String attr){
        if(disabled) return;
        try {
            StatTracker.getInstance().trackScreenEnd(type, channel, newsId, attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current preferences and manager state and submits one event per setting. Each
     * event is a separate submitEvent call, so one invocation queues many tasks, and each call
     * makes its own disabled check.
     */
    public static void reportSettings() {
        boolean defLocker = PrefsManager.getInstance().getBoolean("isUseLocker");
        submitEvent("setting", "open", "" + defLocker, "");

        boolean switchWallpaper = PrefsManager.getInstance().getBoolean("isSwitchWallpaper");
        submitEvent("setting", "change", "" + switchWallpaper, "");

        boolean soundOn = PrefsManager.getInstance().getBoolean("isUseLockerSound");
        submitEvent("setting", "sound", "" + soundOn, "");

        String selectWallpaper = WallpaperManager.getInstance().getSelected();
        submitEvent("setting", "select_wallpaper", selectWallpaper, "");

        String packName = DeviceUtils.getLauncherApps(NewsLockerApplication.getInstance());
        submitEvent("setting", "packname", packName, "");

        TextSizeManager tsm = TextSizeManager.getInstance();
        String strSize = "";
        // Indexes 1, 2 and 3 map to small, normal and large; any other index reports an empty
        // label.
        switch(tsm.getTextTypeIndex()){
            case 1:
                strSize = "small";
                break;
            case 2:
                strSize = "normal";
                break;
            case 3:
                strSize = "large";
                break;
        }
        submitEvent("setting", "changetextsize", strSize, "");

        int type = PrefsManager.getInstance().getInt("pref_key_lock_type");
        boolean usePwd = false;
        // Lock types 1 and 2 count as password locks; -1, 0 and any other value report false.
        switch(type){
            case -1:
            case 0:
                usePwd = false;
                break;
            case 1:
            case 2:
                usePwd = true;
                break;
        }
        submitEvent("setting", "usepassword", usePwd + "", "");

        boolean isBlackTheme = ThemeManager.getInstance().isBlackTheme();
        submitEvent("setting", "changemode", isBlackTheme?"nightmode":"daymode", "");

        // Launcher package info is sent twice: once under category setting and again under
        // category pack.
        submitEvent("pack", "packname", DeviceUtils.getLauncherApps(NewsLockerApplication.getInstance()), "");
        submitEvent("setting", "open_uninstall", "" + AppConfig.isUninstallEnabled(NewsLockerApplication.getInstance()), "");

        submitEvent("setting", "changecountry", "" + LanguageManager.getInstance().getSelectLanguage(), "");

        boolean isLogin = FacebookLoginManager.getInstance().isLoggedIn();
        submitEvent("check", "facebookuser", "" + String.valueOf(isLogin), "");

        List<ConfigItem> selectedItems = ClassfyManager.getInstance().getSelectedClassfies();
        // Keys are joined with a trailing "#", so keys a and b give "a#b#". With no selection,
        // this event is skipped.
        if(selectedItems != null && selectedItems.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(ConfigItem item : selectedItems){
                sb.append(item.key).append("#");
            }
            submitEvent("check", "categorys", sb.toString(), "");
        }

    }

    /**
     * Each map entry becomes a field of one JSONObject, whose string form goes to
     * StatTracker.logData. A key that is not a String, or any failure while building or logging,
     * is printed and dropped.
     */
    public static void reportJson(HashMap hmap){
        try{
            JSONObject obj = new JSONObject();
            for(Map.Entry<String, Object> entrys : (Set<Map.Entry>)hmap.entrySet()){
                obj.put(entrys.getKey(), entrys.getValue());
            }
            StatTracker.getInstance().logData(obj.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void reportString(String s){
        try {
            StatTracker.getInstance().enqueueBatch(s);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Recording an id here also blocks later reportNewsOnce calls for that id.
     */
    public static void markNewsShown(String id){
        shownNews.put(id, 1);
    }
    public static boolean isNewsShown(String id){
        return shownNews.containsKey(id);
    }

    /**
     * After this, every previously shown id can be reported once again.
     */
    public static void clearShownNews(){
        shownNews.clear();
    }
}
