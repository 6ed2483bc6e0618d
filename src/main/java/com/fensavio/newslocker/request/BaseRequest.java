/*
 * Wraps a Volley request so that results reach a ResponseCallback and each finished request can
 * feed timing statistics to StatsReporter. A caller builds a subclass and calls send(), which
 * hands the request to RequestManager and stamps startTime. Volley later calls deliverResponse or
 * deliverError, which forward to listeners made once in the constructor. Those listeners stamp
 * endTime, notify the callback, then call reportStats, which asks getRequestName for an endpoint
 * label and sends nothing once that label's persisted counter reaches its cap. Failures seen while
 * the network is up also write false to the KEY_SERVER_API preference.
 */
package com.fensavio.newslocker.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.common.RequestManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.HashMap;

public abstract class BaseRequest extends Request {
    /**
     * Wall-clock milliseconds, and reportStats uses only their differences. startTime is set in
     * send(), endTime in the listeners and dataTime in EncodedRequest.parseNetworkResponse.
     * responseTime and responseCode are read here but not written in this class.
     */
    public long startTime;
    public long responseTime;
    public long dataTime;
    public long endTime;
    public int responseCode;
    /**
     * May be null; both listeners check it before calling.
     */
    final ResponseCallback callback;
    /**
     * Cap on stats reports per endpoint label, enforced in getRequestName.
     */
    private static int maxRequestCount = 50;
    private RequestManager requestManager = RequestManager.getInstance();
    private final Response.Listener listener;
    private final Response.ErrorListener errorListener;

    public BaseRequest(int method, String url,
                       ResponseCallback callback) {
        // Volley gets no error listener because deliverError is overridden to use the one built
        // below.
        super(method, url, null);

        // getTag() runs here, before any subclass constructor body, so an override must not depend
        // on subclass fields.
        setTag(getTag());

        this.callback = callback;

        // The listeners come from overridable factory methods, so a subclass can change success or
        // failure handling while deliverResponse and deliverError stay fixed.
        this.listener = createSuccessListener();

        this.errorListener = createErrorListener();

        // With caching off, responses come from the network and the success callback passes
        // cache=false.
        setShouldCache(false);

    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    public abstract Object getTag();

    /**
     * Logs the URL, queues the request through RequestManager, and only then records startTime, so
     * the timing baseline is taken after queuing.
     */
    public void send() {
        System.out.println("getUrl==" + getUrl());
        requestManager.addRequest(this);
        startTime = System.currentTimeMillis();
    }

    protected Response.Listener createSuccessListener() {
        return new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                endTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onResponseSuccess(response, getTag(), false);
                }
                // Stats go out after the callback, with an empty error string for a success.
                reportStats("");
            }

        };
    }

    protected Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                endTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onResponseFailure(error, getTag());
                }

                Logger.verbose("request", "errro:" + error.getMessage());


                // A failure with the network up marks KEY_SERVER_API false; tracking requests, and
                // failures while offline, leave it unchanged.
                if (NetworkUtils.isNetworkAvailable(NewsLockerApplication.getInstance())) {
                    if (!(BaseRequest.this instanceof TrackingRequest)) {
                        PrefsManager.getInstance().putBoolean("KEY_SERVER_API",
                                false);
                    }
                }

                // 网络断开不需要统计
                if (NetworkUtils.isNetworkAvailable(NewsLockerApplication.getInstance())) {
                    reportStats(error.getMessage());
                }
            }

        };
    }

    /**
     * Sends one stats map only when getRequestName returns a label. All values are strings. For
     * example, startTime 1000, responseTime 1300, dataTime 1450 and endTime 1500 give
     * getResponseCodeTime 300, getDataTime 150 and totalTime 500. Calling this also bumps the
     * label's stored counter.
     */
    final void reportStats(String errorMessage) {
        String requestName = getRequestName();
        if (!TextUtils.isEmpty(requestName)) {
            HashMap statsObj = new HashMap();
            statsObj.put("request", requestName);
            statsObj.put("getResponseCodeTime",
                    String.valueOf(responseTime - startTime));
            statsObj.put("getDataTime", String.valueOf(dataTime - responseTime));
            statsObj.put("totalTime", String.valueOf(endTime - startTime));
            statsObj.put("responseCode", String.valueOf(responseCode));
            statsObj.put("error", errorMessage);
            // size is always sent empty, and detail holds the current network type.
            statsObj.put("size", "");
            statsObj.put("detail",
                    NetworkUtils.getNetworkType(
                            NewsLockerApplication.getInstance()).toString());

            StatsReporter.reportJson(statsObj);
        }
    }

    /**
     * Maps the runtime subclass to an endpoint label with instanceof checks, so the first matching
     * branch wins for a class that extends another listed one. Each call adds one to a counter
     * stored in PrefsManager under the label. A stored 48 becomes 49, which is below 50, so it is
     * saved and the label returned. A stored 49 becomes 50, so nothing is saved and an empty name
     * is returned, which suppresses the report. Classes matching no branch also get an empty name.
     */
    private String getRequestName() {
        String requestName = "";

        if (this instanceof CategoryRequest) {
            requestName = "News/cateList";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/cateList", count);
            } else {
                requestName = "";
            }

        } else if (this instanceof CommentListRequest) {
            requestName = "Comment/comments";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Comment/comments", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof LanguageRequest) {
            requestName = "News/languages";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/languages", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof NewsDetailRequest) {
            requestName = "News/newsDetail";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/newsDetail", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof CategoryNewsRequest) {
            requestName = "News/categoryNews";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/categoryNews", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof RecommendRequest) {
            requestName = "News/recommendList";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/recommendList", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PictureListRequest) {
            requestName = "Picture/pictureList";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Picture/pictureList", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PictureDetailRequest) {
            requestName = "Picture/pictureDetail";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Picture/pictureDetail", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PushRegisterRequest) {
            requestName = "Push/getPush";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Push/getPush", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PushListRequest) {
            requestName = "News/rList";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("News/rList", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof RegistrationRequest) {
            requestName = "Push/updateRegister";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Push/updateRegister", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PictureListRequest) {
            requestName = "Picture/pictureList";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Picture/pictureList", count);
            } else {
                requestName = "";
            }
        } else if (this instanceof PictureDetailRequest) {
            requestName = "Picture/pictureDetail";
            int count = PrefsManager.getInstance().getInt(requestName) + 1;

            if (count < maxRequestCount) {
                PrefsManager.getInstance().putInt("Picture/pictureDetail", count);
            } else {
                requestName = "";
            }
        }

        return requestName;
    }
}
