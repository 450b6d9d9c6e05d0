package com.yandex.metrica.push.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reports an additional action of a push as a custom action, with the payload as its id.
 */
public final class AdditionalActionHandler implements ActionHandler {
    @Override
    public void handle(Context context, String pushId, String payload, String activityClass, String uri) {
        if (!TextUtils.isEmpty(pushId)) {
            PushSdk.getInstance(context).components.getEventApi().reportCustom(pushId, payload);
        }
    }
}
