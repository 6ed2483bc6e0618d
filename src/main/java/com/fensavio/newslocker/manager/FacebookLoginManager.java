/*
 * Wraps the Facebook SDK login flow and forwards its outcomes to the registered LoginListener
 * objects. When the current profile changes, the tracker fetches profile fields through the Graph
 * API and uploads them to the app server with UserLoginRequest. The server reply arrives in
 * onResponseSuccess, which parses the user and stores the reply JSON in the "userinfo"
 * preferences. An empty or unparsable reply, or a failed request, logs the user out instead. The
 * stored JSON lets getUser and isLoggedIn work across restarts.
 */
package com.fensavio.newslocker.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.request.UserLoginRequest;
import com.fensavio.newslocker.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookLoginManager implements ResponseCallback {
    /**
     * Set only by init; getInstance returns null before init runs.
     */
    static FacebookLoginManager instance;
    public Context context;
    public List listeners;
    /**
     * Must receive activity results through onActivityResult, or the callbacks registered below
     * never run.
     */
    public CallbackManager callbackManager;
    UserInfo user;
    public ProfileTracker profileTracker;

    /**
     * Creates the instance on the first call only; later calls keep the first context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FacebookLoginManager(context);
        }
    }

    public static FacebookLoginManager getInstance() {
        return instance;
    }

    private FacebookLoginManager(Context context) {
        this.context = context;

        listeners = new ArrayList<>();

        callbackManager = CallbackManager.Factory.create();

        // The SDK result is not read here. Success, cancel and error are only forwarded as plain
        // notifications to every listener.
        LoginManager.getInstance().registerCallback(callbackManager
                , new FacebookCallback<LoginResult>() {
                    public void onSuccess(LoginResult loginResult) {
                        dispatchSuccess(loginResult);
                    }

                    public void onCancel() {
                        if (listeners != null) {
                            for (Object listener : FacebookLoginManager.this.listeners) {
                                ((LoginListener) listener).onCancel();
                            }
                        }
                    }

                    public void onError(FacebookException exception) {
                        if (listeners != null) {
                            for (Object listener : FacebookLoginManager.this.listeners) {
                                ((LoginListener) listener).onError();
                            }
                        }
                    }

                    public void dispatchSuccess(LoginResult loginResult) {
                        if (listeners != null) {
                            for (Object listener : FacebookLoginManager.this.listeners) {
                                ((LoginListener) listener).onSuccess();
                            }
                        }
                    }
                }
        );

        // The tracker watches profile changes for the lifetime of this manager.
        profileTracker = new ProfileTracker() {
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // Fetches the Graph profile only when a Facebook profile exists and no stored user
                // with a non-empty userId is known. In any other case every listener gets
                // loginMessageCallback(null).
                if (Profile.getCurrentProfile() != null && !(user != null && !TextUtils.isEmpty(user.userId))) {
                    requestUserProfile();
                } else if (listeners != null) {
                    for (Object listener : listeners) {
                        ((LoginListener) listener).loginMessageCallback(null);
                    }
                }
            }
        };

        // Loads any previously saved user from preferences so it is available before a new login.
        getUser();
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoggedIn() {
        // True when either an SDK access token or saved server login data exists, so losing the
        // token alone does not end the login state.
        return AccessToken.getCurrentAccessToken() != null || !TextUtils.isEmpty(FacebookLoginManager.getInstance().loadUserData());
    }

    public void login(Activity activity) {
        LoginManager.getInstance();
        // Opens the SDK login for the activity with the listed read permissions; the result comes
        // back through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity
                , Arrays.asList(new String[]{"public_profile", "user_about_me", "user_education_history", "user_events", "user_games_activity", "user_likes", "user_location", "user_relationships"}));

        // Reported when the login starts; onResponseSuccess reports a successful login separately.
        StatsReporter.reportNewsEvent(activity, 1, "setting", "facebooklogin", "", "", "");
    }

    public void logout() {
        try {
            // Clears the SDK session, the cached user and the stored JSON. Exceptions are printed
            // and swallowed, and isLoggedIn then depends only on the access token.
            LoginManager.getInstance().logOut();

            this.user = null;

            FacebookLoginManager.getInstance().saveUserData("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void requestUserProfile() {
        // The tracker calls this only after it has checked that a current profile exists.
        final Profile currentProfile = Profile.getCurrentProfile();
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                currentProfile.getId(), null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response != null) {
                                Logger.info("facebook", response.getRawResponse());

                                // Errors are swallowed, so a failed Graph call ends silently with
                                // no listener callback.
                                UserInfo info = NewsJsonParser.parseUserInfo(response.getJSONObject());
                                if (info != null) {
                                    // Adds a 70 dp square profile picture URL, converted to
                                    // pixels, before the info is sent to the server.
                                    info.avatar = currentProfile.getProfilePictureUri(DensityUtil.dpToPx(70.0F), DensityUtil.dpToPx(70.0F)).toString();
                                    uploadUserInfo(info);
                                }
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // This field list sets which profile fields the Graph API returns for parseUserInfo.
        parameters.putString("fields", "id,name,link,birthday,gender,locale,location,work,interested_in,languages,political,religion,sports,quotes,education");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void uploadUserInfo(UserInfo info) {
        // Passes this manager as the callback, so the reply lands in onResponseSuccess or
        // onResponseFailure.
        UserLoginRequest.createLoginRequest(info, this).send();
    }

    public void saveUserData(String jsonText) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("data", jsonText);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public String loadUserData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", 0);
        return sharedPreferences.getString("data", "");
    }

    public UserInfo getUser() {
        if (user == null) {
            // The parsed user is cached. If parseLogin returned null, the next call parses again.
            user = NewsJsonParser.parseLogin(loadUserData());
        }
        return user;
    }

    @Override
    public void onResponseSuccess(Object response, Object request, boolean cached) {
        // Only the login request is handled; replies to other requests are ignored.
        if (request instanceof UserLoginRequest) {
            String result = (String) response;

            if (!TextUtils.isEmpty(result)) {
                Logger.verbose("facebook", "server result: " + result);
                // The raw reply is stored only when it parses into a user. An unparsable reply
                // logs the user out, but listeners are still notified with null.
                user = NewsJsonParser.parseLogin(result);
                if (user != null) {
                    saveUserData(result);
                    StatsReporter.reportNewsEvent(context, 1, "setting", "facebookloginsuccess", "", "", "");
                } else {
                    logout();
                }

                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((LoginListener) listener).loginMessageCallback(user);
                    }
                }
            } else {
                logout();
            }
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request) {
        // Any failure of the login upload clears the local login state.
        if (request instanceof UserLoginRequest) {
            logout();
        }
    }
}
