/*
 * Builds and posts one notification per push id on the app's default-importance channel, with the
 * app label as title and the payload as text. Tapping or dismissing it fires a broadcast to
 * NotificationActionReceiver whose action is the ActionKind name and whose extras carry the push
 * id and payload. On Android 8 and later the channel is created before each post, because a
 * notification there must name an existing channel.
 */
package com.yandex.metrica.push.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the push with the app's name and icon and the payload as its text, tagged with the push
 * id; a tap and a dismiss go to NotificationActionReceiver.
 */
public final class DefaultPushNotificationShower implements PushNotificationShower {

    /**
     * Channel id for every push; the channel's visible name is the app label.
     */
    private static final String CHANNEL_ID = "ymp_push";
    /**
     * A fixed id: the push id passed as tag to notify tells notifications apart. A second push
     * with the same id replaces the first, and pushes without an id share one slot.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void showNotification(Context context, PushPayload pushPayload) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        CharSequence appName = context.getPackageManager().getApplicationLabel(appInfo);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this can run on
            // every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(appInfo.icon)
                .setContentTitle(appName)
                .setContentText(pushPayload.payload)
                .setAutoCancel(true)
                .setContentIntent(actionIntent(context, pushPayload, ActionKind.CLICK))
                .setDeleteIntent(actionIntent(context, pushPayload, ActionKind.CLEAR))
                .build();
        manager.notify(pushPayload.notificationId, NOTIFICATION_ID, notification);
    }

    /**
     * One broadcast per push and kind: the request code is taken from the push id.
     */
    private static PendingIntent actionIntent(Context context, PushPayload pushPayload, ActionKind kind) {
        Intent intent = new Intent(context, NotificationActionReceiver.class)
                .setAction(kind.name())
                .putExtra(NotificationActionReceiver.EXTRA_PUSH_ID, pushPayload.notificationId)
                .putExtra(NotificationActionReceiver.EXTRA_PAYLOAD, pushPayload.payload);
        // A null push id gives request code 0. The two kinds differ by action, so a push's click
        // and clear intents stay separate. FLAG_UPDATE_CURRENT puts the latest extras into any
        // matching intent, including one for a push whose id has the same hash.
        int requestCode = pushPayload.notificationId == null ? 0 : pushPayload.notificationId.hashCode();
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
