/*
 * Requests the category list for the selected language, signed with the t/flag pair. When the
 * response is parsed and holds at least one item, parseResponse caches it, may adopt the server's
 * language as the selection, and stores a fetch time. This happens before the callback receives
 * the result.
 */
package com.fensavio.newslocker.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CategoryRequest extends EncodedRequest {
    /**
     * Starts as the language sent with the request and is replaced by the server's code after a
     * non-empty response.
     */
    public String language;

    public CategoryRequest(String url, Map params, ResponseCallback responseCallback, String language) {
        super(url, params, responseCallback);
        this.language = language;
    }

    public static CategoryRequest create(ResponseCallback callback) {
        String language = LanguageManager.getInstance().getSelectLanguage();
        JSONArray langArray = new JSONArray();
        // An empty or null selection is sent as "[]"; a selection of "en" is sent as ["en"].
        if (!TextUtils.isEmpty(language)) {
            langArray.put(language);
        }

        Map params = new HashMap();
        params.put("lang", langArray.toString());

        params.put("t", String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        CategoryRequest request = new CategoryRequest(ApiUrls.cateListUrl(), params, callback, language);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String test = new String(data);
        NewsCategory result = NewsJsonParser.parseConfig(test);
        // A null result, or one with no items, skips caching, selection and the timestamp, yet it
        // is still returned as success. The callback must therefore handle null or empty
        // categories.
        if (null != result && null != result.items && 0 != result.items.size()) {
            Logger.info("classfy", "parseResponse");
            CacheManager.cacheCategory(result);
            language = result.code;
            // The server's code is adopted only when no language is selected; an existing choice
            // is left alone.
            if (TextUtils.isEmpty(LanguageManager.getInstance().getSelectLanguage())) {
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.name = result.code;
                updateInfo.url = result.name;
                updateInfo.forceUpdate = true;
                NewsCache.getInstance().selectLanguage(updateInfo.name);
            }
            // The key is "classfy_get_time" followed by the selected language, so each language
            // keeps its own last-fetch time in milliseconds.
            PrefsManager.getInstance().putLong("classfy_get_time" + LanguageManager.getInstance().getSelectLanguage(), System.currentTimeMillis());
        }
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }

}
