/*
 * Fetches the available languages as a Channel, caches it and delivers it. An unusable response
 * becomes a Volley error rather than a success. No parameters are sent.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.util.Logger;

import java.util.Map;

public class LanguageRequest extends EncodedRequest {
    public LanguageRequest(String url, Map params, ResponseCallback responseCallback) {
        super(url, params, responseCallback);
    }

    public static LanguageRequest create(ResponseCallback callback) {
        return new LanguageRequest(ApiUrls.languagesUrl(), null, callback);
    }
    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String value = new String(data);
        Logger.verbose("Language", "data:" + value);
        Channel channel = NewsJsonParser.parseKeywords(value);
        Response ret = null;
        // A null channel, or one whose position is 0 or below, counts as no data: nothing is
        // cached and the callback's error path runs. A channel with position 3 is cached and
        // delivered.
        if (null != channel && channel.position > 0) {
            CacheManager.cacheChannel(NewsLockerApplication.getInstance(), channel);
            ret = Response.success(channel, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            ret = Response.error(new VolleyError("no data"));
        }
        return ret;
    }
}
