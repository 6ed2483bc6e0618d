/*
 * Requests one news article by id, which is sent as "mId" with the signed t/flag pair. The
 * response is parsed into a header plus a list of content items, and the raw JSON is saved under
 * the news id.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsPage;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailRequest extends EncodedRequest {
    public String newsId;
    public NewsDetailRequest(String url, Map params, ResponseCallback responseCallback, String newsId) {
        super(url, params, responseCallback);
        this.newsId = newsId;
    }

    public static NewsDetailRequest create(String newsId, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("mId", newsId);
        params.put("t",String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        NewsDetailRequest request = new NewsDetailRequest(ApiUrls.newsDetailUrl(),params,callback,newsId);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {

        // Created here and handed to the parser. The same object goes into the returned page
        // whether or not parsing produced a list.
        NewsItem2 header = new NewsItem2();
        String json = new String(data);
        Logger.info("detail", "parseResponse");
        List list = NewsJsonParser.parseNewsDetail(json, header);

        // Raw text is cached only when the parser returned a list. A null list still yields a
        // successful NewsPage whose items are null, so the callback must check items.
        if (null != list) {
            CacheManager.saveText(NewsLockerApplication.getInstance(), json, newsId);
        }
        NewsPage result = new NewsPage();
        result.items = list;
        result.header = header;
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
