/*
 * Logs a user in with their Facebook profile and current access token by POSTing a form body to
 * the account endpoint, and returns the reply text unparsed.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.facebook.AccessToken;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.HashUtils;

import java.util.TreeMap;

public class UserLoginRequest extends EncodedRequest {

    public UserLoginRequest(String url, TreeMap body,
                            ResponseCallback callback) {
        super(url, body, callback, false, false);
    }

    public static UserLoginRequest createLoginRequest(UserInfo user,
                                                      ResponseCallback callback) {
        // Precondition: AccessToken.getCurrentAccessToken() must be non-null, or getToken()
        // throws. The TreeMap sorts keys, so the form body starts account_key=…&avatar=…. Values
        // are not URL-encoded, and null profile fields appear as the text null.
        TreeMap params = new TreeMap();
        params.put("user_type", "1"); // 永远是1 ,代表Facebook
        params.put("id", user.userId);
        params.put("token", AccessToken.getCurrentAccessToken().getToken()); //用户TOKEN信息
        params.put("nick", user.nick);
        params.put("avatar", user.avatar);
        params.put("gender", user.gender);
        params.put("birthday", user.birthday);
        params.put("country", user.country);
        params.put("city", user.city);

        long time = System.currentTimeMillis() / 1000;
        // account_key hashes the string 1, the Android ID, the user ID, the seconds timestamp and
        // a fixed suffix, in that order. The token is then appended to the hash, and the same
        // seconds value goes out as timestamp.
        String account_key = HashUtils.hash("1"
                + DeviceUtils.getAndroidId(NewsLockerApplication.getInstance())
                + user.userId + time + "ACCOUNT_KEY_SALT");

        params.put("account_key", account_key + AccessToken.getCurrentAccessToken().getToken()); //用户TOKEN信息
        params.put("timestamp", "" + time);

        return new UserLoginRequest(ApiUrls.accountUrl(), params,
                callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response,
                              byte[] result) {
        String responseBody;
        // The body is decoded with the platform default charset and passed on as a String for the
        // callback to parse.
        responseBody = new String(result);
        Response responseObject = null;
        if (responseBody != null) {
            responseObject = Response.success(responseBody,
                    HttpHeaderParser.parseCacheHeaders(response));
        } else {
            responseObject = Response.success(null,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        return responseObject;
    }
}
