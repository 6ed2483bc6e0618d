/*
 * Requests one page of news for a category. create fills the parameter map with a fixed count of
 * 10, the category, last_time, the page number and the selected language, and targets the category
 * news URL. On reply, the body is parsed into a NewsResult. A non-empty page that meets both flag
 * checks is saved through CacheManager under the category before the result is delivered with the
 * response's cache headers.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class CategoryNewsRequest extends EncodedRequest {
    public String category;
    public String lastTime;
    public int cacheFlag;
    public int pageFlag;

    public CategoryNewsRequest(String url, Map params, ResponseCallback responseCallback, String category, String lastTime, int cacheFlag, int pageFlag) {
        super(url, params, responseCallback);
        this.category = category;
        this.lastTime = lastTime;
        this.cacheFlag = cacheFlag;
        this.pageFlag = pageFlag;
    }

    public static CategoryNewsRequest create(String category, String lastTime, int page, int pageFlag, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("count", String.valueOf(10));
        params.put("category", category);
        params.put("last_time", lastTime);
        params.put("page", String.valueOf(page));
        params.put("language", LanguageManager.getInstance().getSelectLanguage());
        // page is passed in the cacheFlag position, so the cache write happens only for page 1
        // with pageFlag 1.
        CategoryNewsRequest request = new CategoryNewsRequest(ApiUrls.categoryNewsUrl(), params, callback, category, lastTime, page, pageFlag);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String json = new String(data);
        NewsResult result = NewsJsonParser.parseHomeNews(json);
        // All three conditions are needed: an empty list never overwrites the cached page, and
        // only a flagged first page is stored.
        if (result.list.size() > 0 && pageFlag == 1 && cacheFlag == 1)
            CacheManager.saveNewsPage(NewsLockerApplication.getInstance(), result, category);
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
