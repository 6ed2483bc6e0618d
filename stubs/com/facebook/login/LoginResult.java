// Stand-in for the Facebook SDK (sign-in service): a successful sign-in; its token is AccessToken's current one.
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
