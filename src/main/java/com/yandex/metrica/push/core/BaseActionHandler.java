package com.yandex.metrica.push.core;

import android.content.Context;
import android.content.Intent;

/**
 * Opens an activity of this app for a notification action.
 */
public abstract class BaseActionHandler implements ActionHandler {

    /**
     * Starts the activity the intent names, in this app's package, with the payload as the
     * ".extra.payload" extra; a null intent opens nothing.
     */
    protected static void openActivity(Context context, Intent intent, String payload) {
        if (intent == null) {
            return;
        }
        intent.setClassName(context, intent.getComponent().getClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(".extra.payload", payload);
        context.startActivity(intent);
    }

    /**
     * Names the activity only: openActivity puts it in this app's package.
     */
    protected static Intent createIntent(String activityClass) {
        return new Intent().setClassName("", activityClass);
    }
}
