/*
 * Handles instance ID token refreshes by logging an event through the shared
 * EventReporterBroadcaster and then asking PushService to refresh the push token.
 */
package com.yandex.metrica.push.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.yandex.metrica.push.PushService;
import com.yandex.metrica.push.core.EventReporterBroadcaster;

public class MetricaInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        final EventReporterBroadcaster eventReporterBroadcaster = EventReporterBroadcaster.getInstance();
        eventReporterBroadcaster.reportEvent("InstanceIDListenerService refresh token");
        // The service instance itself is passed as the Context.
        PushService.refreshToken(MetricaInstanceIDListenerService.this);
    }
}
