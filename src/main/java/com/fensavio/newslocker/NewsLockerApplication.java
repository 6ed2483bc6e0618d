package com.fensavio.newslocker;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.crash.CrashHandler;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.image.ImageCache;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.keyguard.lock.LockInitializer;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.receiver.AlarmReceiver;
import com.fensavio.newslocker.service.StatTracker;
import com.fensavio.newslocker.startup.ServiceStarter;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.ShareDialogActivity;

import java.util.HashMap;

/**
 * Main application container.
 */
public class NewsLockerApplication extends Application {
    static NewsLockerApplication theApp;
    /**
     * A single handler shared by all post and remove helpers below. It is created when the class
     * loads, so it binds to that thread's looper.
     */
    protected static Handler mHandler = new Handler();
    private static final String TAG = "NewsLockerApplication";
    public static NewsLockerApplication getInstance() {
        return theApp;
    }

    public NewsLockerApplication() {
        theApp = this;
    }

    public static Handler getHandler() {
        return NewsLockerApplication.mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this);
        // The process name decides below whether the full setup runs in this process.
        String process = AppConfig.getProcessName(this);
        // The stats tracker is configured in every process, including the ":push" one, before the
        // process check.
        StatTracker.getInstance().configure(this, "FT-00000001-5", 600000L, DeviceUtils.getChannel(this));
        // Full setup is skipped only in processes whose name contains ":push". A null name is
        // treated as the main process.
        if (process == null || !process.contains(":push")) {
            long startTime = System.currentTimeMillis();
            FacebookSdk.sdkInitialize(theApp);
            FacebookLoginManager.init(theApp);
            PrefsManager.initialize(getApplicationContext());
            ClassfyManager.init(getApplicationContext());
            // The context must be set before getInstance is used on the next line.
            LockScreenController.setContext(NewsLockerApplication.theApp);
            LockScreenController.getInstance().handleMessage(0, 0, null);

            AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
            DensityUtil.init(this);

            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, getString(R.string.flurry_key));
            FlurryAgent.setReportLocation(false);

            ThemeManager.init(this);
            // The lock setup and cache directory creation run off the main thread, so they may
            // finish after onCreate returns.
            initInThread();
            // Service start and the initial alarm broadcast wait 3000 ms on the main-thread
            // handler.
            delayInitService();

            WallpaperManager.getInstance();
            addRequestStat("action_application_start");
            long endTime = System.currentTimeMillis();
            // Logs how long the main-process setup took, in milliseconds.
            Logger.warn("ZSR", "application 启动时间长：" + (endTime - startTime));
        }
    }

    public void initInThread() {
        new Thread() {
            @Override
            public void run() {
                LockInitializer.init(theApp);
                CacheManager.ensureDirectories(theApp);
            }
        }.start();
    }

    /**
     * Sends one stat record for a request name. An empty or null name sends nothing. Timing, code,
     * error and size stay empty strings, and only the network detail is filled in.
     */
    private void addRequestStat(String request) {
        if (!TextUtils.isEmpty(request)) {
            HashMap<String, String> stat = new HashMap<String, String>();
            stat.put("request", request);
            stat.put("getResponseCodeTime", "");
            stat.put("getDataTime", "");
            stat.put("totalTime", "");
            stat.put("responseCode", "");
            stat.put("error", "");
            stat.put("size", "");
            stat.put("detail", NetworkUtils.getNetworkInfo(NewsLockerApplication.getInstance()));
            StatsReporter.reportJson(stat);
        }
    }

    private void delayInitService() {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceStarter.getInstance().start(getApplicationContext());
                Intent i = new Intent(NewsLockerApplication.getInstance(), AlarmReceiver.class);
                i.setAction("ACTION_INITIAL");
                NewsLockerApplication.this.sendBroadcast(i);
            }
        }, 3000);

    }

    /**
     * Opens the share dialog from the application context. That is why FLAG_ACTIVITY_NEW_TASK is
     * required.
     */
    public void shareNews(int typeid, NewsItem2 item) {
        Intent i = new Intent(NewsLockerApplication.this, ShareDialogActivity.class);
        i.putExtra("newsdata", item);
        i.putExtra("album_list_position", typeid);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NewsLockerApplication.getInstance().startActivity(i);
    }


    private ImageCache mImageCache;

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setImageCache(ImageCache paramImageCache) {
        this.mImageCache = paramImageCache;
    }

    public static void post(Runnable r) {
        mHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        mHandler.postDelayed(r, delay);
    }

    public static void postAtTime(Runnable r, long uptimeMillis) {
        mHandler.postAtTime(r, uptimeMillis);
    }

    public static void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public static void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Queued ahead of every pending message on the shared handler.
     */
    public static void runFront(Runnable r) {
        mHandler.postAtFrontOfQueue(r);
    }
}
