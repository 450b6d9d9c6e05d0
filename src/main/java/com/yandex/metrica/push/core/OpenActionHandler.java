package com.yandex.metrica.push.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Reports the open, then starts either the named activity or the app's launcher activity.
 */
public final class OpenActionHandler extends BaseActionHandler {
    @Override
    public void handle(Context context, String pushId, String payload, String activityClass, String uri) {
        if (!TextUtils.isEmpty(pushId)) {
            PushSdk.getInstance(context).components.getEventApi().reportOpen(pushId);
        }
        // если нет activityClass, то открываем стандартный лаунчер
        openActivity(context,
            TextUtils.isEmpty(activityClass)
                ? getLaunchIntent(context)
                : createIntent(activityClass),
            payload);
    }

    /**
     * Returns null when the package has no launch intent, and openActivity receives that null. A
     * launcher entry whose name is no loadable class, such as an activity alias, keeps the launch
     * intent.
     */
    private static Intent getLaunchIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            String launchActivityClass = launchIntent.getComponent().getClassName();
            try {
                // The class is loaded by name so the intent names the launcher component
                // explicitly.
                Class activityClass = Class.forName(launchActivityClass);
                return new Intent(context, activityClass);
            } catch (ClassNotFoundException e) {
                return launchIntent;
            }
        }
        return null;
    }
}
