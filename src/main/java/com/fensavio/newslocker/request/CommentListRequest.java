/*
 * Builds a paged comment request for one news item and hands the raw response bytes to the
 * callback without parsing them. Decoding is left to the caller. newsId and page are kept on the
 * request for the callback's use.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class CommentListRequest extends EncodedRequest {
    public String newsId;
    public String page;
    public CommentListRequest(String url, Map params, ResponseCallback responseCallback, String newsId, String page) {
        super(url, params, responseCallback);
        this.newsId = newsId;
        this.page = page;
    }

    /**
     * newsType 3 maps to server type 2 and every other value to type 1. The page size is fixed at
     * 10, and page is passed through unchecked.
     */
    public static CommentListRequest create(String newsId, int newsType, String page, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("news_id", newsId);
        params.put("page", page);
        if (newsType == 3) {
            params.put("news_type", String.valueOf(2));
        } else {
            params.put("news_type", String.valueOf(1));
        }
        params.put("count", String.valueOf(10));
        params.put("t", String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        CommentListRequest request = new CommentListRequest(ApiUrls.commentsUrl(), params, callback, newsId, page);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        // Nothing inspects the body, so an error payload from the server is also delivered as
        // success.
        return Response.success(data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
