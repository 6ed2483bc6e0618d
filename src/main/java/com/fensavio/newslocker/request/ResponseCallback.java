/*
 * Receives the outcome of a request: the parsed value or the Volley error, plus the request's tag.
 */
package com.fensavio.newslocker.request;

import com.android.volley.VolleyError;

public interface ResponseCallback {

    void onResponseFailure(VolleyError ex, Object tag);

    void onResponseSuccess(Object response, Object tag, boolean cache);

}
