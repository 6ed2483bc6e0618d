// Stand-in for the Facebook SDK (sign-in service): the Graph call for the signed-in user's own profile, answered from the
// current Profile (id and name) on the main thread; any other path, or no sign-in, answers with no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No network call and no task is returned, unlike the SDK; the callback still comes on the
     * main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(answer()));
                }
            }
        });
    }

    private JSONObject answer() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())
                || profile == null || !profile.getId().equals(graphPath)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", profile.getId());
            json.put("name", profile.getName());
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
