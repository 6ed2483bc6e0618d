package com.fensavio.newslocker.ui.activity;

import static com.fensavio.newslocker.ui.Screen.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.keyguard.LockRun;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItem;
import com.fensavio.newslocker.ui.view.locker.RootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock content shown in an activity. */
@RunWith(RobolectricTestRunner.class)
public class RootViewTestActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void showsTheLockContentWithItsNews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = AppRun.start(new Intent(app, RootViewTestActivity.class)).get();
        RootView root = find(activity.getWindow().getDecorView(), RootView.class);
        LockRun.settleUntilNewsShown(root);
        assertTrue(AppRun.visibleTexts(activity).contains(app.getString(R.string.lockscreen_unlock_hint)));
        NewsPushRectItem tile = find(root, NewsPushRectItem.class);
        assertTrue(tile.isShown());
        assertNotNull(tile.getNewsData());
    }
}
