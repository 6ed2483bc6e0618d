/*
 * Sends a user's report about a news item and reads back an integer status. forReport fills a
 * sorted map with text, news_id and type for the report endpoint. parseResponse turns the JSON
 * reply into the Volley result.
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

public class ReportRequest extends EncodedRequest {

    public ReportRequest(String url, TreeMap params, ResponseCallback callback) {
        super(url, params, callback,false, false);
    }

    /**
     * The report type goes out as its decimal string, e.g. 3 becomes "3"; the text is URL-encoded
     * for the form body and news_id is passed as given.
     */
    public static ReportRequest forReport(String content, String newsId,int type, ResponseCallback callback) {
        // The TreeMap orders keys by name, giving news_id, text, type.
        TreeMap params = new TreeMap();
        try {
            params.put("text", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("news_id", newsId);
        params.put("type", type + "");
        String url = ApiUrls.reportUrl();
        return new ReportRequest(url, params, callback);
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
