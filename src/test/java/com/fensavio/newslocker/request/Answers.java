package com.fensavio.newslocker.request;

import com.android.volley.VolleyError;
import com.fensavio.newslocker.AppRun;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.ReplacementServer;

/** A ResponseCallback for tests: keeps each answer under the tag it came with. */
public class Answers implements ResponseCallback {

    /**
     * Keyed by identity, so equal tags from different requests stay apart.
     */
    public final Map<Object, Object> results = new IdentityHashMap<Object, Object>();
    public final Map<Object, VolleyError> errors = new IdentityHashMap<Object, VolleyError>();

    @Override
    public synchronized void onResponseSuccess(Object response, Object tag, boolean cache) {
        results.put(tag, response);
    }

    @Override
    public synchronized void onResponseFailure(VolleyError ex, Object tag) {
        errors.put(tag, ex);
    }

    /** Lets app time pass until count answers have come (at most 20 s of app time). */
    public void await(int count) {
        // 200 rounds of 100 ms make the 20 s limit. It returns early once count is reached, and
        // returns silently if it never is; callers must check the maps.
        for (int i = 0; i < 200 && results.size() + errors.size() < count; i++) {
            AppRun.settle(100);
        }
    }

    /** The per-request stats records the server has accepted on /Analysis/multi, by request name. */
    public static List<JSONObject> records(ReplacementServer server, String request) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONArray batch : server.analysisBatches()) {
            for (int i = 0; i < batch.length(); i++) {
                // optString gives "" when there is no request field, so such records never match a
                // non-empty name.
                if (request.equals(batch.getJSONObject(i).optString("request"))) {
                    found.add(batch.getJSONObject(i));
                }
            }
        }
        return found;
    }
}
