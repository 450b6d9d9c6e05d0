package com.yandex.metrica.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap and the dismiss of a push notification (the intent's action is the
 * ActionKind) and passes them to the dispatcher.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    static final String EXTRA_PUSH_ID = ".extra.push_id";
    static final String EXTRA_PAYLOAD = ".extra.payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushSdk.getInstance(context).components.getDispatcher().dispatch(context,
                intent.getStringExtra(EXTRA_PUSH_ID), intent.getStringExtra(EXTRA_PAYLOAD),
                ActionKind.valueOf(intent.getAction()), null, null);
    }
}
