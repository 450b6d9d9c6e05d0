package com.yandex.metrica.push.core;

import android.content.Context;

/**
 * Shows a visible push to the user.
 */
public interface PushNotificationShower {
    void showNotification(Context context, PushPayload pushPayload);
}
