package com.fensavio.newslocker.request;

import com.android.volley.x;

/**
 * Both methods receive the request itself as the tag.
 */
public interface ResponseCallback {

    void onResponseFailure(x ex, Object tag);

    /**
     * EncodedRequest's listener always passes false for cache.
     */
    void onResponseSuccess(Object response, Object tag, boolean cache);

}
