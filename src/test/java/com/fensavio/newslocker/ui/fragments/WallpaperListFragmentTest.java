package com.fensavio.newslocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.activity.WallPaperBrowserActivity;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListFragmentTest {

    static ReplacementServer server;

    /** The server's data with ten more shared wallpapers: 17 for the app, a page of 12 and a last one of 5. */
    @BeforeClass
    public static void servers() throws Exception {
        StringBuilder more = new StringBuilder();
        for (int i = 11; i <= 20; i++) {
            more.append(", {\"wallpaper_id\": \"w").append(i).append("\", \"lang\": \"\"}");
        }
        server = Screen.serverWith("{\"wallpaper_id\": \"w10\", \"lang\": \"\"}", "{\"wallpaper_id\": \"w10\", \"lang\": \"\"}" + more);
    }

    /**
     * The wallpaper page of the lock settings has two tabs; the recommended one pages /Setting/wallpaper 12 at
     * a time, stops after the last (short) page, and shows the kept first page when the server fails.
     */
    @Test
    public void recommendedTabPagesTwelveAtATimeAndKeepsTheFirstPage() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        int sent = server.requests("/Setting/wallpaper").size();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        assertTrue(AppRun.visibleTexts(sub).containsAll(java.util.Arrays.asList("Recommended", "Mine")));
        GridView recommended = grid(sub, 1);
        assertEquals(12 + 1, recommended.getCount());
        assertEquals("12", server.requests("/Setting/wallpaper").get(sent).params.get("count"));

        scrollToTheEnd(sub, recommended);
        assertEquals("2", server.requests("/Setting/wallpaper").get(sent + 1).params.get("page"));
        assertEquals(17 + 1 + 1, recommended.getCount());
        scrollToTheEnd(sub, recommended);
        assertEquals(sent + 2, server.requests("/Setting/wallpaper").size());
        sub.onBackPressed();
        AppRun.settle(1000);
        Screen.destroyFinished(sub);

        server.refuse("/Setting/wallpaper", 500);
        main.findViewById(R.id.wallpaper_item).performClick();
        sub = Screen.next(SubActivity.class, 2000);
        assertEquals(sent + 3, server.requests("/Setting/wallpaper").size());
        assertEquals(12 + 1, grid(sub, 1).getCount());
        assertFalse(sub.findViewById(R.id.reload_btn).isShown());
        server.accept("/Setting/wallpaper");
    }

    /**
     * The mine tab lists the built-in wallpapers and the saved ones; its menu icon toggles a delete mode in
     * which taps open nothing and only a saved, unselected wallpaper can be deleted, file and entry.
     */
    @Test
    public void mineTabListsBuiltInAndSavedWallpapersAndDeletesInDeleteMode() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        View menu = sub.findViewById(R.id.menu_icon);
        assertFalse(menu.isShown());
        GridView recommended = grid(sub, 1);
        recommended.performItemClick(recommended.getChildAt(1), 1, 1);
        WallPaperBrowserActivity browser = Screen.next(WallPaperBrowserActivity.class, 3000);
        browser.findViewById(R.id.ivBack).performClick();
        AppRun.settle(500);
        Screen.destroyFinished(browser);
        Screen.returnTo(sub);
        assertTrue(WallpaperManager.getInstance().isDownloaded("w2"));

        // the saved wallpaper took the page to the mine tab
        assertEquals(1, ((ViewPager) sub.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(menu.isShown());
        GridView mine = grid(sub, 2);
        assertEquals(3 + 1 + 2 + 1, mine.getCount());
        assertEquals("w2", ((com.fensavio.newslocker.bean.ShareInfo) WallpaperManager.getInstance().getAll().get(3)).title);

        // Delete mode swings the tiles without end: frames must wait for the clock, or the main looper
        // never runs dry.
        ShadowChoreographer.setPaused(true);
        menu.performClick();
        AppRun.settle(500);
        for (int i = 0; i < 3; i++) {
            assertFalse(mine.getChildAt(i).findViewById(R.id.ivDelete).isShown());
        }
        View delete = mine.getChildAt(3).findViewById(R.id.ivDelete);
        assertTrue(delete.isShown());
        mine.performItemClick(mine.getChildAt(3), 3, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        delete.performClick();
        AppRun.settle(500);
        assertFalse(WallpaperManager.getInstance().isDownloaded("w2"));
        assertFalse(CacheManager.getWallpaperFile(sub, "w2").exists());
        assertEquals("", PrefsManager.getInstance().getString("WALLPAPER_DOWNLOAD_NAME", ""));
        assertEquals(3 + 1, mine.getCount());

        menu.performClick();
        AppRun.settle(500);
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        Screen.next(WallPaperBrowserActivity.class, 500);
    }

    private static void scrollToTheEnd(SubActivity sub, GridView grid) {
        grid.setSelection(grid.getCount() - 1);
        AppRun.settle(300);
        Screen.drag(sub, 160, 400, 160, 300, 1000);
        AppRun.settle(2000);
    }

    /** The grid of the wallpaper tab of a type: 1 recommended, 2 mine. */
    static GridView grid(SubActivity sub, int type) {
        for (Fragment f : sub.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperListFragment && f.getArguments().getInt("type") == type) {
                return (GridView) f.getView().findViewById(R.id.wallpaper_grid_view);
            }
        }
        throw new AssertionError("no wallpaper tab of type " + type);
    }
}
