/*
 * Sends an upvote as a form-encoded POST and reduces the server's reply to its integer code.
 * createUpvoteRequest gathers the fields into a TreeMap, which EncodedRequest turns into a body
 * sorted by key. parseResponse then reads the code out of the JSON reply.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.util.Logger;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentUpvoteRequest extends EncodedRequest {

    public CommentUpvoteRequest(String url, TreeMap body,
                                ResponseCallback callback) {
        super(url, body, callback, false, false);
    }

    public static CommentUpvoteRequest createUpvoteRequest(int upType,
                                                           String targetId, int targetType, int newsType, ResponseCallback callback) {
        // Numbers are sent as decimal text. user_id is added only when FacebookLoginManager has a
        // logged-in user; with no user the body is, for example,
        // news_type=2&target_id=abc&target_type=1&up_type=1.
        TreeMap params = new TreeMap();
        params.put("up_type", "" + upType);
        params.put("target_id", targetId);
        params.put("target_type", "" + targetType);
        params.put("news_type", "" + newsType);
        if(null!=FacebookLoginManager.getInstance().getUser()){
            params.put("user_id", FacebookLoginManager.getInstance().getUser().userId);
        }

        return new CommentUpvoteRequest(ApiUrls.upCommentUrl(), params,
                callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response,
                              byte[] result) {
        Response responseObject = null;
        String responseBody;
        try {
            responseBody = new String(result);
            Logger.info("UploadUpCommentRequest", responseBody);
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject != null) {
                // optInt yields 0 when code is absent or not a number, and a reply that is not
                // valid JSON also yields 0, so the callback cannot tell these cases apart.
                int code = jsonObject.optInt("code");
                responseObject = Response.success(code,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                responseObject = Response.success(0,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseObject = Response.success(0,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return responseObject;
    }
}
