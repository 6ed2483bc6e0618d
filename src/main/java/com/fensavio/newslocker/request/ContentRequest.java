/*
 * Sends free-text feedback to the feedback endpoint and reads back an integer status. forContent
 * puts the URL-encoded text under the single key "content". parseResponse maps the JSON reply's
 * "code" to the Volley result.
 */
package com.fensavio.newslocker.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ContentRequest extends EncodedRequest {

    public ContentRequest(String url, TreeMap params, ResponseCallback callback) {
        super(url, params, callback, false, false);
    }

    /**
     * If UTF-8 encoding throws, the map stays empty and the request is still built.
     */
    public static ContentRequest forContent(String content, ResponseCallback callback) {
        TreeMap params = new TreeMap();
        try {
            params.put("content", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.feedbackUrl();
        return new ContentRequest(url, params, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] byteData) {
        Response returnData = null;
        try {
            String content;
            content = new String(byteData);
            JSONObject responseObj = new JSONObject(content);
            if(responseObj != null){
                int code = responseObj.optInt("code");
                returnData = Response.success(code, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                returnData = Response.success(0, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnData = Response.success(0, HttpHeaderParser.parseCacheHeaders(response));
        }

        return returnData;
    }
}
