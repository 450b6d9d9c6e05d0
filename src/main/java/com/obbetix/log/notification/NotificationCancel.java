/*
 * Broadcast receiver that dismisses one posted notification: it takes the id from the intent's
 * "id" extra and cancels that id through the system NotificationManager.
 */
package com.obbetix.log.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NotificationCancel extends BroadcastReceiver {

    private AppEventsLogger facebookEvents;
    private FirebaseAnalytics firebaseEvents;

    @Override
    public void onReceive(Context context, Intent intent) {

        facebookEvents = AppEventsLogger.newLogger(context);
        firebaseEvents = FirebaseAnalytics.getInstance(context);

        // A missing "id" extra yields 1, so a bare intent cancels whatever notification was posted
        // under id 1.
        int notificationId = intent.getIntExtra("id", 1);
        Log.d("myLogs", "Notification Id: " + notificationId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not currently shown changes nothing.
        notificationManager.cancel(notificationId);

    }
}
