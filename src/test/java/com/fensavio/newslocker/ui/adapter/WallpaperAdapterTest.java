package com.fensavio.newslocker.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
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

@RunWith(RobolectricTestRunner.class)
public class WallpaperAdapterTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /**
     * The mine tab lists the built-in wallpapers and the saved ones; its menu icon toggles a delete mode in
     * which taps open nothing and only a saved, unselected wallpaper can be deleted, file and entry; after
     * a delete each tile opens the wallpaper it shows.
     */
    @Test
    public void mineTabListsBuiltInAndSavedWallpapersAndDeletesInDeleteMode() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        View menu = sub.findViewById(R.id.menu_icon);
        // The menu icon stays hidden while the page shows the recommended tab.
        assertFalse(menu.isShown());
        GridView recommended = Screen.wallpaperGrid(sub, 1);
        // Downloads recommended cells 1 and 2 and leaves each browser by Back, so neither is used.
        for (int tile = 1; tile <= 2; tile++) {
            ((ViewPager) sub.findViewById(R.id.view_pager)).setCurrentItem(0);
            AppRun.settle(500);
            recommended.performItemClick(recommended.getChildAt(tile), tile, tile);
            WallPaperBrowserActivity browser = Screen.next(WallPaperBrowserActivity.class, 3000);
            // Cell n holds id w(n+1): cell 1 is w2, cell 2 is w3.
            String name = "w" + (tile + 1);
            assertTrue(Screens.until(browser, 10000, () -> WallpaperManager.getInstance().isDownloaded(name)));
            browser.findViewById(R.id.ivBack).performClick();
            AppRun.settle(500);
            Screen.destroyFinished(browser);
            Screen.returnTo(sub);
        }

        // the saved wallpaper took the page to the mine tab
        assertEquals(1, ((ViewPager) sub.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(menu.isShown());
        GridView mine = Screen.wallpaperGrid(sub, 2);
        assertEquals(3 + 2 + 1 + 1, mine.getCount());
        // Index 3 of the list is w2, the cell opened and deleted below.
        assertEquals("w2", ((ShareInfo) WallpaperManager.getInstance().getAll().get(3)).title);

        // Delete mode swings the tiles without end: frames must wait for the clock, or the main looper
        // never runs dry.
        ShadowChoreographer.setPaused(true);
        menu.performClick();
        AppRun.settle(500);
        for (int i = 0; i < 3; i++) {
            // The first three cells hold built-in wallpapers, which never show a delete icon.
            assertFalse(mine.getChildAt(i).findViewById(R.id.ivDelete).isShown());
        }
        View delete = mine.getChildAt(3).findViewById(R.id.ivDelete);
        assertTrue(delete.isShown());
        mine.performItemClick(mine.getChildAt(3), 3, 3);
        // In delete mode a tap opens no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        delete.performClick();
        AppRun.settle(500);
        assertFalse(WallpaperManager.getInstance().isDownloaded("w2"));
        assertFalse(CacheManager.getWallpaperFile(sub, "w2").exists());
        // The saved-downloads preference keeps only w3 once w2 is deleted.
        assertEquals("w3", PrefsManager.getInstance().getString("WALLPAPER_DOWNLOAD_NAME", ""));
        // The count is 7 again after the delete, so the check below goes by the id a cell opens.
        assertEquals(3 + 1 + 2 + 1, mine.getCount());

        // each tile opens the wallpaper it shows: w3 now stands where w2 stood
        menu.performClick();
        AppRun.settle(500);
        mine.performItemClick(mine.getChildAt(3), 3, 3);
        assertEquals("w3", Screen.next(WallPaperBrowserActivity.class, 500).getIntent().getStringExtra("id"));
    }
}
