// Stands in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which no
// registry serves: the token is made once (a random UUID), kept in the app's SharedPreferences,
// and that one is returned after.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // The real SDK finds the app through FirebaseApp; the stand-in asks the framework.
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs.getString("fcm_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("fcm_token", token).apply();
        }
        return token;
    }
}
