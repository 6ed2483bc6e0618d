/*
 * Requests one picture album by id, sent as "mId" with the signed t/flag pair. The album is
 * parsed, and the raw JSON is saved under the picture id when parsing returns a result. The flow
 * matches NewsDetailRequest, minus the separate header.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.manager.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class PictureDetailRequest extends EncodedRequest {
    public String pictureId;
    public PictureDetailRequest(String url, Map params, ResponseCallback responseCallback, String pictureId) {
        super(url, params, responseCallback);
        this.pictureId = pictureId;
    }

    public static PictureDetailRequest create(String pictureId, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("mId", pictureId);
        params.put("t", String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        PictureDetailRequest request = new PictureDetailRequest(ApiUrls.pictureDetailUrl(), params, callback, pictureId);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        AlbumDetailBean result = new AlbumDetailBean();
        String text = new String(data);
        // The parser's return value replaces the bean created above, so a failed parse leaves
        // result null.
        result = NewsJsonParser.parseAlbumDetail(text);
        // A null parse skips the cache write but is still delivered as a successful null result,
        // so callers must null-check.
        if (null != result) {
            CacheManager.saveText(NewsLockerApplication.getInstance(), text, pictureId);
        }
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
