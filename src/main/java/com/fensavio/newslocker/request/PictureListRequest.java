/*
 * Requests one page of picture albums in a category and can save the returned list locally under
 * the category name. cacheFlag is never sent to the server; it only decides, when the response is
 * parsed, whether a non-empty list is saved.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.manager.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class PictureListRequest extends EncodedRequest {
    public String category;
    public String lastId;
    /**
     * Only the value 1 enables saving; any other value turns it off.
     */
    public int cacheFlag;
    public int page;

    public PictureListRequest(String url, Map params, ResponseCallback responseCallback, String category, String lastId, int page, int cacheFlag) {
        super(url, params, responseCallback);
        this.category = category;
        this.lastId = lastId;
        this.cacheFlag = cacheFlag;
        this.page = page;
    }

    /**
     * The page size is fixed at 6. page is sent as text, lastId is sent unchanged, and cacheFlag
     * stays on the request object only.
     */
    public static PictureListRequest create(String category, String lastId, int page, int cacheFlag, ResponseCallback callback) {
        Map params = new HashMap();
        params.put("count", String.valueOf(6));
        params.put("category", category);
        params.put("lastId", lastId);
        params.put("page", String.valueOf(page));
        params.put("t", String.valueOf(ApiUrls.currentTimeSeconds()));
        params.put("flag", ApiUrls.signedFlag());
        PictureListRequest request = new PictureListRequest(ApiUrls.pictureListUrl(), params, callback, category, lastId, page, cacheFlag);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String json = new String(data);
        NewsResult result = NewsJsonParser.parsePictureAlbums(json);
        // Saving needs cacheFlag exactly 1 and at least one album. With cacheFlag 0, or an empty
        // list with cacheFlag 1, nothing is saved. Null or empty results are still returned as
        // success.
        if(null!=result&&null!=result.list&&result.list.size()>0&&cacheFlag==1){
            CacheManager.saveList(NewsLockerApplication.getInstance(), result.list, category);
        }
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
