package com.fensavio.newslocker.common;

import android.net.Uri;

public class FlyNewsUris {
    /**
     * Package names and content URIs shared with the companion news app. They must match what that
     * app declares.
     */
    public static String lockerPackage = "com.locker.news";
    public static String flynewsPackage = "com.flylnc.flynews";

    /**
     * Every URI here uses the com.flynews.providers authority with one table path segment.
     */
    public static final Uri classfyUri = Uri.parse("content://com.flynews.providers/" + ("classfy"));
    public static final Uri languageUri = Uri.parse("content://com.flynews.providers/" + ("language"));
    public static final Uri newslistUri = Uri.parse("content://com.flynews.providers/" + ("newslist"));
    public static final Uri newsdetailUri = Uri.parse("content://com.flynews.providers/" + ("newsdetail"));
    public static final Uri newslistshowUri = Uri.parse("content://com.flynews.providers/" + ("newslistshow"));
    public static final Uri newslistreadUri = Uri.parse("content://com.flynews.providers/" + ("newslistread"));
    public static final Uri settingsUri = Uri.parse("content://com.flynews.providers/" + ("settings"));
    public static final Uri albumlistUri = Uri.parse("content://com.flynews.providers/" + ("albumlist"));
}
