/*
 * Fetches a push token for a sender id through the Play services InstanceID bound at construction,
 * using the GCM scope.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public final class GcmTokenProvider {

    private InstanceID instanceId;

    public GcmTokenProvider(Context context) {
        instanceId = InstanceID.getInstance(context);
    }

    /**
     * @return токен или null в случае ошибки
     */
    public final String getToken(String senderId) {
        try {
            return instanceId.getToken(senderId, "GCM");
        } catch (IOException e) {
            EventReporterBroadcaster broadcaster = EventReporterBroadcaster.getInstance();
            broadcaster.reportError("Getting push token failed", e);
            return null;
        }
    }
}
