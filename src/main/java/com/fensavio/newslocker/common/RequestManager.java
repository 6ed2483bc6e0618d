package com.fensavio.newslocker.common;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fensavio.newslocker.NewsLockerApplication;

/**
 * Holds the app's one Volley request queue; every BaseRequest is sent through it.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager() {
        // Built on the application object, so the queue does not hold on to any activity.
        requestQueue = Volley.newRequestQueue(NewsLockerApplication.getInstance());
    }

    /**
     * Synchronized so two threads calling at once cannot each build their own queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void addRequest(Request request) {
        requestQueue.add(request);
    }
}
