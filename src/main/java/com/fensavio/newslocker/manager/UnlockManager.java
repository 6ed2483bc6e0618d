/*
 * Static unlock helpers: a broadcast that announces the unlock, and a shared list of activities
 * that can all be finished at once.
 */
package com.fensavio.newslocker.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UnlockManager {
    public static Intent unlockIntent;
    public static List activityStack = new ArrayList();
    public static boolean unlocked = false;

    public static void sendUnlockBroadcast(Context context) {
        if (context != null) {
            // Puts the sender's package name in the "theme" extra; a null context sends nothing.
            Intent intent = new Intent("com.mobvista.newslocker.unlock");
            intent.putExtra("theme", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void finishActivities() {
        // Each pass finishes and removes the first entry, or removes a null entry, so activities
        // finish in list order and the list ends empty.
        while (activityStack.size() > 0) {
            Activity activity = (Activity) activityStack.get(0);
            if (activity != null) {
                activity.finish();
                activityStack.remove(activity);
            } else {
                activityStack.remove(0);
            }
        }
    }
}
