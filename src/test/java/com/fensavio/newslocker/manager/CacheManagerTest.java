package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.view.locker.NewLockerPushNewsView;
import com.fensavio.newslocker.ui.view.newslist.NewsClassfyView;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;
import com.fensavio.newslocker.ui.view.setting.NewsLanguageView;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Shared by the class, so counts carry over between methods. Tests either compare against a
     * count taken earlier or use keys that no other method requests.
     */
    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** The list view of one category, keeping each answer it gets and whether it came from the cache. */
    static class ListView extends NewsItemListView {
        /**
         * Each entry is {data, fromCache}, in the order the answers came.
         */
        final List<Object[]> answers = new ArrayList<Object[]>();

        ListView(Context context) {
            super(context);
        }

        @Override
        public void onResponseSuccess(Object data, Object request, boolean fromCache) {
            answers.add(new Object[] {data, fromCache});
            super.onResponseSuccess(data, request, fromCache);
        }
    }

    static class Bar extends NewsClassfyView {
        final List<Object[]> answers = new ArrayList<Object[]>();

        Bar(Context context) {
            super(context);
        }

        @Override
        public void onResponseSuccess(Object data, Object request, boolean fromCache) {
            answers.add(new Object[] {data, fromCache});
            super.onResponseSuccess(data, request, fromCache);
        }
    }

    static class Languages extends NewsLanguageView {
        final List<Object[]> answers = new ArrayList<Object[]>();

        Languages(Context context) {
            super(context);
        }

        @Override
        public void onResponseSuccess(Object data, Object request, boolean fromCache) {
            answers.add(new Object[] {data, fromCache});
            super.onResponseSuccess(data, request, fromCache);
        }
    }

    /**
     * A resumed plain Activity, serving only as context and host for the views.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static ConfigItem category(String key, int type) {
        ConfigItem item = new ConfigItem();
        item.key = key;
        item.type = type;
        item.enabled = true;
        return item;
    }

    /** A list view set to the category, once it has had its answers (two when forced: the cache, then the server). */
    static ListView show(Activity activity, String key, int type, boolean force) throws Exception {
        final ListView view = new ListView(activity);
        // A forced load answers twice, from the cache and then from the server.
        final int answers = force ? 2 : 1;
        view.setData(category(key, type), null, force);
        SystemRun.until(() -> view.answers.size() >= answers);
        // Extra time after the expected answers, so that any further answer would show in the
        // counts.
        AppRun.settle(300);
        return view;
    }

    static List cached(String key, int type) {
        // Type 2 lists are read from the album store, and other types from the news list store.
        return type == 2 ? NewsCache.getInstance().getNewsAlbumList(key, 2) : NewsCache.getInstance().getNewsList(key, 0, 2, "");
    }

    static int requests(String path, String category) {
        int n = 0;
        for (ReplacementServer.Exchange e : server.requests(path)) {
            // Exchanges without a category parameter never match.
            n += category.equals(e.params.get("category")) ? 1 : 0;
        }
        return n;
    }

    static int size(Object[] answer) {
        // answer[0] must be a NewsResult, or the cast throws.
        return ((NewsResult) answer[0]).list.size();
    }

    @Test
    public void categoryListsAreFetchedOnceThenServedFromTheCache() throws Exception {
        Activity activity = activity();
        String[][] kinds = {{"en_top", "1", "/News/categoryNews"}, {"en_photos", "2", "/Picture/pictureList"},
                {"en_foryou", "3", "/News/recommendList"}};
        for (String[] kind : kinds) {
            final String key = kind[0];
            final int type = Integer.parseInt(kind[1]);
            ListView first = show(activity, key, type, false);
            // Exactly 1, since no other method asks for these keys.
            assertEquals(key, 1, requests(kind[2], key));
            assertEquals(key, 1, first.answers.size());
            assertFalse(key, (Boolean) first.answers.get(0)[1]);
            // The cache is written in the background, so the test waits for it before comparing
            // sizes.
            SystemRun.until(() -> cached(key, type).size() > 0);
            List cached = cached(key, type);
            assertEquals(key, size(first.answers.get(0)), cached.size());

            ListView next = show(activity, kind[0], type, false);
            assertEquals(kind[0], 1, requests(kind[2], kind[0]));
            assertEquals(kind[0], 1, next.answers.size());
            // The second view is answered from the cache, with the same items and no new request.
            assertTrue(kind[0], (Boolean) next.answers.get(0)[1]);
            assertEquals(kind[0], cached.size(), size(next.answers.get(0)));
        }
    }

    @Test
    public void articleAndAlbumAreFetchedOnceThenOpenFromTheCache() throws Exception {
        Activity activity = activity();
        NewsItem2 article = new NewsItem2();
        article.newsId = "n102";
        NewsItem2 album = new NewsItem2();
        album.newsId = "a302";
        album.title = "Spring in the hills";
        NewsResult albums = new NewsResult();
        albums.list = new ArrayList();
        albums.list.add(album);
        // Both rounds assert a count of 1, so the second opening of each page must come from the
        // cache.
        for (int open = 1; open <= 2; open++) {
            Bundle args = new Bundle();
            args.putSerializable("newsdata", article);
            List<String> texts = open(activity, 17, args, "Monsoon arrives three days early on the coast");
            assertTrue(texts.contains("Farmers welcomed the early rain after a hot and dry May."));
            assertEquals(1, server.requests("/News/detail").size());

            args = new Bundle();
            args.putSerializable("newsdata", album);
            args.putSerializable("album_data", albums);
            open(activity, 19, args, "1/3");
            assertEquals(1, server.requests("/Picture/pictureDetail").size());
            // Both contents must be cached before the next round, or the second opening could
            // fetch again.
            SystemRun.until(() -> NewsCache.getInstance().getNewsContent("n102") != null
                    && NewsCache.getInstance().getNewsContent("a302") != null);
        }
    }

    /** The page opened with the arguments, once it shows the text. */
    static List<String> open(Activity from, int page, Bundle args, final String text) throws Exception {
        // fragment_type selects the page SubActivity shows, and fragment_args become that page's
        // arguments.
        Intent intent = new Intent(from, SubActivity.class).putExtra("fragment_type", page).putExtra("fragment_args", args);
        final Activity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        SystemRun.until(() -> AppRun.visibleTexts(sub).contains(text));
        return AppRun.visibleTexts(sub);
    }

    @Test
    public void categoryBarAndLanguagesServeTheCacheAndRefreshAfterADay() throws Exception {
        Activity activity = activity();
        final String language = LanguageManager.getInstance().getSelectLanguage();
        // Load 1 starts with an empty cache. Load 2 is served by the cache alone. Load 3 follows
        // backdating the last fetches.
        for (int load = 1; load <= 3; load++) {
            if (load == 3) {
                // 25 × 3600 × 1000 = 90,000,000 ms ago, an hour past a day. The category time is
                // kept per language, the language time once.
                long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
                PrefsManager.getInstance().putLong("classfy_get_time" + language, dayAgo);
                PrefsManager.getInstance().putLong("language_get_time", dayAgo);
            }
            final Bar bar = new Bar(activity);
            activity.setContentView(bar);
            bar.onStart(null);
            final Languages languages = new Languages(activity);
            languages.onStart(null);
            // The bar always answers from the cache first, with null when the cache is empty, then
            // from the server on loads 1 and 3. On load 1 the languages answer only from the
            // server, once.
            final int barAnswers = load == 2 ? 1 : 2;
            final int languageAnswers = load == 1 ? 1 : load == 2 ? 1 : 2;
            SystemRun.until(() -> bar.answers.size() >= barAnswers && languages.answers.size() >= languageAnswers);
            AppRun.settle(500);

            // the second load is served from the cache alone, the third is a day later
            assertEquals(load == 3 ? 2 : 1, server.requests("/News/cateList").size());
            assertEquals(load == 3 ? 2 : 1, server.requests("/News/languages").size());
            Object[] cachedBar = bar.answers.get(0);
            assertTrue((Boolean) cachedBar[1]);
            if (load == 1) {
                // An empty category cache still answers, with null data.
                assertNull(cachedBar[0]);
                assertFalse((Boolean) bar.answers.get(1)[1]);
                assertEquals(1, languages.answers.size());
                assertFalse((Boolean) languages.answers.get(0)[1]);
            } else {
                assertEquals(4, ((NewsCategory) cachedBar[0]).items.size());
                Channel cached = (Channel) languages.answers.get(0)[0];
                assertTrue((Boolean) languages.answers.get(0)[1]);
                assertEquals(2, cached.items.size());
                // the cached list names the default language by its code, as the server's answer does
                assertEquals("en_in", cached.title);
            }
            // The test waits for the cache contents so the next load finds them.
            SystemRun.until(() -> NewsCache.getInstance().getClassfiesByLanguage(language).size() == 4
                    && NewsCache.getInstance().getLanguages().size() == 2);
        }
    }

    @Test
    public void lockScreenNewsIsCachedThenShownFromTheCacheAtTheNextStart() throws Exception {
        Activity activity = activity();
        // A last fetch time of 0 makes the lock news due for fetching.
        PrefsManager.getInstance().putLong("pref_key_locker_get_time", 0L);
        int before = server.requests("/News/rList").size();
        final NewLockerPushNewsView first = new NewLockerPushNewsView(activity);
        activity.setContentView(first);
        first.onStart(null);
        first.onResume();
        // The view is shown and all five items are cached.
        SystemRun.until(() -> first.getVisibility() == View.VISIBLE && CacheManager.loadHomeNews() != null
                && CacheManager.loadHomeNews().list.size() == 5);
        assertEquals(before + 1, server.requests("/News/rList").size());
        NewsResult cached = CacheManager.loadHomeNews();
        assertEquals(5, cached.list.size());

        NewLockerPushNewsView next = new NewLockerPushNewsView(activity);
        activity.setContentView(next);
        // onStart alone shows the cached titles, before any resume.
        next.onStart(null);
        assertEquals(View.VISIBLE, next.getVisibility());
        List<String> texts = AppRun.visibleTexts(activity);
        boolean shown = false;
        for (NewsItem2 item : (List<NewsItem2>) cached.list) {
            shown |= texts.contains(item.title);
        }
        assertTrue(texts.toString(), shown);
        // Resuming with fresh cached news sends no request. The settle gives a late one time to
        // arrive.
        next.onResume();
        AppRun.settle(1000);
        assertEquals(before + 1, server.requests("/News/rList").size());
    }

    @Test
    public void forcedLoadServesTheCacheFirstThenRefreshes() throws Exception {
        Activity activity = activity();
        show(activity, "en_sports", 1, false);
        SystemRun.until(() -> cached("en_sports", 1).size() > 0);
        int before = requests("/News/categoryNews", "en_sports");
        ListView forced = show(activity, "en_sports", 1, true);
        assertEquals(before + 1, requests("/News/categoryNews", "en_sports"));
        assertEquals(2, forced.answers.size());
        assertTrue((Boolean) forced.answers.get(0)[1]);
        assertFalse((Boolean) forced.answers.get(1)[1]);
    }

    @Test
    public void aViewMovedToAnotherCategoryGetsNothingOfTheOldOne() throws Exception {
        Activity activity = activity();
        show(activity, "en_sports", 1, false);
        SystemRun.until(() -> cached("en_sports", 1).size() > 0);
        int cachedBefore = requests("/News/categoryNews", "en_sports");
        int uncachedBefore = requests("/News/categoryNews", "id_olahraga");
        final ListView cachedMoved = new ListView(activity);
        final ListView uncachedMoved = new ListView(activity);
        // The loads wait for the cache until both views have moved on.
        synchronized (NewsCache.class) {
            cachedMoved.setData(category("en_sports", 1), null, false);
            uncachedMoved.setData(category("id_olahraga", 1), null, false);
            cachedMoved.setData(category("id_utama", 1), null, false);
            uncachedMoved.setData(category("id_utama", 1), null, false);
        }
        SystemRun.until(() -> cachedMoved.answers.size() > 0 && uncachedMoved.answers.size() > 0);
        AppRun.settle(1000);
        for (ListView view : new ListView[] {cachedMoved, uncachedMoved}) {
            // Each view gets a single answer, the empty one for id_utama, and nothing from the
            // category it left.
            assertEquals(1, view.answers.size());
            assertEquals(0, size(view.answers.get(0)));
        }
        // Neither old category caused a request.
        assertEquals(cachedBefore, requests("/News/categoryNews", "en_sports"));
        assertEquals(uncachedBefore, requests("/News/categoryNews", "id_olahraga"));
    }
}
