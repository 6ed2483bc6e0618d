package com.fensavio.newslocker.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells vendor ROMs apart by their system properties.
 */
public class RomUtils {

    /**
     * MIUI sets ro.miui.ui.version.name; other ROMs leave it empty.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, hence the null receiver. Any reflection failure gives null, which
            // isMiui treats as not MIUI.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
