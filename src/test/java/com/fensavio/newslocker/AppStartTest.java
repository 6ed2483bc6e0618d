package com.fensavio.newslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.ui.activity.WellcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void launcherStartsTheAppAndShowsTheWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = AppRun.start(AppRun.launcherIntent()).get();
        assertEquals(WellcomeActivity.class, launcher.getClass());
        // The launcher runs inside the Application the manifest names, and that instance is what
        // getInstance returns.
        assertSame(app, NewsLockerApplication.getInstance());

        AppRun.settle(3500);
        // Startup creates the fly_news database within the settle time.
        assertTrue(java.util.Arrays.asList(app.databaseList()).contains("fly_news"));
        assertTrue(AppRun.visibleTexts(launcher).contains(app.getString(R.string.welcome_start_now)));
        boolean initialSent = false;
        // Broadcasts are only recorded, not delivered, so the check is that one was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            initialSent |= "ACTION_INITIAL".equals(sent.getAction());
        }
        assertTrue(initialSent);
    }
}
