package com.yandex.metrica.push;

import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.push.core.GcmProjectNumberReader;
import com.yandex.metrica.push.core.GcmTokenProvider;
import com.yandex.metrica.push.core.PushSdk;

/**
 * Entry point of the push library: the registration, the token refresh and each push bundle.
 */
public final class PushService {

    private PushService() {
    }

    /**
     * Registers for pushes: gets the token for the manifest's project number and reports it.
     */
    public static void register(Context context) {
        updateToken(context, false);
    }

    /**
     * Gets the new token for the manifest's project number and reports the update.
     */
    public static void refreshToken(Context context) {
        updateToken(context, true);
    }

    public static void processPush(Context context, Bundle bundle) {
        PushSdk.getInstance(context).components.getBundleHandler().handleBundle(context, bundle);
    }

    /**
     * InstanceID blocks and must not be asked on the main thread, so the token is got on a thread
     * of its own; without a project number or a token nothing is reported.
     */
    private static void updateToken(Context context, final boolean update) {
        final PushSdk sdk = PushSdk.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.projectNumber = new GcmProjectNumberReader(sdk.context).getProjectNumber();
                if (sdk.projectNumber == null) {
                    return;
                }
                sdk.token = new GcmTokenProvider(sdk.context).getToken(sdk.projectNumber);
                if (sdk.token == null) {
                    return;
                }
                if (update) {
                    sdk.components.getEventApi().reportTokenUpdate(sdk.token);
                } else {
                    sdk.components.getEventApi().reportToken(sdk.token);
                }
            }
        }).start();
    }
}
