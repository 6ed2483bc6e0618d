/*
 * Sends a push registration id together with the selected language, and reduces the reply to the
 * message string found under data, or to null.
 */
package com.fensavio.newslocker.request;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.util.Logger;

public class RegistrationRequest extends EncodedRequest {
    public RegistrationRequest(String url, TreeMap treeMap, ResponseCallback responseCallback) {
        super(url, treeMap, responseCallback, false, false);
    }

    public static RegistrationRequest create(String registrationId, ResponseCallback responseCallback) {
        // A TreeMap keeps the parameters sorted by key, so language precedes registration_id
        // whatever order they are put in.
        TreeMap params = new TreeMap();
        params.put("registration_id", registrationId);
        params.put("language", LanguageManager.getInstance().getSelectLanguage());
        return new RegistrationRequest(ApiUrls.updateRegisterUrl(), params, responseCallback);
    }

    @Override
    protected com.android.volley.Response parseResponse(com.android.volley.NetworkResponse response, byte[] body) {
        com.android.volley.Response result;
        try {
            String str = new String(body);
            Logger.debug("request", str);
            JSONObject data = new JSONObject(str).optJSONObject("data");
            if (data != null) {
                result = com.android.volley.Response.success(data.optString("message"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // A reply without a data object, or one that is not valid JSON, is still delivered
                // as a success with a null result. Callers must therefore check for null instead
                // of waiting for an error callback.
                result = com.android.volley.Response.success(null, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = com.android.volley.Response.success(null, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }
}
