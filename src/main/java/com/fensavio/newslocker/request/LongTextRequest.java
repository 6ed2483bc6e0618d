/*
 * Sends a text payload to the tracking URL and reduces the server's JSON reply to its integer code
 * field, or to -1 when the reply cannot be parsed.
 */
package com.fensavio.newslocker.request;

import org.json.JSONObject;

import com.fensavio.newslocker.util.Logger;

public class LongTextRequest extends AbstractApiRequest {
    private boolean longPayload = false;

    public LongTextRequest(String url, String content, ResponseCallback responseCallback) {
        super(url, content, responseCallback, false, false, true);
        // content must not be null, because its length is read here; a payload of 1001 characters
        // or more sets the flag, while exactly 1000 does not.
        if (content.length() > 1000) {
            this.longPayload = true;
        }
    }

    public static LongTextRequest create(String content, ResponseCallback responseCallback) {
        return new LongTextRequest(ApiUrls.trackUrl(), content, responseCallback);
    }

    @Override
    protected com.android.volley.Response parseResponse(com.android.volley.NetworkResponse response, byte[] body) {
        com.android.volley.Response result;
        String str = new String(body);
        try {
            Logger.debug("request", "result:" + str);
            // optInt gives 0 when code is absent or not numeric, so a parsed reply without a code
            // (0) can be told apart from an unparseable one (-1).
            result = com.android.volley.Response.success(Integer.valueOf(new JSONObject(str).optInt("code")),
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            result = com.android.volley.Response.success(Integer.valueOf(-1), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }
}
