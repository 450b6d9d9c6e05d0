// Stands in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login). Every
// stand-in login fails, so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }
}
