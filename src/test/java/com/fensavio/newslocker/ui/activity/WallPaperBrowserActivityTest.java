package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.service.NewsKeyguardService;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.fragments.WallpaperListFragment;
import com.fensavio.newslocker.ui.view.locker.RootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WallPaperBrowserActivityTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void explore() throws Exception {
        FlyNewsMainActivity main = Screen.main();
        main.findViewById(R.id.wallpaper_item).performClick();
        SubActivity sub = Screen.next(SubActivity.class, 2000);
        GridView recommended = grid(sub, 1);
        recommended.performItemClick(recommended.getChildAt(2), 2, 2);
        WallPaperBrowserActivity browser = Screen.next(WallPaperBrowserActivity.class, 3000);
        System.out.println("DBG " + AppRun.visibleTexts(browser) + " " + WallpaperManager.getInstance().isDownloaded("w3") + " file " + CacheManager.getWallpaperFile(browser, "w3").length());
        ImageView image = (ImageView) browser.findViewById(R.id.ivImage);
        System.out.println("DBG img " + image.getDrawable() + " " + image.getDrawable().getIntrinsicWidth());
        browser.findViewById(R.id.btnUse).performClick();
        AppRun.settle(1000);
        System.out.println("DBG sel " + WallpaperManager.getInstance().getSelected() + " fin " + browser.isFinishing() + " tab " + ((android.support.v4.view.ViewPager) sub.findViewById(R.id.view_pager)).getCurrentItem());

        System.out.println("DBG locker " + com.fensavio.newslocker.util.PrefsManager.getInstance().getBoolean("isUseLocker"));
        main.findViewById(R.id.locker_switch_item).performClick();
        AppRun.settle(500);
        System.out.println("DBG locker " + com.fensavio.newslocker.util.PrefsManager.getInstance().getBoolean("isUseLocker"));
        if (!com.fensavio.newslocker.util.PrefsManager.getInstance().getBoolean("isUseLocker")) { main.findViewById(R.id.locker_switch_item).performClick(); AppRun.settle(500); }
        Intent s1;
        while ((s1 = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { System.out.println("DBG started " + s1 + " " + s1.getExtras()); }
        Robolectric.buildService(NewsKeyguardService.class, new Intent(RuntimeEnvironment.getApplication(), NewsKeyguardService.class)).create().startCommand(0, 1);
        System.out.println("DBG receivers " + shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(2000);
        for (View v : ((ShadowWindowManagerImpl) shadowOf((android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService("window"))).getViews()) {
            System.out.println("DBG window " + v);
            RootView root = Screen.find(v, RootView.class);
            if (root != null) {
                ImageView wall = Screen.find(root, ImageView.class);
                Bitmap shown = ((BitmapDrawable) wall.getDrawable()).getBitmap();
                Bitmap file = BitmapFactory.decodeFile(CacheManager.getWallpaperFile(browser, "w3").getPath());
                System.out.println("DBG lock " + shown.getWidth() + "x" + shown.getHeight() + " px " + Integer.toHexString(shown.getPixel(5, 5)) + " file " + Integer.toHexString(file.getPixel(5, 5)));
            }
        }
        com.fensavio.newslocker.keyguard.LockScreenController.getInstance().lockScreenManager.perform();
        AppRun.settle(1000);
        recommended.performItemClick(recommended.getChildAt(4), 4, 4);
        browser = Screen.next(WallPaperBrowserActivity.class, 3000);
        browser.findViewById(R.id.btnUse).performClick();
        AppRun.settle(1000);
        System.out.println("DBG sel " + WallpaperManager.getInstance().getSelected());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(2000);
        for (View v : ((ShadowWindowManagerImpl) shadowOf((android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService("window"))).getViews()) {
            RootView root = Screen.find(v, RootView.class);
            if (root != null) {
                ImageView wall = Screen.find(root, ImageView.class);
                Bitmap shown = ((BitmapDrawable) wall.getDrawable()).getBitmap();
                Bitmap file = BitmapFactory.decodeFile(CacheManager.getWallpaperFile(browser, WallpaperManager.getInstance().getSelected()).getPath());
                System.out.println("DBG lock2 " + shown.getWidth() + "x" + shown.getHeight() + " px " + Integer.toHexString(shown.getPixel(5, 5)) + " file " + Integer.toHexString(file.getPixel(5, 5)));
            }
        }
    }

    static GridView grid(SubActivity sub, int type) {
        for (Fragment f : sub.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperListFragment && f.getArguments().getInt("type") == type) {
                return (GridView) f.getView().findViewById(R.id.wallpaper_grid_view);
            }
        }
        throw new AssertionError("no wallpaper tab of type " + type);
    }
}
