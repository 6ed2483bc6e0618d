/*
 * Callbacks from FacebookLoginManager: SDK success, cancel and error, plus the server-parsed user
 * or null.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.UserInfo;

public abstract interface LoginListener {
    public abstract void onSuccess();

    public abstract void onCancel();

    public abstract void onError();

    public abstract void loginMessageCallback(UserInfo user);
}
