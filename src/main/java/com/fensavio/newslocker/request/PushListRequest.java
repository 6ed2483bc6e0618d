/*
 * Fetches a small batch of news from the rList endpoint in the selected language, signed with
 * t/flag. A non-empty batch is cached under the language the request was built with and then
 * delivered. An empty or unparsable response is reported as success with a null result, not as an
 * error, so callers must check for null rather than rely on the error path.
 */
package com.fensavio.newslocker.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PushListRequest extends EncodedRequest {
    /**
     * Captured when the request is built, not when the response arrives. It may be empty or null,
     * and it is the key used by cacheNews.
     */
    public String language;
    public PushListRequest(String url, Map params, ResponseCallback responseCallback, String language) {
        super(url, params, responseCallback);
        this.language = language;
    }

    public static PushListRequest create(String lastId, ResponseCallback callback) {
        String language = LanguageManager.getInstance().getSelectLanguage();
        JSONArray langArray = new JSONArray();
        // An empty selection is sent as "[]", while the language field keeps the raw value.
        if (!TextUtils.isEmpty(language)) {
            langArray.put(language);
        }

        Map params = new HashMap();
        params.put("lang", langArray.toString());
        // perpage 5 and isR 1 are fixed, and lastId is sent unchanged.
        params.put("perpage", String.valueOf(5));
        params.put("isR", String.valueOf(1));
        params.put("lastId", lastId);
        params.put("t", String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        PushListRequest request = new PushListRequest(ApiUrls.rListUrl(), params, callback, language);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        Response ret = null;
        String json = new String(data);
        NewsResult result = NewsJsonParser.parseNewsList(json);
        // Unlike LanguageRequest, which turns missing data into an error, an empty list here
        // becomes success(null), and nothing is cached for it.
        if (null != result && null != result.list && result.list.size() > 0) {
            CacheManager.cacheNews(result, language);
            Logger.warn("ZSR", "get push data success");
            ret = Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));
        } else {
            ret = Response.success(null,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return ret;
    }
}
