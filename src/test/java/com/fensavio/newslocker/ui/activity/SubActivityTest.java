package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.fragments.AlbumDetailFragment;
import com.fensavio.newslocker.ui.fragments.ClassfyEditFragment;
import com.fensavio.newslocker.ui.fragments.NewsDetailFragment;
import com.fensavio.newslocker.ui.fragments.NewsTopicFragment;
import com.fensavio.newslocker.ui.fragments.WallpaperMainFragment;
import com.fensavio.newslocker.ui.fragments.WebViewFragment;
import com.fensavio.newslocker.ui.view.component.AblumItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** Each page type opens from where the app opens it, and Back closes it. */
    @Test
    public void eachPageTypeOpensFromTheAppAndBackClosesIt() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        View root = main.getWindow().getDecorView();
        Screen.tapRow(root, "City opens its first");
        closesWithBack(NewsDetailFragment.class);
        Screen.tapRow(root, "Getting around the city");
        closesWithBack(NewsTopicFragment.class);
        main.findViewById(R.id.detail_news_menu_view).performClick();
        closesWithBack(ClassfyEditFragment.class);
        main.findViewById(R.id.wallpaper_item).performClick();
        closesWithBack(WallpaperMainFragment.class);
        main.findViewById(R.id.facebook_item).performClick();
        closesWithBack(WebViewFragment.class);
        Screen.text(root, "Photos").performClick();
        // The Photos list loads after the tab tap, so it must settle before an album row can be
        // found.
        AppRun.settle(2000);
        Screen.tapRow(root, AblumItem.class);
        closesWithBack(AlbumDetailFragment.class);
    }

    /** A drag from the left edge past a third of the width slides the page off and closes it; a short one does not. */
    @Test
    public void leftEdgeSwipeClosesThePage() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        Screen.tapRow(main.getWindow().getDecorView(), "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        // The 50-pixel drag (10 to 60) is meant to stay short of a third of the width; the
        // 240-pixel one (10 to 250) below goes past it.
        Screen.drag(sub, 10, 300, 60, 300, 2000);
        AppRun.settle(1000);
        assertFalse(sub.isFinishing());
        Screen.drag(sub, 10, 300, 250, 300, 2000);
        AppRun.settle(1000);
        assertTrue(sub.isFinishing());
    }

    /** Opens the page the app asked for and presses Back at most twice (the article's first-visit guide takes one). */
    private static void closesWithBack(Class<?> page) throws Exception {
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        // Every page type is hosted by SubActivity, so the fragment class tells which page opened.
        assertEquals(page, sub.getCurrentFragment().getClass());
        // At most two presses, since one may only dismiss the first-visit guide; the loop stops
        // once the page finishes.
        for (int i = 0; i < 2 && !sub.isFinishing(); i++) {
            sub.onBackPressed();
            AppRun.settle(1000);
        }
        assertTrue(page.getSimpleName(), sub.isFinishing());
    }
}
