package com.fensavio.newslocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the part of the system that Robolectric leaves out: a broadcast goes to the receivers the
 * manifest resolves it to, and an IntentService that was started handles its intent.
 */
public class SystemRun {

    private static Application app;
    private static int delivered;

    /** Delivers every broadcast sent since the last call and runs the IntentServices started; returns the broadcasts. */
    public static List<Intent> deliver() throws Exception {
        // Robolectric gives each test a new Application; the count restarts so an index from the
        // last test is not reused.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            delivered = 0;
        }
        List<Intent> handed = new ArrayList<Intent>();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // delivered carries over between calls, so each broadcast is handed on exactly once.
        for (; delivered < sent.size(); delivered++) {
            Intent intent = sent.get(delivered);
            handed.add(intent);
            receive(intent);
        }
        Intent service;
        // Taking a started service removes it; services that are not IntentServices are dropped
        // unrun.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // Runs onHandleIntent on the calling thread, before deliver returns.
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).handleIntent();
            }
        }
        return handed;
    }

    /** Hands one broadcast to the manifest receivers it resolves to; returns how many there were. */
    public static int receive(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        return receivers.size();
    }

    /** Lets app time pass (at most 30 s of it) until the condition holds; fails the test if it never does. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Checked every 200 ms of app time, 150 times, plus once after the loop.
        for (long t = 0; t < 30000; t += 200) {
            if (condition.call()) {
                return;
            }
            AppRun.settle(200);
        }
        if (!condition.call()) {
            throw new AssertionError("still not so after 30 s of app time");
        }
    }
}
