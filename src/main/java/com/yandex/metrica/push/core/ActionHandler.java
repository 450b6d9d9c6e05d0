/*
 * Callback contract that receives one push action's id, payload, target activity class and uri.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

public interface ActionHandler {
    void handle(Context context, String pushId, String payload, String activityClass, String uri);
}
