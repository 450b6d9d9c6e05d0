/*
 * Routes each push action to the handler registered for its kind, keeping one handler per
 * ActionKind in a map that the three setters fill and dispatch reads.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ActionRouter implements ActionDispatcher {

    /**
     * Holds one handler per kind, so a later setter call for the same kind replaces the earlier
     * handler.
     */
    private Map<ActionKind, ActionHandler> handlers;

    ActionRouter() {
        handlers = new HashMap<>();
    }

    @Override
    public void dispatch(Context context, String pushId, String payload, ActionKind actionKind, String activityClass, String uri) {
        ActionHandler handler = handlers.get(actionKind);
        // An action kind with no registered handler is dropped without any report.
        if (handler != null) {
            handler.handle(context, pushId, payload, activityClass, uri);
        }
    }

    @Override
    public void setClearHandler(ActionHandler handler) {
        handlers.put(ActionKind.CLEAR, handler);
    }

    @Override
    public void setClickHandler(ActionHandler handler) {
        handlers.put(ActionKind.CLICK, handler);
    }

    @Override
    public void setAdditionalActionHandler(ActionHandler handler) {
        handlers.put(ActionKind.ADDITIONAL_ACTION, handler);
    }
}
