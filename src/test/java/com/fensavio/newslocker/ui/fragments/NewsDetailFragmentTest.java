package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailFragmentTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** The article shows title, source, text and pictures from /News/detail, the second time from the cache; the menu sets text size and theme. */
    @Test
    public void articleComesFromTheServerThenFromTheCacheAndFollowsTheMenu() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        assertShowsTheDepotStory(sub);
        // Counted after the first open, so the second open must add no request.
        int requests = server.requests("/News/detail").size();
        closeWithBack(sub);

        Screen.tapRow(main, "City opens its first");
        sub = Screen.next(SubActivity.class, 3000);
        assertShowsTheDepotStory(sub);
        // An unchanged count means the second open read the article from the cache.
        assertEquals(requests, server.requests("/News/detail").size());

        sub.findViewById(R.id.news_menu_view).performClick();
        ViewGroup menu = (ViewGroup) sub.findViewById(R.id.setting_menu_list);
        assertEquals(View.VISIBLE, menu.getVisibility());
        TextView title = (TextView) sub.findViewById(R.id.news_detail_title);
        float size = title.getTextSize();
        ViewGroup sizes = (ViewGroup) menu.getChildAt(0).findViewById(R.id.second_item_layout);
        // The last choice in the size row must make the title larger than before.
        sizes.getChildAt(sizes.getChildCount() - 1).performClick();
        AppRun.settle(500);
        assertTrue(title.getTextSize() > size);

        // The theme starts light; the second menu row switches it to black and closes the menu.
        assertFalse(ThemeManager.getInstance().isBlackTheme());
        menu.getChildAt(1).performClick();
        AppRun.settle(500);
        assertTrue(ThemeManager.getInstance().isBlackTheme());
        // The detail background must take the black theme's _detail_bg_color.
        assertEquals(ThemeManager.getInstance().getThemeColor("_detail_bg_color"),
                ((ColorDrawable) sub.findViewById(R.id.main_detail_view).getBackground()).getColor());
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** The first-visit guide goes away on a tap and, on another first visit, on Back (which then does not close the page). */
    @Test
    public void firstVisitGuideGoesAwayOnTapAndOnBack() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        // Setting the flag makes this visit count as a first one, so the guide shows.
        PrefsManager.getInstance().putBoolean("is_first_enter_detail", true);
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        TextView guide = Screen.text(sub.getWindow().getDecorView(), "Swipe right");
        assertNotNull(guide);
        Screen.tap(sub.findViewById(R.id.news_detail_title));
        assertNull(Screen.text(sub.getWindow().getDecorView(), "Swipe right"));
        closeWithBack(sub);

        // Set again so this visit also shows the guide.
        PrefsManager.getInstance().putBoolean("is_first_enter_detail", true);
        Screen.tapRow(main, "City opens its first");
        sub = Screen.next(SubActivity.class, 2000);
        assertNotNull(Screen.text(sub.getWindow().getDecorView(), "Swipe right"));
        // Here Back only removes the guide, so the page stays open.
        sub.onBackPressed();
        AppRun.settle(1000);
        assertNull(Screen.text(sub.getWindow().getDecorView(), "Swipe right"));
        assertFalse(sub.isFinishing());
        closeWithBack(sub);
    }

    /** A failed /News/detail shows the reload view; Reload loads the article. */
    @Test
    public void failedLoadShowsReloadWhichLoadsTheArticle() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        // Every /News/detail answer is a 500 until accept() below.
        server.refuse("/News/detail", 500);
        Screen.tapRow(main, "Young sprinter");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        View reload = sub.findViewById(R.id.reload_btn);
        assertTrue(reload.isShown());
        // The article text must be absent while the reload view shows.
        assertNull(Screen.text(sub.getWindow().getDecorView(), "A seventeen-year-old sprinter"));

        server.accept("/News/detail");
        Screen.tap(reload);
        AppRun.settle(3000);
        assertFalse(reload.isShown());
        assertNotNull(Screen.text(sub.getWindow().getDecorView(), "A seventeen-year-old sprinter"));
    }

    private static void assertShowsTheDepotStory(SubActivity sub) {
        // Only texts on screen count, so text loaded but hidden fails the check.
        List<String> texts = AppRun.visibleTexts(sub);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("City opens its first solar-powered bus depot",
                "Metro Daily", "The city transport board opened a depot on Monday whose roof carries enough solar panels to charge forty electric buses.")));
        RecyclingImageView picture = Screen.find(sub.findViewById(R.id.news_detail_content), RecyclingImageView.class);
        assertEquals(240, picture.getDrawable().getIntrinsicWidth());
    }

    /**
     * With no guide showing, one Back must finish the page.
     */
    private static void closeWithBack(SubActivity sub) {
        sub.onBackPressed();
        AppRun.settle(1000);
        assertTrue(sub.isFinishing());
    }
}
