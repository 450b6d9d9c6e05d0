// Stands in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core): the
// error every stand-in login ends in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
