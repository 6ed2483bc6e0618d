/*
 * Saves the user's chosen news categories on the server for the current language. forCategories
 * sends the selected language, plus the category keys as a JSON array string, to the set-category
 * endpoint. parseResponse pulls a message string out of the reply's "data" object.
 */
package com.fensavio.newslocker.request;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.util.Logger;

public class SetCategoryRequest extends EncodedRequest {

    public SetCategoryRequest(String url, TreeMap params, ResponseCallback callback) {
        super(url, params, callback, false, false);
    }

    /**
     * Keys are written in list order, so items with keys sport and tech give categories
     * ["sport","tech"], and an empty list sends "[]".
     */
    public static SetCategoryRequest forCategories(List<ConfigItem> items, ResponseCallback callback) {
        TreeMap params = new TreeMap();
        params.put("language", LanguageManager.getInstance().getSelectLanguage());
        JSONArray cateArray = new JSONArray();
        for (ConfigItem item : items) {
            cateArray.put(item.key);
        }
        params.put("categories",cateArray.toString());
        String url = ApiUrls.setCategoryUrl();
        return new SetCategoryRequest(url, params, callback);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] byteData) {
        Response returnData = null;
        try {
            String content;
            content = new String(byteData);
            Logger.debug("request", content);
            JSONObject responseObj = new JSONObject(content);
            JSONObject data = responseObj.optJSONObject("data");
            if(data != null){
                String message = data.optString("message");
                returnData = Response.success(message, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                returnData = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnData = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        return returnData;
    }
}
