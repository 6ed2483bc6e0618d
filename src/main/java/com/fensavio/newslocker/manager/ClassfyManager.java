/*
 * Keeps the user's selected news categories and the derived list of unselected ones for the
 * current language, using NewsCache and LanguageManager. On the first construction it restores
 * cached language and category data on a background thread, then replays the saved selection
 * through saveSelectedClassfies. Saving a selection updates the in-memory list and can post a
 * change message. It then uses the thread pool to sync the language, NewsCache and the server
 * before it rebuilds the unselected list. That rebuild reloads icons from an asset JSON table,
 * sets the loaded flag and posts a load-over message.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.ThreadPool;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.request.SetCategoryRequest;
import com.fensavio.newslocker.request.NewsJsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassfyManager {
    private static ClassfyManager instance;

    /**
     * Holds the current selection of ConfigItem objects. It is null until the first save or
     * lookup. saveSelectedClassfies changes its contents in place and never swaps the reference.
     */
    private List selectedClassfies;
    /**
     * Holds the items of the current language whose enabled flag is false.
     * updateUnselectedClassfies rebuilds it, and loadClassfyIcons fills each item's label and
     * flag.
     */
    List unselectedClassfies;
    private Context context;
    /**
     * False while icons are being reloaded. The end of loadClassfyIcons sets it to true even when
     * that method failed.
     */
    boolean loaded = false;

    private ClassfyManager(Context context) {
        boolean loadLastData;

        this.context = context;

        // This preference works as a run-once flag. It is false only until the first construction,
        // which sets it to true before starting the restore, so later constructions skip
        // loadLastData.
        loadLastData = PrefsManager.getInstance().getBoolean("pref_key_load_last_data_classfy", false);

        System.out.println("classfy: PREF_KEY_LOAD_LAST_DATA " + loadLastData);

        if (!loadLastData) {
            PrefsManager.getInstance().putBoolean("pref_key_load_last_data_classfy", true);

            loadLastData();
        }

    }

    /**
     * Falls back to the application context when init has not been called yet.
     */
    public static ClassfyManager getInstance() {
        if (instance == null) {
            init(NewsLockerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Creates the instance only when none exists; a later call with another context is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ClassfyManager.class) {
                instance = new ClassfyManager(context);
            }
        }
    }

    /**
     * 读取之前缓存的数据给数据缓存类赋数据
     */
    public void loadLastData() {
        // Runs on a new thread because it reads cache files and parses JSON. Any failure is caught
        // and printed, and NewsCache keeps whatever was applied before the failure.
        new Thread() {
            public void run() {
                try {
                    NewsCategory items;
                    System.out.println("classfy: load last version classfy");
                    // Nothing is restored unless the cached language list exists and parses to a
                    // channel with items.
                    if (CacheManager.hasLanguageList(NewsLockerApplication.getInstance())) {
                        Channel channel = NewsJsonParser.parseKeywords(CacheManager.readLanguageList(NewsLockerApplication.getInstance()));
                        if (channel != null && channel.items != null) {
                            String sLanguage = LanguageManager.getInstance().getSelectLanguage();
                            NewsCache.getInstance().replaceLanguages(channel.items);
                            // If no language is selected, the channel title is used. Otherwise the
                            // selected language is applied again after the language list is
                            // replaced.
                            if (TextUtils.isEmpty(sLanguage))
                                NewsCache.getInstance().selectLanguage(channel.title);
                            else
                                NewsCache.getInstance().selectLanguage(sLanguage);
                            System.out.println("classfy: updateClassfyByLanguage");
                            //更新所用国家下的分类
                            for (UpdateInfo info : (List<UpdateInfo>) channel.items) {
                                items = NewsJsonParser.parseConfig(CacheManager.readClassifyList(NewsLockerApplication.getInstance(), info.name));
                                if (items != null) {
                                    NewsCache.getInstance().replaceClassfiesByLanguage(items.items, info.name);
                                }
                            }
                            System.out.println("classfy: initLastClassfy");
                            // Runs last so the restored selection is matched against the category
                            // lists already loaded for every language.
                            restoreLastClassfies();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 保存当前选择的列表
     */
    public synchronized void saveSelectedClassfies(final List selectedClassfies, final boolean needResume, final int tabIndex) {
        // Null or empty input is ignored: the stored selection and server state stay unchanged and
        // no message is posted.
        if (selectedClassfies == null || selectedClassfies.size() == 0) {
            return;
        }

        if (this.selectedClassfies == null) {
            this.selectedClassfies = new ArrayList();
        }

        // Copies into the existing list, so callers holding the list from getSelectedClassfies see
        // the new contents; an equal list is left alone.
        if (!this.selectedClassfies.equals(selectedClassfies)) {
            this.selectedClassfies.clear();
            this.selectedClassfies.addAll(selectedClassfies);
        }

        if (needResume) {
            // Posted before the background work, so listeners see the new selection in memory
            // while NewsCache and the unselected list may not be updated yet.
            MessageBus.getInstance().post(MessageType.CLASSFY_LIST_CHANGE, Integer.valueOf(tabIndex));
        }

        ThreadPool.executor.execute(new Runnable() {

            @Override
            public void run() {
                String countryCode;
                JSONArray result = new JSONArray();

                // When no language is selected, the first item's language is adopted: a first
                // ConfigItem with language L makes L the selected language.
                if (TextUtils.isEmpty(LanguageManager.getInstance().getSelectLanguage())) {
                    if (selectedClassfies != null && selectedClassfies.size() > 0) {
                        countryCode = ((ConfigItem) selectedClassfies.get(0)).language;
                    } else {
                        countryCode = "";
                    }
                    LanguageManager.getInstance().setSelectLanguage(countryCode);
                } else {
                    countryCode = LanguageManager.getInstance().getSelectLanguage();
                }

                Logger.info("classfy", "updateSelectClassfyList");
                // Uses the list captured when the save was requested, so a later save does not
                // change what this task sends.
                NewsCache.getInstance().updateLanguages(selectedClassfies);
                // Sends the selection to the server with no callback, so a failed request is not
                // reported here.
                SetCategoryRequest.forCategories(selectedClassfies, null).send();

                Logger.info("classfy", "setSelectClassfyList!! countryCode:" + countryCode);
                // Queues another pool task, so the unselected list and icons are rebuilt after
                // this task has updated NewsCache.
                updateUnselectedClassfies();
            }
        });


    }

    /**
     * 获取当前用户选择的列表
     */
    public synchronized List getSelectedClassfies() {
        // When nothing is held in memory, fills the selection from NewsCache for the current
        // language. A non-empty result also starts a background rebuild of the unselected list.
        // The method can still return null or an empty list.
        if (selectedClassfies == null || selectedClassfies.size() == 0) {
            selectedClassfies = NewsCache.getInstance().getSelectedClassfies(LanguageManager.getInstance().getSelectLanguage());
            if (selectedClassfies != null && selectedClassfies.size() > 0) {
                updateUnselectedClassfies();
            }
        }
        return selectedClassfies;
    }

    /**
     * 获取当前选择国家的所有可选列表
     */
    public List getAllClassfies() {
        // Reads from NewsCache on every call, for whatever language is selected at that moment.
        return NewsCache.getInstance().getClassfiesByLanguage(LanguageManager.getInstance().getSelectLanguage());
    }

    /**
     * 加载分类的图标
     */
    public void loadClassfyIcons() {
        InputStream inputStream = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        StringBuffer sb = null;
        String line;
        JSONObject json, item;
        JSONArray items;
        try {
            // Each line is trimmed and joined without a separator, so the JSON must not depend on
            // line breaks or leading spaces inside string values.
            inputStream = NewsLockerApplication.getInstance().getAssets().open("ClassfyIconList");
            inputreader = new InputStreamReader(inputStream);
            buffreader = new BufferedReader(inputreader);
            sb = new StringBuffer();
            while ((line = buffreader.readLine()) != null) {
                sb.append(line.trim());
            }
            Logger.debug("data", "!!classfy:" + sb.toString());
            json = new JSONObject(sb.toString());
            // Throws when the asset has no array for the selected language. The catch then skips
            // both icon passes and the load-over message, but loaded is still set to true below.
            items = json.getJSONArray(LanguageManager.getInstance().getSelectLanguage());

            Map<String, String> table = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);

                // A later entry with the same key overwrites an earlier one, and a missing field
                // becomes an empty string.
                table.put(item.optString("key"), item.optString("nativeimage"));
            }

            if (unselectedClassfies != null) {
                for (Object o : unselectedClassfies) {
                    ((ConfigItem) o).label = table.get(((ConfigItem) o).key);

                    // The label now holds the image name from the table, or null when the item's
                    // key is not in the table.
                    String iconName = ((ConfigItem) o).label;

                    int id = 0;
                    if (!TextUtils.isEmpty(iconName)) {
                        // getIdentifier returns 0 when the app package has no drawable of that
                        // name.
                        id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }

                    // Example: an item whose key is not in the table gets a null label, its id
                    // stays 0, and its flag becomes R.drawable.headline.
                    if (id != 0) {
                        ((ConfigItem) o).flag = id;
                    } else {
                        ((ConfigItem) o).flag = R.drawable.headline;
                    }
                }
            }

            if (selectedClassfies != null) {
                // Same lookup as above for the selected list, so both lists show matching icons.
                for (Object o : selectedClassfies) {
                    ((ConfigItem) o).label = table.get(((ConfigItem) o).key);

                    String iconName = ((ConfigItem) o).label;

                    int id = 0;
                    if (!TextUtils.isEmpty(iconName)) {
                        id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }

                    if (id != 0) {
                        ((ConfigItem) o).flag = id;
                    } else {
                        ((ConfigItem) o).flag = R.drawable.headline;
                    }
                }
            }

            table.clear();
            // Posted only when the parse and both passes succeed.
            MessageBus.getInstance().post(MessageType.CLASSFY_LOAD_OVER, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on success and on failure, so isLoaded reports that the attempt finished, not
        // that it succeeded.
        loaded = true;
    }

    /**
     * 在后台重新计算未选择的分类并重新加载图标
     */
    public void updateUnselectedClassfies() {
        // Runs on the pool but locks the manager, so it is serialized with the synchronized save
        // and get methods.
        ThreadPool.executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (ClassfyManager.this) {
                    List all = ClassfyManager.getInstance().getAllClassfies();
                    // When the current language has no categories, the previous unselected list
                    // and loaded flag are kept and no icons load.
                    if (all != null && all.size() != 0) {
                        if (unselectedClassfies == null) {
                            unselectedClassfies = new ArrayList();
                        }
                        // Cleared and refilled in place, so the reference returned by
                        // getUnselectedClassfies stays current.
                        unselectedClassfies.clear();
                        for (Object o : all) {
                            if (!((ConfigItem) o).enabled) {
                                unselectedClassfies.add(o);
                            }
                        }
                        Logger.info("classfy", "mUnselectedClasfyList size:" + unselectedClassfies.size());
                        Logger.info("classfy", "initClassfyIcon");
                        // Cleared before the icon load so isLoaded reads false until
                        // loadClassfyIcons finishes inside this lock.
                        loaded = false;
                        loadClassfyIcons();
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the live shared list, which the pool thread may clear and refill; it is null before
     * the first rebuild.
     */
    public List getUnselectedClassfies() {
        return unselectedClassfies;
    }

    /**
     * Replays the saved selection through saveSelectedClassfies without posting a change message.
     */
    final void restoreLastClassfies() {
        SharedPreferences sp = context.getSharedPreferences("classfy", 0);
        String language = LanguageManager.getInstance().getSelectLanguage();
        // Example: language L reads the key "list" + L from the "classfy" preferences file; a
        // missing key gives an empty string and nothing is restored.
        String savedClassfies = sp.getString("list" + language, "");

        System.out.println("language:" + language + " classfy:" + savedClassfies);

        try {
            if (!TextUtils.isEmpty(savedClassfies)) {
                JSONArray json = new JSONArray(savedClassfies);

                if (json.length() != 0) {
                    List classfies = new ArrayList();
                    for (int i = 0; i < json.length(); i++) {
                        // Null array entries are skipped, and each remaining entry is rebuilt as a
                        // ConfigItem from its JSON text. Any parse error ends the restore without
                        // saving a partial list.
                        if (json.opt(i) != null) {
                            classfies.add(ConfigItem.fromJson(json.opt(i).toString()));
                        }
                    }

                    Logger.info("clasfy", "initLastClassfy");
                    saveSelectedClassfies(classfies, false, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getClassfyName(String classfy) {
        String result = null;
        // Returns null if nothing has been selected yet; no list is created before that.
        if (selectedClassfies == null) {
            return null;
        }
        // Scans the list with a case-insensitive key match. The first match wins, and null is
        // returned when no key matches.
        Iterator it = selectedClassfies.iterator();
        while (it.hasNext()) {
            ConfigItem next = (ConfigItem) it.next();
            if (next.key.equalsIgnoreCase(classfy)) {
                result = next.value;
                break;
            }
        }
        return result;
    }
}
