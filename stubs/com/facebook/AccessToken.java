// Stands in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core). Nobody
// signs in through the stand-ins, so none is ever made.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public String getToken() {
        return null;
    }
}
