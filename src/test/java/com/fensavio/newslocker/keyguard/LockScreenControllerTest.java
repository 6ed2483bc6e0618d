package com.fensavio.newslocker.keyguard;

import static com.fensavio.newslocker.keyguard.LockRun.lockWindow;
import static com.fensavio.newslocker.ui.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.common.AlarmActions;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.manager.WallpaperCache;
import com.fensavio.newslocker.ui.activity.DismissActivity;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItemImpl;
import com.fensavio.newslocker.ui.view.locker.NewLockerPushNewsView;
import com.fensavio.newslocker.ui.view.locker.RootView;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Showing the lock when the screen goes off, its release by an alarm and its TIME_TICK fallback. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @After
    public void end() {
        LockRun.endProcess();
    }

    /** The news tiles on the lock screen that show a news item. */
    static int filledTiles(View window) {
        ViewGroup panel = find(window, NewLockerPushNewsView.class);
        int filled = 0;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View tile = panel.getChildAt(i);
            if (tile instanceof NewsPushRectItemImpl && tile.isShown()
                    && ((NewsPushRectItemImpl) tile).getNewsData() != null) {
                filled++;
            }
        }
        return filled;
    }

    @Test
    public void screenOffShowsTheLockWithNewsTilesUntilAnAlarmRings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().putInt("pref_key_lock_type", 0);
        int fetched = AppRun.server().requests("/News/rList").size();
        LockRun.runService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(200);
        assertEquals(DismissActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LockRun.settleUntilNewsShown(lockWindow());

        View window = lockWindow();
        assertTrue(UnlockManager.unlocked);
        RootView root = find(window, RootView.class);
        ImageView wallpaper = find(root, ImageView.class);
        assertSame(WallpaperCache.getInstance().getSelectedBitmap(), ((BitmapDrawable) wallpaper.getDrawable()).getBitmap());
        assertEquals(fetched + 1, AppRun.server().requests("/News/rList").size());
        assertTrue(filledTiles(window) >= 4);

        app.sendBroadcast(new Intent(AlarmActions.alarmActions[0]));
        AppRun.settle(200);
        assertNull(lockWindow());
        assertFalse(UnlockManager.unlocked);

        // Locked again within 30 s: the tiles come from the cache (written in the background), with
        // no new request.
        for (int i = 0; i < 100 && CacheManager.loadHomeNews() == null; i++) {
            AppRun.settle(100);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(300);
        assertTrue(filledTiles(lockWindow()) >= 4);
        assertEquals(fetched + 1, AppRun.server().requests("/News/rList").size());
    }

    @Test
    public void timeTickLocksAScreenThatWentOffWithoutTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().putInt("pref_key_lock_type", 0);
        LockRun.screenOffAndOn();
        LockRun.swipeUp(lockWindow());
        AppRun.settle(300);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRun.settle(300);
        assertNull(lockWindow());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRun.settle(300);
        assertNotNull(lockWindow());
        assertTrue(UnlockManager.unlocked);
    }
}
