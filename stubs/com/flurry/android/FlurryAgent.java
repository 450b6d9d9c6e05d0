// Stands in for Flurry Analytics (com.flurry.android:analytics), which no registry serves: each
// event is written to the log, nothing is sent.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
    public static void logEvent(String eventId) {
        Log.i("FlurryAgent", eventId);
    }
}
