/*
 * Handles a notification dismissal by reporting a dismiss event through the PushSdk event API; an
 * empty or null push id is ignored, and the other arguments are unused.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.text.TextUtils;

public final class DismissActionHandler implements ActionHandler {
    @Override
    public void handle(Context context, String pushId, String payload, String activityClass, String uri) {
        if (!TextUtils.isEmpty(pushId)) {
            PushSdk.getInstance(context).components.getEventApi().reportDismiss(pushId);
        }
    }
}
