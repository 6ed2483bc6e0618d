package com.fensavio.jni;

import android.util.Log;

public class ProcessDefend {

    private static final String TAG = "ProcessDefend";

    static {
        Log.d(TAG, "load lib --> uninstalled_observer");
        try {
            System.loadLibrary("process_defend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native entry point from the process_defend library. Its argument meanings and return codes
     * are defined only on the native side.
     */
    public static native int defendService(int sdkVersion, String appName,
                                           int delay, String receiverName);
}
