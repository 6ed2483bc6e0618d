package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.activity.WallPaperBrowserActivity;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** A wallpaper whose id is part of a saved one's ("w1" after "w10") is saved as well. */
    @Test
    public void anIdThatIsPartOfASavedOneIsSavedToo() throws Exception {
        Screen.main().findViewById(R.id.wallpaper_item).performClick();
        SubActivity page = Screen.next(SubActivity.class, 2000);
        // Opened in this order so "w10" is saved before "w1", giving the stored list "w10,w1".
        for (int position : new int[] {6, 0}) {
            // Looked up again each round, since the page is left and returned to in between.
            GridView recommended = Screen.wallpaperGrid(page, 1);
            recommended.performItemClick(recommended.getChildAt(position), position, position);
            WallPaperBrowserActivity browser = Screen.next(WallPaperBrowserActivity.class, 3000);
            browser.findViewById(R.id.ivBack).performClick();
            AppRun.settle(500);
            Screen.destroyFinished(browser);
            Screen.returnTo(page);
            ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(0);
            AppRun.settle(500);
        }
        assertTrue(WallpaperManager.getInstance().isDownloaded("w10"));
        assertTrue(WallpaperManager.getInstance().isDownloaded("w1"));
        // The file for "w1" must exist, not only the flag.
        assertTrue(CacheManager.getWallpaperFile(page, "w1").isFile());
        // Saved ids are kept as one comma-joined string, in save order.
        assertEquals("w10,w1", PrefsManager.getInstance().getString("WALLPAPER_DOWNLOAD_NAME", ""));
    }
}
