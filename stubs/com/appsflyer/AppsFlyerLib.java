// Stand-in for the AppsFlyer attribution SDK: every call does nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    /**
     * Does nothing here; the AppsFlyer SDK sends a tracking event.
     */
    public static void sendTracking(Context context) {
    }
}
