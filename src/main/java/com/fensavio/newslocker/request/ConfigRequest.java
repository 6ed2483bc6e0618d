/*
 * Fetches remote configuration and stores two integer switches in preferences. The response value
 * is the server's status code, or -1 when the body cannot be read as the expected JSON. No query
 * parameters are sent, not even the t/flag signature.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends EncodedRequest {
    public ConfigRequest(String url, Map params, ResponseCallback responseCallback) {
        super(url, params, responseCallback);
    }

    public static ConfigRequest create(ResponseCallback callback) {
        return new ConfigRequest(ApiUrls.configsUrl(), null, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String value = new String(data);
        Logger.verbose("config", "data:" + value);
        try {
            JSONObject obj = new JSONObject(value);
            int code = obj.optInt("code");
            // Preferences are written only for status 1; any other code is returned as-is and
            // stored values stay untouched. Missing switches are stored as 0 because optInt
            // defaults to 0.
            if (1 == code) {
                // getJSONObject throws when "data" is absent. That lands in the catch and returns
                // -1 even though the code was 1.
                JSONObject json = obj.getJSONObject("data");
                String version = json.optString("version");
                int isLock = json.optInt("lock_screen_news");
                int isDetailPic = json.optInt("news_detail_pics");
                PrefsManager.getInstance().putInt("net_congfig_lock", isLock);
                PrefsManager.getInstance().putInt("net_congfig_detail_pic", isDetailPic);
            }
            return Response.success(code,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Response.success(-1,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
