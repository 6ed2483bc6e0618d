// Stand-in for the Facebook SDK (sign-in service): sign-in answers cancelled unless a test has set the account the
// service signs in with (setSignedInProfile); then it makes that profile and a token current and answers success.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private Profile signedInProfile;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored, where the SDK routes results through it.
        this.callback = callback;
    }

    /**
     * For tests: the account the sign-in service answers with; null makes every sign-in cancelled.
     */
    public void setSignedInProfile(Profile profile) {
        this.signedInProfile = profile;
    }

    /**
     * Answers at once and shows no sign-in screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Profile profile = signedInProfile;
        if (profile == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken("token-" + profile.getId());
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profile);
        if (callback != null) {
            callback.onSuccess(new LoginResult());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
