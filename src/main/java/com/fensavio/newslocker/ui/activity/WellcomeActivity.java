/*
 * Runs the first-launch welcome flow: later launches are forwarded to FlynewsStartActivity, while
 * a first launch clears caches, plays the welcome animation and then shows a classfy picker. The
 * classfy list shown in the picker is started from one of two paths guarded by countryRequested: a
 * LanguageRequest response naming a different preset language switches language and loads at once,
 * otherwise a timer 500 ms after the first view's animation ends loads with the cached language.
 * Loading reads asset files on a pool thread and hands the resulting NewsCategory to the UI thread
 * through handler. Selections are saved in onPause and reported in onStop, and back navigation is
 * blocked until the start button shows.
 */
package com.fensavio.newslocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.ThreadPool;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.request.LanguageRequest;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.PushListRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.welcome.WelcomeFirstView;
import com.fensavio.newslocker.ui.view.welcome.WelcomeSecondClassfyView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WellcomeActivity extends BaseActivity implements ResponseCallback {

    /**
     * Holds both welcome views; built only on the first-launch path, so it stays null when
     * onCreate forwards or finishes early.
     */
    FrameLayout rootLayout;

    Bitmap bgBitmap;

    WelcomeAnimCallback animCallback;
    WelcomeFirstView firstView;
    WelcomeSecondClassfyView secondClassfyView;
    /**
     * Set once the classfy list load has been started, either by a LanguageRequest that switched
     * language or by the post-animation fallback; each path checks it before loading.
     */
    boolean countryRequested;

    /**
     * Created while the activity is constructed on the main thread, so it delivers on that thread;
     * loadClassfyDataAsync posts here from a pool thread because the picker view must be updated
     * on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed read posts a null obj, which fails this instanceof check, so the picker is
            // left untouched.
            if (msg.obj instanceof NewsCategory) {
                NewsCategory category = (NewsCategory) msg.obj;
                secondClassfyView.setClassfyContent(category);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing instance was brought to the front; don't show the welcome screen again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Start time for the launch-duration log at the end of onCreate.
        long startTime = System.currentTimeMillis();
        AppsFlyerLib.sendTracking(NewsLockerApplication.getInstance().getApplicationContext());
        com.mobvista.a_2.a(NewsLockerApplication.getInstance(), "MOBVISTA_APP_ID");

        // One-time cleanups, keyed by the version they were introduced with
        if (!PrefsManager.getInstance().getBoolean("1.5.0", false)) {
            PrefsManager.getInstance().putBoolean("1.5.0", true);

            // Rebuilds each language's saved selection against the bundled lists before the news
            // caches are cleared.
            resetClassfyCache();
            NewsCache.getInstance().clearNewsList();
            NewsCache.getInstance().clearNewsDetail();
        }

        if (!PrefsManager.getInstance().getBoolean("1.4.0", false)) {
            CacheManager.clearWallpaperCache(NewsLockerApplication.getInstance());
            PrefsManager.getInstance().putBoolean("1.4.0", true);
            PrefsManager.getInstance().putString("WALLPAPER_DOWNLOAD_NAME", "");
            PrefsManager.getInstance().putString("SELECT_WALLPAPER_NAME", "");

        }

        // On a fresh install this flag is absent and getBoolean(key) reads true, so a first install
        // runs the welcome flow below; later launches take this path.
        if (!PrefsManager.getInstance().getBoolean("isFirstStartActivity")) {
            // Only upgrading installs reach here with 1.3.8 unset; the first-launch path below
            // sets it without clearing the blur.
            if (!PrefsManager.getInstance().getBoolean("1.3.8", false)) {
                CacheManager.clearWallpaperBlur(NewsLockerApplication.getInstance());
                PrefsManager.getInstance().putBoolean("1.3.8", true);
            }
            startActivity(new Intent(this, FlynewsStartActivity.class));
            finish();
            return;
        }
        PrefsManager.getInstance().putBoolean("isUseLocker", false);
        LockScreenController.getInstance().handleMessage(1, 1, null);
        // Clearing the flag here sends every later launch down the forwarding branch above, even
        // if the welcome flow is left unfinished.
        PrefsManager.getInstance().putBoolean("isFirstStartActivity", false);
        PrefsManager.getInstance().putBoolean("1.3.8", true);
        CacheManager.clearWallpaperCache(this);
        // onEnterAnimStart chains the picker's enter animation to the first view; onAnimationEnd
        // schedules the cached-language fallback.
        animCallback = new WelcomeAnimCallback() {

            @Override
            public void onEnterAnimStart() {
                secondClassfyView.startEnterAnim();
            }

            @Override
            public void onAnimationEnd() {
                NewsLockerApplication.getInstance().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Skipped when a LanguageRequest response has already switched language
                        // and started the load.
                        if (!countryRequested) {
                            Logger.warn("ZSR", "使用缓存语言");
                            TelephonyManager manager = (TelephonyManager) NewsLockerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                            String simCountryIso = manager.getSimCountryIso();
                            // Report fields: 1 for a special region else 2, then the SIM country
                            // ISO or 1 when it is empty, then the language in use.
                            StatsReporter.reportNewsEvent(WellcomeActivity.this, 1,
                                    "welcome", "req_country",
                                    LanguageManager.getInstance().isSpecialRegion() ? "1" : "2",
                                    TextUtils.isEmpty(simCountryIso)? "1" : simCountryIso,
                                    LanguageManager.getInstance().getSelectLanguage());
                            // Set before loading so a LanguageRequest response arriving later
                            // cannot switch language and load a second time.
                            countryRequested = true;

                            loadClassfyDataAsync();
                        }
                    }
                }, 500);
            }
        };

        // Views are stacked in a FrameLayout with the picker added last, so it draws above the
        // first view.
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xffffffff);
        secondClassfyView = new WelcomeSecondClassfyView(this);
        firstView = new WelcomeFirstView(this);
        rootLayout.addView(firstView);
        rootLayout.addView(secondClassfyView);

        setContentView(rootLayout);
        firstView.setAnimationCallback(animCallback);

        // The welcome animation starts 500 ms after setup and the push list request after 100 ms;
        // the language request below goes out immediately, leaving it the whole animation plus 500
        // ms to answer before the fallback takes over.
        NewsLockerApplication.postDelayed(new Runnable() {

            @Override
            public void run() {
                firstView.startWelcomeAnim();
            }
        }, 500);
        NewsLockerApplication.postDelayed(new Runnable() {

            @Override
            public void run() {
                PushListRequest.create("", WellcomeActivity.this).send();
            }
        }, 100);
        LanguageRequest.create(this).send();
        PrefsManager.getInstance().putLong("language_get_time", System.currentTimeMillis());
        preloadData();

        Logger.warn("ZSR", "wellcome 启动时间长：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * For every cached language, zeroes its classfy_get_time timestamp and, if the user had a
     * selection, replaces the stored list with the bundled asset list marked by that selection.
     * Languages with no saved selection keep their stored list.
     */
    private void resetClassfyCache() {
        List<UpdateInfo> languagelist = NewsCache.getInstance().getLanguages();
        if (languagelist != null && languagelist.size() != 0) {
            for (UpdateInfo languageinfo : languagelist) {
                PrefsManager.getInstance().putLong("classfy_get_time"+languageinfo.name, 0);
                List<ConfigItem> itemList = NewsCache.getInstance().getSelectedClassfies(languageinfo.name);
                if (itemList != null && itemList.size() != 0) {
                    NewsCategory category = CacheManager.loadClassifyFromAssets(this, languageinfo.name);
                    // Selected keys missing from the asset list are dropped, since markSelected
                    // returns the asset list rather than the saved one.
                    List<ConfigItem> markitemList = markSelected(itemList, category.items);
                    Logger.info("classfy", "resetClassfyData");
                    NewsCache.getInstance().replaceClassfiesByLanguage(markitemList, languageinfo.name);
                }
            }
        }
    }

    /**
     * Marks enabled each entry of items whose key matches a key in itemList and returns items
     * itself, mutated. Example: saved keys [a, c] against assets [a, b, d] gives [a enabled, b,
     * d], with c lost. Because of the break, only the first asset entry with a matching key is
     * marked; unmatched entries keep their existing enabled value.
     */
    private List<ConfigItem> markSelected(List<ConfigItem> itemList, List<ConfigItem> items) {
        for (ConfigItem item : itemList) {
            for (ConfigItem configItem : items) {
                if (configItem.key.equals(item.key)) {
                    configItem.enabled = true;
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Runs on ThreadPool.executor: reads the category list for the selected language, then the
     * icon JSON, enables every item and sets its label to its icon entry, and always posts the
     * result to handler, even when null or only partly labelled after an exception.
     */
    public void loadClassfyDataAsync() {
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                NewsCategory newsCategory = readClassfyList();
                try {
                    InputStream is = NewsLockerApplication.getInstance().getAssets().open("ClassfyIconList");
                    InputStreamReader inputStreamReader = null;
                    inputStreamReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuffer sb = new StringBuffer("");
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Lines are trimmed and joined with no separator, so line breaks never
                        // reach the JSON parser.
                        sb.append(line.trim());
                    }
                    Logger.debug("data", "!!classfy:" + sb.toString());
                    JSONObject object = new JSONObject(sb.toString());
                    // The icon asset is a JSON object keyed by the selected language string; a
                    // language missing from it throws here and skips the labelling, leaving items
                    // unmodified.
                    JSONArray array = object.getJSONArray(LanguageManager.getInstance().getSelectLanguage());
                    Map<String, String> iconMap = new HashMap<String, String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String key = jsonObject.optString("key");
                        String img = jsonObject.optString("nativeimage");
                        // A repeated key keeps its last image.
                        iconMap.put(key, img);
                    }
                    if (newsCategory != null) {
                        if (newsCategory.items != null) {
                            for (ConfigItem item : (List<ConfigItem>) newsCategory.items) {
                                item.enabled = true;
                                // An item whose key has no icon entry gets a null label.
                                item.label = iconMap.get(item.key);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted outside the try so the picker always receives a result.
                Message message = new Message();
                message.obj = newsCategory;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the asset path by appending the selected language directly to news/classfyList and
     * parses it with NewsJsonParser; returns null when the asset is missing or any read or parse
     * step throws.
     */
    public NewsCategory readClassfyList() {
        try {
            InputStream is = getAssets().open("news/classfyList"
                    + LanguageManager.getInstance().getSelectLanguage());
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line.trim());
            }
            Logger.debug("data", "!!classfy:" + sb.toString());
            NewsCategory category = NewsJsonParser.parseConfig(sb.toString());
            return category;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On a new thread, seeds the language cache from assets when it is empty, then for each preset
     * language loads bundled classfy assets where none are cached; failures are only printed.
     */
    public void preloadData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<UpdateInfo> languagelist = NewsCache.getInstance().getLanguages();
                    if (languagelist == null || languagelist.size() == 0) {
                        CacheManager.loadLanguageAssets(WellcomeActivity.this);
                    }
                    String[] languages = getResources().getStringArray(R.array.preset_language);
                    for (String language : languages) {
                        List<ConfigItem> itemList = NewsCache.getInstance().getClassfiesByLanguage(language);
                        if (itemList == null || itemList.size() == 0) {
                            CacheManager.loadClassifyAssets(WellcomeActivity.this, language);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        com.mobvista.a_2.a(this, "MOBVISTA_APP_ID");
        // The session opened here is closed in onPause, pairing each resume with a pause.
        FlurryAgent.onStartSession(this);
        StatsReporter.sendServiceEvent(this, 1, "welcomeinttype", "", "");
        super.onResume();
    }

    @Override
    protected void onPause() {
        FlurryAgent.onEndSession(this);
        Logger.info("clasfy", "welcomeActivity#onPause");
        // The current picker selection is saved on every pause, so leaving the welcome screen
        // still keeps what the user chose.
        ClassfyManager.getInstance().saveSelectedClassfies(secondClassfyView.getSelectClassfyList(), false, 0);
        // The end track is sent only while secondClassfyView.mHasSendScreen is false.
        if (!secondClassfyView.mHasSendScreen) {
            StatsReporter.sendServiceTrack(this, 1, "welcomeinttypeend", "", "");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        secondClassfyView.uploadSelectClassfyEvent();
        // The fourth report field is 1 when the start button is visible at stop and 2 otherwise.
        if (secondClassfyView.isStartBtnVisible()) {
            StatsReporter.reportNewsEvent(this, 1, "welcome", "animation_end",
                    "1", "1", "");
        } else {
            StatsReporter.reportNewsEvent(this, 1, "welcome", "animation_end",
                    "1", "2", "");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        // Null when onCreate finished early, because finishing inside onCreate goes straight to
        // onDestroy before the layout is built; onPause and onStop are skipped in that case.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        super.onDestroy();
    }


    @Override
    public void onResponseSuccess(Object response, Object request, boolean isFromCache) {
        Logger.warn("ZSR", request.toString());
        // Ignored once the fallback has started the load.
        if (request instanceof LanguageRequest && !countryRequested) {
            Channel channel = (Channel) response;
            // A position of -1 marks a response without a usable language.
            if (channel != null && channel.position != -1) {
                String lanage = "";
                String[] strings = getResources().getStringArray(R.array.preset_language);
                for (String string : strings) {
                    // Only an exact match of channel.title against a preset language is accepted.
                    if (string.equals(channel.title)) {
                        lanage = string;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(lanage)) {
                    // Switching happens only outside special regions and only when the language
                    // differs; otherwise countryRequested stays false and the post-animation
                    // fallback loads with the cached language.
                    if (!LanguageManager.getInstance().isSpecialRegion()
                            && !lanage.equals(LanguageManager.getInstance().getSelectLanguage())) {

                        countryRequested = true;
                        // The language is set before loading because readClassfyList and the icon
                        // lookup both read the selected language.
                        LanguageManager.getInstance().setSelectLanguage(lanage);
                        loadClassfyDataAsync();
                        StatsReporter.reportNewsEvent(this, 1,
                                "welcome", "req_country", "3", "1", lanage);
                        Logger.warn("ZSR", "欢迎页使用网络的数据。。。。。");
                    }
                }
            }
        }
        if (request instanceof PushListRequest && response != null && response instanceof NewsResult) {
            NewsResult newsresult = (NewsResult) response;
            List newlist = newsresult.list;
            List hotlist = newsresult.hotList;
            ImageView image = new ImageView(this);
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request) {
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the start button shows; afterwards it finishes this activity and
        // opens FlyNewsMainActivity.
        if (secondClassfyView.isStartBtnVisible()) {
            super.onBackPressed();
            startActivity(new Intent(this, FlyNewsMainActivity.class));
        }
    }
}
