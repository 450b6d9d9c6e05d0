/*
 * Receives push messages from Google Cloud Messaging, reports a receipt event through the shared
 * EventReporterBroadcaster, then passes the message bundle to PushService.
 */
package com.yandex.metrica.push.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.yandex.metrica.push.PushService;
import com.yandex.metrica.push.core.EventReporterBroadcaster;

public class MetricaGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender id is dropped; only the payload bundle is forwarded, with this service as the
        // Context.
        handlePush(this, data);
    }

    public void handlePush(Context context, Bundle data) {
        final EventReporterBroadcaster eventReporterBroadcaster = EventReporterBroadcaster.getInstance();
        eventReporterBroadcaster.reportEvent("GcmListenerService receive push");
        PushService.processPush(context, data);
    }
}
