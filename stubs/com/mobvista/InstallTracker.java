// Stand-in for the Mobvista install tracker: does nothing.
package com.mobvista;

import android.content.Context;

public class InstallTracker {
    public static void start2(Context context, String channel) {
    }
}
