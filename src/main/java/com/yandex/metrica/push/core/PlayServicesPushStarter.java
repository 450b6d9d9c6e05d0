/*
 * Starts push registration through PushService only when Google Play services report SUCCESS for
 * this context. Any other status is instead reported as an event to every registered reporter.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yandex.metrica.push.PushService;

public final class PlayServicesPushStarter implements PlayServicesStarter {
    @Override
    public void start(Context context) {
        boolean available =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
        if (available) {
            PushService.register(context);
        } else {
            EventReporterBroadcaster broadcaster = EventReporterBroadcaster.getInstance();
            broadcaster.reportEvent("Google play services not available");
        }
    }
}
