package com.yandex.metrica.push.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Drops a bundle without "yamp" and a push id already seen, reports the receive, then hands the
 * push on as silent or visible.
 */
public final class DefaultPushBundleHandler implements PushBundleHandler {

    @Override
    public void handleBundle(Context context, Bundle bundle) {
        PushPayload pushPayload = new PushPayload(context, bundle);
        if (!pushPayload.hasPayload) {
            return;
        }
        PushSdk sdk = PushSdk.getInstance(context);
        if (!TextUtils.isEmpty(pushPayload.notificationId)) {
            if (sdk.history.recordPush(pushPayload.notificationId, pushPayload.deliveryTime)) {
                return;
            }
            sdk.components.getEventApi().reportReceive(pushPayload.notificationId);
        }
        if (pushPayload.silent) {
            sdk.components.getMessageHandler().handleSilentPush(context, pushPayload);
        } else {
            sdk.components.getMessageHandler().handleVisiblePush(context, pushPayload);
        }
    }
}
