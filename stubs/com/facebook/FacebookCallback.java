// Stands in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core); the
// stand-in LoginButton only ever calls onError.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
