/*
 * Broadcast receiver that forwards every broadcast, whatever its intent, to the listener given at
 * construction; with a null listener broadcasts are ignored.
 */
package com.obbetix.log.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener != null) {
            listener.receivedBroadcast();
        }
    }

    public interface NetworkChangeListener {
        void receivedBroadcast();
    }
}
