/*
 * Builds the endpoint URLs for the content and statistics servers by appending a fixed path to one
 * of two base URLs, and produces the timestamp and signed flag that the request factories send as
 * the "t" and "flag" parameters. Base URLs are read again on every call, so a changed system
 * property or preference applies to the next URL built. Nothing here is cached.
 */
package com.fensavio.newslocker.request;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.HashUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

public class ApiUrls {
    public static String accountUrl() {
        return baseUrl() + "/User/account";
    }

    public static String cateListUrl() {
        return baseUrl() + "/News/cateList";
    }

    public static String rListUrl() {
        return baseUrl() + "/News/rList";
    }

    public static String newsDetailUrl() {
        return baseUrl() + "/News/detail";
    }

    public static String languagesUrl() {
        return baseUrl() + "/News/languages";
    }

    public static String commentsUrl() {
        return baseUrl() + "/Comment/comments";
    }

    public static String postCommentUrl() {
        return baseUrl() + "/Comment/post";
    }

    public static String feedbackUrl() {
        return baseUrl() + "/Setting/feedback";
    }

    public static String upCommentUrl() {
        return baseUrl() + "/Comment/up";
    }

    public static String reportUrl() {
        return baseUrl() + "/Setting/report";
    }

    /**
     * Crash, analysis and track endpoints use the statistics host, not the content host.
     */
    public static String crashUrl() {
        return statBaseUrl() + "/Crash/collect";
    }

    public static String wallpaperUrl() {
        return baseUrl() + "/Setting/wallpaper";
    }

    public static String updateRegisterUrl() {
        return baseUrl() + "/Push/updateRegister";
    }

    public static String pushUrl() {
        return baseUrl() + "/Push/getPush";
    }

    public static String topicNewsUrl() {
        return baseUrl() + "/News/topicNewsList";
    }

    public static String setCategoryUrl() {
        return baseUrl() + "/Setting/setCategory";
    }

    public static String categoryNewsUrl() {
        return baseUrl() + "/News/categoryNews";
    }

    public static String recommendUrl() {
        return baseUrl() + "/News/recommendList";
    }
    public static String pictureListUrl() {
        return baseUrl() + "/Picture/pictureList";
    }
    public static String pictureDetailUrl() {
        return baseUrl() + "/Picture/pictureDetail";
    }

    public static String configsUrl() {
        return baseUrl() + "/Setting/configs";
    }

    public static String analysisUrl(){
        return statBaseUrl()+"/Analysis/multi";
    }

    public static String trackUrl(){
        return statBaseUrl()+"/Track/multi";
    }

    /**
     * Integer division truncates to whole seconds, e.g. 12999 ms gives 12.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Hashes one concatenated string: the current second, then the device's Android ID, then a
     * fixed suffix. It reads the clock itself rather than taking the caller's "t" value.
     */
    public static String signedFlag() {
        return HashUtils.hash(currentTimeSeconds() + DeviceUtils.getAndroidId(NewsLockerApplication.getInstance()) + "FLAG_SALT_PLACEHOLDER");
    }

    /**
     * When the "flynews.api.url" system property is set, it replaces the default content host.
     */
    public static String baseUrl() {
        return System.getProperty("flynews.api.url", "http://content-cdn.example");
    }

    /**
     * Order of precedence: the "flynews.stat.url" property wins if set. Otherwise the
     * KEY_SERVER_STAT preference picks the host, and it counts as true, giving the first host,
     * when it was never stored.
     */
    public static String statBaseUrl(){
        String domain = "http://203.0.113.10";
        if (!PrefsManager.getInstance().getBoolean("KEY_SERVER_STAT", true)) {
            domain = "http://stats.example";
        }
        domain = System.getProperty("flynews.stat.url", domain);
        // Logged at verbose level on every call, so each stat URL built produces one log line.
        Logger.verbose("request", "stat domain:" + domain);
        return domain;
    }
}
