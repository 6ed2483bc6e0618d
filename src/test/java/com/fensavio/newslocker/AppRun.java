package com.fensavio.newslocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/**
 * Runs the app under Robolectric against the replacement server: the tests and the start command
 * (AppStart) share it.
 */
public class AppRun {

    /**
     * Static, so every test class in the JVM shares one server.
     */
    static ReplacementServer server;

    /** Starts the replacement server once and points the app's settings at it. */
    public static synchronized ReplacementServer server() throws java.io.IOException {
        if (server == null) {
            server = ReplacementServer.start(0);
            // Set before any test launches the app; the tests call server() from @BeforeClass for
            // that.
            System.setProperty("flynews.api.url", server.url());
            System.setProperty("flynews.stat.url", server.url());
        }
        return server;
    }

    /** Lets ms of the app's time pass on the main looper while background work (the network) goes on. */
    public static void settle(long ms) {
        // Steps of 100 ms, so the time rounds up: 250 becomes 300. Each step also sleeps 30 ms of
        // real time for background threads; 3000 ms takes about 0.9 s.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The activity the manifest names for MAIN/LAUNCHER. */
    public static Intent launcherIntent() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Fails when nothing matches; with several launcher activities the first is taken.
        return main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The intent needs an explicit component. T is unchecked, so a wrong type fails only where
        // the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views hide their whole subtree, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Trimmed; blank texts are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
