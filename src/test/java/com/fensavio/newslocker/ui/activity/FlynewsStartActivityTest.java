package com.fensavio.newslocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlynewsStartActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void laterRunGoesThroughTheSplashToTheNews() throws Exception {
        // Marks the first start done so the launcher sends this run to the splash.
        PrefsManager.getInstance().putBoolean("isFirstStartActivity", false);
        Activity launcher = AppRun.start(AppRun.launcherIntent()).get();
        assertTrue(launcher.isFinishing());
        Intent splashIntent = Screens.nextStarted(launcher);
        assertEquals(FlynewsStartActivity.class.getName(), splashIntent.getComponent().getClassName());

        Activity splash = AppRun.start(splashIntent).get();
        assertEquals(Arrays.asList("FlyNews", "News at a glance, right on your lock screen"),
                Screens.texts(splash.findViewById(android.R.id.content)));
        // Nothing at 900 ms and the news screen by 1100 bound the splash's wait; Screens.laterRun
        // waits 1100 ms on the same bound.
        AppRun.settle(900);
        assertNull(Screens.nextStarted(splash));
        AppRun.settle(200);
        assertTrue(splash.isFinishing());
        Intent mainIntent = Screens.nextStarted(splash);
        assertEquals(FlyNewsMainActivity.class.getName(), mainIntent.getComponent().getClassName());

        Activity main = AppRun.start(mainIntent).get();
        // until gives up after 10000 ms of app time and returns false, so this fails rather than
        // hangs.
        assertTrue(Screens.until(main, 10000, () -> Screens.texts(main.findViewById(R.id.news_list_paper))
                .contains("City opens its first solar-powered bus depot")));
        // The tabs in their shown order.
        assertEquals(Arrays.asList("Top Stories", "Sports", "Photos", "For You"),
                Screens.texts(main.findViewById(R.id.news_classfy_view)));
    }
}
