/*
 * Turns a parsed push into app-side effects. A silent push becomes a broadcast carrying the
 * payload, limited to the app's own package. A visible push is passed to the notification shower
 * held by PushSdk.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class DefaultPushMessageHandler implements PushMessageHandler {

    @Override
    public void handleSilentPush(Context context, PushPayload pushPayload) {
        // Собираем интент и отсылаем широковещательное сообщение.
        String action = context.getPackageName()
                + ".action"
                + ".ymp.SILENT_PUSH_RECEIVE";
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app, so other apps do not
        // get the payload.
        intent.setPackage(context.getPackageName());
        intent.putExtra(".extra.payload", pushPayload.payload);
        context.sendBroadcast(intent);
        // A silent push is reported as opened right after broadcasting, and only when it carries a
        // non-empty notification id.
        if (!TextUtils.isEmpty(pushPayload.notificationId)) {
            PushSdk.getInstance(context).components.getEventApi().reportOpen(pushPayload.notificationId);
        }
    }

    @Override
    public void handleVisiblePush(Context context, PushPayload pushPayload) {
        // Обычная нотификация
        PushSdk.getInstance(context).components.getNotificationShower().showNotification(context, pushPayload);
    }
}
