// Stand-in for the Mobvista ads SDK (its ad start call): does nothing.
package com.mobvista;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String appId) {
    }
}
