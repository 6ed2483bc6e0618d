package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.ui.activity.SubActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ClassfyManagerTest {

    static ReplacementServer server;
    /**
     * Static, so only the first method to call firstRun goes through the welcome screen. The other
     * relies on the static state that run left behind.
     */
    static boolean seeded;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * The first run, with the server unreachable for languages and categories: the welcome screen,
     * left once it shows the categories.
     */
    static void firstRun() throws Exception {
        if (!seeded) {
            seeded = true;
            // With both refused, languages and categories can come only from the assets.
            server.refuse("/News/languages", 500);
            server.refuse("/News/cateList", 500);
            final ActivityController<Activity> welcome = AppRun.start(AppRun.launcherIntent());
            // The assets give two languages and four categories for "id".
            SystemRun.until(() -> NewsCache.getInstance().getLanguages().size() == 2
                    && NewsCache.getInstance().getClassfiesByLanguage("id").size() == 4
                    && AppRun.visibleTexts(welcome.get()).contains("For You"));
            // Leaving the welcome screen sends the en_in choice to the server. The refusals last
            // until it has arrived.
            welcome.pause();
            SystemRun.until(() -> server.categoryChoice("en_in") != null && ClassfyManager.getInstance().isLoaded());
            // Accepted again so later requests in the class reach the server.
            server.accept("/News/languages");
            server.accept("/News/cateList");
        }
    }

    static List<String> keys(List items) {
        List<String> keys = new ArrayList<String>();
        for (ConfigItem item : (List<ConfigItem>) items) {
            keys.add(item.key);
        }
        return keys;
    }

    @Test
    public void firstRunSeedsLanguagesCategoriesAndIconsFromTheAssets() throws Exception {
        firstRun();
        List<String> languages = new ArrayList<String>();
        for (UpdateInfo language : (List<UpdateInfo>) NewsCache.getInstance().getLanguages()) {
            languages.add(language.name + ":" + language.version);
        }
        // The seeded entries carry the code in name and the shown name in version.
        assertEquals(Arrays.asList("en_in:English", "id:Bahasa Indonesia"), languages);
        assertEquals("en_in", LanguageManager.getInstance().getSelectLanguage());
        // (in the order of the user's choice, which the other test changes)
        assertEquals(new HashSet<String>(Arrays.asList("en_top", "en_sports", "en_photos", "en_foryou")),
                new HashSet<String>(keys(NewsCache.getInstance().getClassfiesByLanguage("en_in"))));
        // Unlike en_in, nothing edits this list, so its order is fixed.
        assertEquals(Arrays.asList("id_utama", "id_olahraga", "id_foto", "id_pilihan"),
                keys(NewsCache.getInstance().getClassfiesByLanguage("id")));
        List<ConfigItem> chosen = new ArrayList<ConfigItem>(ClassfyManager.getInstance().getSelectedClassfies());
        // Null when every category is chosen.
        if (ClassfyManager.getInstance().getUnselectedClassfies() != null) {
            chosen.addAll(ClassfyManager.getInstance().getUnselectedClassfies());
        }
        assertEquals(4, chosen.size());
        for (ConfigItem item : chosen) {
            // The first three characters of the key are dropped. Example: "en_sports" gives
            // classfy_icon_sports, whose drawable id must equal flag.
            String icon = "classfy_icon_" + item.key.substring(3);
            assertEquals(item.key, R.drawable.class.getField(icon).getInt(null), item.flag);
        }
    }

    @Test
    public void editedChoiceIsStoredAnnouncedAndSentToTheServer() throws Exception {
        firstRun();
        final List<Object> announced = new ArrayList<Object>();
        MessageListener listener = new MessageListener() {
            public void onReceiveMessage(Message2 message) {
                announced.add(message.payload);
            }
        };
        MessageBus.getInstance().subscribe(MessageType.CLASSFY_LIST_CHANGE, listener);
        final List<String> before = keys(ClassfyManager.getInstance().getSelectedClassfies());
        // The second chosen category, at grid child 1.
        String removed = before.get(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("fragment_type", 49).putExtra("fragment_args", new Bundle());
        ActivityController<SubActivity> edit = Robolectric.buildActivity(SubActivity.class, intent).setup();
        final GridView grid = (GridView) edit.get().findViewById(R.id.classfy_selected_grid);
        // The grid must hold one child per chosen category before it is tapped.
        SystemRun.until(() -> grid.getChildCount() == before.size());
        // Edit mode has to be on before a delete icon is tapped.
        edit.get().findViewById(R.id.classfy_edit_btn).performClick();
        AppRun.settle(300);
        grid.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        AppRun.settle(300);
        // The choice is stored and sent on leaving the page. The wait below covers the
        // asynchronous send.
        edit.pause().stop().destroy();

        final List<String> after = new ArrayList<String>(before);
        after.remove(removed);
        SystemRun.until(() -> after.equals(server.categoryChoice("en_in")) && announced.size() > 0
                && ClassfyManager.getInstance().getUnselectedClassfies() != null
                && ClassfyManager.getInstance().getUnselectedClassfies().size() == 1);
        // Exactly one change message.
        assertEquals(Arrays.asList((Object) 0), announced);
        assertEquals(after, keys(NewsCache.getInstance().getSelectedClassfies("en_in")));
        assertEquals(after, server.categoryChoice("en_in"));
        assertEquals(Arrays.asList(removed), keys(ClassfyManager.getInstance().getUnselectedClassfies()));
        // The bus outlives the method, so the listener is removed before it collects later
        // messages.
        MessageBus.getInstance().unsubscribe(MessageType.CLASSFY_LIST_CHANGE, listener);
    }
}
