/*
 * Contract for routing one push action, with its push id, payload, target activity class and uri,
 * to a handler registered per action kind.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

/**
 * Интерфейс для получателя действий с пушами
 */
public interface ActionDispatcher {
    void dispatch(Context context, String pushId, String payload, ActionKind action, String activityClass, String uri);

    void setClearHandler(ActionHandler handler);

    void setClickHandler(ActionHandler handler);

    void setAdditionalActionHandler(ActionHandler handler);
}
