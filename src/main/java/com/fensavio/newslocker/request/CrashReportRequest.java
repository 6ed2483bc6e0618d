/*
 * Uploads a crash report and reads back an integer status. Unlike the other request classes here,
 * it extends AbstractApiRequest rather than EncodedRequest. forCrash passes the uid and report
 * text as given under the keys param1 and param2 to the crash endpoint.
 */
package com.fensavio.newslocker.request;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.util.Logger;

public class CrashReportRequest extends AbstractApiRequest {

    public CrashReportRequest(String url, TreeMap params, ResponseCallback callback) {
        super(url, params, callback,false, false);
    }

    public static CrashReportRequest forCrash(String uid, String content, ResponseCallback callback) {
        TreeMap params = new TreeMap();
        params.put("param1", uid);
        params.put("param2", content);
        String url = ApiUrls.crashUrl();
        return new CrashReportRequest(url, params, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] byteData) {
        Response returnData = null;

        try {
            String content = new String(byteData);
            Logger.warn("UploadCrashRequest", content);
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
