package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.view.newslist.NewsItemListView;
import com.fensavio.newslocker.ui.view.setting.LeftClientSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** A news list, which listens to the theme and the text size from its creation until its onDestroy. */
    static class ListView extends NewsItemListView {
        final List<Integer> heard = new ArrayList<Integer>();

        ListView(Context context) {
            super(context);
        }

        /**
         * Records the code, then passes it on, so the view's own handling still runs.
         */
        @Override
        public void notifyListener(int what) {
            heard.add(what);
            super.notifyListener(what);
        }
    }

    /**
     * The view's onResume is called directly; nothing else calls it here.
     */
    static LeftClientSetting settings(Activity activity) {
        LeftClientSetting settings = new LeftClientSetting(activity);
        activity.setContentView(settings);
        settings.onResume();
        return settings;
    }

    @Test
    public void settingsTellEveryListeningViewOfThemeAndTextSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView one = new ListView(activity);
        ListView two = new ListView(activity);
        LeftClientSetting settings = settings(activity);
        // Read first, since the tap toggles the theme, whatever it started as.
        boolean black = ThemeManager.getInstance().isBlackTheme();
        settings.findViewById(R.id.small_font_view).performClick();
        settings.findViewById(R.id.scan_mode).performClick();
        // The small font is index 1.
        assertEquals(1, TextSizeManager.getInstance().getTextTypeIndex());
        assertEquals(!black, ThemeManager.getInstance().isBlackTheme());
        for (ListView view : new ListView[] {one, two}) {
            // Both views hear both changes, in click order: 1002 after the font tap, 1001 after
            // the theme tap.
            assertEquals(Arrays.asList(1002, 1001), view.heard);
        }
    }

    @Test
    public void aViewDestroyedIsNotToldAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView kept = new ListView(activity);
        ListView destroyed = new ListView(activity);
        // Destroyed before any setting changes, so it must hear nothing at all.
        destroyed.onDestroy();
        LeftClientSetting settings = settings(activity);
        // The large font also sends 1002.
        settings.findViewById(R.id.large_font_view).performClick();
        settings.findViewById(R.id.scan_mode).performClick();
        assertEquals(Arrays.asList(1002, 1001), kept.heard);
        assertEquals(0, destroyed.heard.size());
    }
}
