/*
 * Builds and parses the request that posts a user's comment on a news item. The static factory
 * forComment fills a sorted parameter map with the URL-encoded comment text and the news id and
 * type. When a Facebook user is signed in, it also adds that user's id and URL-encoded access
 * token. It then targets the comment endpoint. parseResponse turns the server's JSON reply into an
 * integer result code.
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
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.util.Logger;

public class CommentRequest extends EncodedRequest {

    public CommentRequest(String url, TreeMap params, ResponseCallback callback) {
        super(url, params, callback,false, false);
    }

    /**
     * A TreeMap orders keys by name, so the parameters reach EncodedRequest as access_token,
     * news_id, news_type, text, user_id.
     */
    public static CommentRequest forComment(String content, String newsId, int newsType, ResponseCallback callback) {
        TreeMap params = new TreeMap();
        try {
            params.put("text", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("news_id", newsId);
        params.put("news_type", newsType + "");

        // With no signed-in user, the comment goes out with only text, news_id and news_type.
        if(FacebookLoginManager.getInstance().getUser() != null){
            params.put("user_id", FacebookLoginManager.getInstance().getUser().userId);
            try {
                params.put("access_token", URLEncoder.encode(FacebookLoginManager.getInstance().getUser().accessToken, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String url = ApiUrls.postCommentUrl();
        return new CommentRequest(url, params, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] byteData) {
        Response returnData = null;
        try {
            String content;
            content = new String(byteData);
            Logger.info("UploadCommentRequest","!!" + content);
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
