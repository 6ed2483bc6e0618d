/*
 * Logging facade whose methods do nothing and return 0, so calls such as the debug line in
 * PrefsManager.putBoolean produce no output.
 */
package com.fensavio.newslocker.util;

public class Logger {
public static void setTag(String tag) {
    }

    public static int verbose(String tag, String msg) {
        return 0;
    }

    public static int verbose(String msg) {
        return 0;
    }
    
    public static int debug(String tag, String msg) {
        return 0;
    }

    public static int info(String tag, String msg) {
        return 0;
    }
    public static int warn(String tag, String msg) {
        return 0;
    }
    
}
