/*
 * Fetches one page of wallpapers, parses it into a ListResult and replaces the inherited language
 * header with a country value. On page 1 the raw JSON is saved before parsing, so the saved copy
 * is replaced even when parsing then fails. The country is read from preferences and, when empty,
 * taken from the device locale and saved.
 */
package com.fensavio.newslocker.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.ListResult;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class WallpaperRequest extends EncodedRequest {

    public int page;

    public WallpaperRequest(String url, Map params, ResponseCallback callback, int page) {
        super(url, params, callback);
        this.page = page;
    }

    public static WallpaperRequest create(ResponseCallback callback, int page, int perPage) {
        Map params = new HashMap();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(perPage));
        String url = ApiUrls.wallpaperUrl();
        return new WallpaperRequest(url, params, callback, page);
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String strData = new String(data);
        Logger.verbose("Wallpaper", "data:" + strData);
        // the raw first page is kept in preferences
        if (page == 1) {
            PrefsManager.getInstance().putString("wallpaper_first_page_content", strData);
        }
        ListResult result = NewsJsonParser.parseWallpapers(strData);

        // A count of -1 marks a failed parse and becomes a Volley error, unlike TopicRequest,
        // which reports empty data as a null success.
        if (result == null || result.count == -1) {
            return Response.error(new VolleyError("no data"));
        }

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map getHeaders() {
        Map headers = super.getHeaders();

        // Whatever language value the parent set is dropped here and replaced with the country
        // below.
        headers.remove("fjoys-language");

        String country = PrefsManager.getInstance().getString("WALLPAPER_COUNTRY", "");
        // The locale is only read when nothing is stored, so once saved, a later locale change on
        // the device does not change this header.
        if (TextUtils.isEmpty(country)) {
            country = DeviceUtils.getLocale();
            PrefsManager.getInstance().putString("WALLPAPER_COUNTRY", country);
        }

        headers.put("fjoys-language", country);

        return headers;
    }
}
