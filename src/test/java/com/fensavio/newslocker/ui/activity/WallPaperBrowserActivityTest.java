package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.keyguard.LockRun;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.view.locker.RootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallPaperBrowserActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /**
     * From the wallpaper page: a built-in wallpaper shows at once, without a download, and "Use" selects it;
     * a recommended one downloads with progress and is saved, "Use" selects it, the page turns to the mine
     * tab, and the lock screen, which has shown before in this process, shows it.
     */
    @Test
    public void wallpapersShowAndAreUsedAndTheLockScreenShowsTheChosenOne() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        // Shows the lock once first, so the last check covers a lock screen already shown in this
        // process.
        lockScreenWallpaper();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity page = Screen.next(SubActivity.class, 2000);
        Screen.text(page.getWindow().getDecorView(), "Mine").performClick();
        AppRun.settle(500);
        GridView mine = Screen.wallpaperGrid(page, 2);
        // Cell 1 of the mine grid is the built-in wallpaper_02, as the assertions below show.
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        WallPaperBrowserActivity browser = Screen.next(WallPaperBrowserActivity.class, 1000);
        // A built-in wallpaper needs no download, so the loading view does not show.
        assertFalse(browser.findViewById(R.id.loadingView).isShown());
        // The bitmap is read in the background.
        ImageView image = (ImageView) browser.findViewById(R.id.ivImage);
        assertTrue(Screens.until(browser, 10000, () -> image.getDrawable() != null));
        // Pixels are compared because the shown bitmap and this one are decoded separately.
        assertEquals(BitmapFactory.decodeResource(browser.getResources(), R.drawable.wallpaper_02).getPixel(5, 5),
                shown(image).getPixel(5, 5));
        browser.findViewById(R.id.btnUse).performClick();
        AppRun.settle(1000);
        assertTrue(browser.isFinishing());
        assertEquals("wallpaper_02", WallpaperManager.getInstance().getSelected());
        // The finished browser is destroyed and the wallpaper page brought back before the page is
        // used again.
        Screen.destroyFinished(browser);
        Screen.returnTo(page);

        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(0);
        AppRun.settle(500);
        GridView recommended = Screen.wallpaperGrid(page, 1);
        // Cell 2 of the recommended grid is the wallpaper with id w3.
        recommended.performItemClick(recommended.getChildAt(2), 2, 2);
        browser = Screen.next(WallPaperBrowserActivity.class, 3000);
        // The download, its saving and the reading of the full bitmap run in the background; "Use" is
        // enabled when the bitmap has arrived.
        View use = browser.findViewById(R.id.btnUse);
        assertTrue(Screens.until(browser, 10000, use::isEnabled));
        // The loading text is left at a percentage, which shows progress was reported during the
        // download.
        assertTrue(((TextView) browser.findViewById(R.id.news_loading_text)).getText().toString().endsWith("%"));
        assertFalse(browser.findViewById(R.id.loadingView).isShown());
        assertTrue(WallpaperManager.getInstance().isDownloaded("w3"));
        // Reading the saved file back checks the download was written to disk, not only held in
        // memory.
        Bitmap saved = BitmapFactory.decodeFile(CacheManager.getWallpaperFile(browser, "w3").getPath());
        assertEquals(360, saved.getWidth());
        assertEquals(saved.getPixel(5, 5), shown((ImageView) browser.findViewById(R.id.ivImage)).getPixel(5, 5));
        use.performClick();
        AppRun.settle(1000);
        assertTrue(browser.isFinishing());
        assertEquals("w3", WallpaperManager.getInstance().getSelected());
        // Page 1 is the mine tab; using a recommended wallpaper turns the page to it.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());

        assertEquals(saved.getPixel(5, 5), lockScreenWallpaper().getPixel(5, 5));
    }

    /** The screen goes off and on with the app's lock on; returns the wallpaper the lock shows, then unlocks. */
    private static Bitmap lockScreenWallpaper() {
        LockRun.screenOffAndOn();
        View lock = LockRun.lockWindow();
        // The lock's wallpaper is the ImageView inside its RootView.
        Bitmap wallpaper = shown(Screen.find(Screen.find(lock, RootView.class), ImageView.class));
        LockRun.swipeUp(lock);
        AppRun.settle(300);
        return wallpaper;
    }

    private static Bitmap shown(ImageView image) {
        assertNotNull(image.getDrawable());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
