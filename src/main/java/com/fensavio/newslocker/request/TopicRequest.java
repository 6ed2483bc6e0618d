/*
 * Builds a paged request for one topic's news and parses the JSON reply into a SearchResult with
 * NewsJsonParser. create sends the topic id, page and count as string parameters to the URL from
 * ApiUrls and also keeps the page number on the instance.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.SearchResult;
import com.fensavio.newslocker.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class TopicRequest extends EncodedRequest {

    public int page;

    public TopicRequest(String url, Map params, ResponseCallback callback, int page) {
        super(url, params, callback);

        this.page = page;
    }

    /**
     * Page and count are sent as decimal strings, so page 2 with perPage 20 becomes "page"="2" and
     * "count"="20".
     */
    public static TopicRequest create(String topicId, int page, int perPage, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("topic_id", topicId);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(perPage));
        String url = ApiUrls.topicNewsUrl();

        return new TopicRequest(url, params, callback, page);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String strData = new String(data);
        SearchResult result = NewsJsonParser.parseTopicDetail(strData);

        // A body that fails to parse, or one with zero items, still reports success but with a
        // null result, so callers must check for null rather than wait for an error.
        if (result == null || result.items.size() <= 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        Logger.warn("ZSR", "get topic data success");
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
