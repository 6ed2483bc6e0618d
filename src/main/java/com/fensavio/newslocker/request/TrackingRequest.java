/*
 * Posts a ready-made tracking body to the analysis endpoint and reduces the reply to an integer
 * code. Its headers repeat the device fields of the other requests and add tracking config values,
 * a session field and memory figures. Its fjoys-flag is hashed over the track ID as well as the
 * device IDs. Because BaseRequest's error listener skips this class, its failures never change the
 * KEY_SERVER_API preference.
 */
package com.fensavio.newslocker.request;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.service.StatTracker;
import com.fensavio.newslocker.stats.model.TrackEventBuilder;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.HashUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class TrackingRequest extends AbstractApiRequest {

    public TrackingRequest(String url, String body,
                           ResponseCallback callback) {
        super(url, body, callback, false, false, false);
    }

    public static TrackingRequest create(String body,
                                         ResponseCallback callback) {
        return new TrackingRequest(ApiUrls.analysisUrl(), body, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response,
                              byte[] result) {
        // Any exception, including invalid JSON, gives -1, while valid JSON without a numeric code
        // gives 0, so callers can tell the two apart.
        String responseBody = new String(result);
        Response responseObject = null;
        try {
            Logger.debug("request", "result:" + responseBody);
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.optInt("code");
            responseObject = Response.success(code,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            e.printStackTrace();
            responseObject = Response.success(-1,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return responseObject;
    }

    @Override
    public Map getHeaders() {
        // Hashtable rejects null values with NullPointerException. If any lookup returns null, the
        // catch below ends header building and only the headers added so far are returned.
        Hashtable postHeaders = new Hashtable();
        try {
            // app信息
            TrackEventBuilder builder = StatTracker.getInstance().getStatConfig();

            // The track ID is the config's category, and the channel ID below is its action; a
            // null config also ends up in the catch.
            String appKey = builder.getCategory();
            postHeaders.put("fjoys-trackId", appKey);


            String packageName = DeviceUtils.getPackageName(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-packageName", packageName);

            String imei = DeviceUtils.getDeviceId(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-imei", imei);

            String androidId = DeviceUtils.getAndroidId(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-androidId", androidId);

            String macAddress = DeviceUtils.getMacAddress(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-mac", macAddress);

            postHeaders.put("fjoys-os", "android");


            String sysVersionName = Build.VERSION.RELEASE;
            postHeaders.put("fjoys-sysVersionName", sysVersionName + "");

            int sysVersionCode = Build.VERSION.SDK_INT;
            postHeaders.put("fjoys-sysVersionCode", sysVersionCode + "");


            postHeaders.put("fjoys-appVersionName",
                    DeviceUtils.getVersionName(NewsLockerApplication.getInstance()));

            int appVersionCode = DeviceUtils.getVersionCode(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-appVersionCode", "" + appVersionCode);
            postHeaders.put("fjoys-channelId", builder.getAction()); // 渠道ID

            String model = Build.MODEL;
            postHeaders.put("fjoys-model", model);

            postHeaders.put("fjoys-mnc", DeviceUtils.getSimOperator(NewsLockerApplication.getInstance()));

            postHeaders.put("fjoys-language", DeviceUtils.getLocale());

            String screenSize = DeviceUtils.getScreenResolution(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-screenSize", screenSize);

            String networkType = NetworkUtils.getNetworkType(NewsLockerApplication.getInstance());
            postHeaders.put("fjoys-nettype", networkType);

            // Same scheme as EncodedRequest but with appKey first: appKey, imei, androidId, mac
            // and the seconds value are concatenated before hashing.
            long time = System.currentTimeMillis() / 1000;
            String encodedString = appKey + imei + androidId + macAddress
                    + time;

            String hash = HashUtils.hash(encodedString);
            postHeaders.put("fjoys-flag", hash);
            postHeaders.put("fjoys-timestamp", "" + time);

            // session私有
            postHeaders.put("fjoys-sessionId", "");

            // 其他指标
            postHeaders.put("fjoys-dimension-2", "");
            postHeaders.put("fjoys-dimension-3", "");
            // Memory figures are whole megabytes. A maxMemory of 268435456 bytes becomes 256MB,
            // and the int cast drops any remainder.
            postHeaders.put(
                    "fjoys-dimension-5",
                    Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024))
                            + "MB");
            postHeaders.put(
                    "fjoys-dimension-6",
                    Integer.toString((int) (Runtime.getRuntime().totalMemory() / 1024 / 1024))
                            + "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return postHeaders;
    }
}
