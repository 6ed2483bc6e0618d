package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.ui.view.setting.NewsLanguageView;
import com.fensavio.newslocker.util.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void tappingALanguageSelectsItAndTellsTheLanguageListeners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> heard = new ArrayList<Integer>();
        Listener listener = new Listener() {
            public void notifyListener(int what) {
                heard.add(what);
            }
        };
        // Added before the view starts loading. The single 1003 expected at the end therefore also
        // shows that loading the list notifies no one.
        LanguageManager.getInstance().addListener(listener);
        final NewsLanguageView languages = new NewsLanguageView(activity);
        activity.setContentView(languages);
        languages.onStart(null);
        // The two languages arrive from the server; the list is read and tapped only once both
        // rows are there.
        SystemRun.until(() -> languages.getAdapter().getCount() == 2);
        // Before any tap the selection is en_in.
        assertEquals("en_in", LanguageManager.getInstance().getSelectLanguage());

        ListAdapter rows = languages.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("id".equals(((UpdateInfo) rows.getItem(i)).name)) {
                // The position is passed as both position and id.
                languages.performItemClick(rows.getView(i, null, languages), i, i);
            }
        }
        assertEquals("id", LanguageManager.getInstance().getSelectLanguage());
        assertEquals("id", NewsCache.getInstance().getSelectedLanguage().name);
        // One tap gives exactly one notification, code 1003.
        assertEquals(Arrays.asList(1003), heard);
    }
}
