package com.fensavio.newslocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement server, launches the app's launcher activity
 * through the manifest, as its host would, and prints what the launcher and then the main news
 * screen show. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @Test
    public void run() throws Exception {
        Activity launcher = AppRun.start(AppRun.launcherIntent()).get();
        // Gives the launcher time to finish its startup work before its screen is read.
        AppRun.settle(3000);
        print(launcher);
        // Robolectric records started activities without running them, so the next one is started
        // here by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // When the launcher started nothing explicit, the main news screen is opened directly so
        // the run still shows it.
        if (next == null || next.getComponent() == null) {
            next = new Intent(launcher, com.fensavio.newslocker.ui.activity.FlyNewsMainActivity.class);
        }
        Activity main = AppRun.start(next).get();
        AppRun.settle(5000);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppRun.visibleTexts(activity)) {
            System.out.println(text);
        }
    }
}
