package com.fensavio.newslocker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for requests, stats and image loading.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when there is an active network that is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * One of the NetworkType names: "wifi", "mobile", "disconnect" or "other". The names are
     * constants, so callers may compare them with ==.
     */
    public static String getNetworkType(Context context) {
        return DeviceUtils.getNetworkType(context).name();
    }

    /**
     * The active network's type and subtype, e.g. "WIFI" or "MOBILE,LTE", or "disconnect".
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            // Only when there is no active network at all; an active one that is not connected
            // still reports its type.
            return NetworkType.disconnect.name();
        }
        String subtype = info.getSubtypeName();
        // An empty subtype, usual for Wi-Fi, gives the type alone with no trailing comma.
        return subtype == null || subtype.length() == 0 ? info.getTypeName()
                : info.getTypeName() + "," + subtype;
    }

    /**
     * Same string as getNetworkInfo.
     */
    public static String getNetworkDetail(Context context) {
        return getNetworkInfo(context);
    }
}
