/*
 * When the FCM token is refreshed, starts RegistrationIntentService so that the new token is sent
 * to the server.
 */
package com.obbetix.log.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
