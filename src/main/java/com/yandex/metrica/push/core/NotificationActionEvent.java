/*
 * Describes a user action on a notification as a notification-type push event. Its value is JSON
 * with the notification id and an action object whose type is the enum label.
 */
package com.yandex.metrica.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationActionEvent extends BasePushEvent {

    private final String notificationId;
    private final ActionType type;
    private final String customId;

    NotificationActionEvent(String notificationId, ActionType type) {
        this(notificationId, type, null);
    }

    NotificationActionEvent(String notificationId, ActionType type, String customId) {
        super(EventType.EVENT_NOTIFICATION);
        this.notificationId = notificationId;
        this.type = type;
        this.customId = customId;
    }

    @Override
    public String getValue() {
        JSONObject object = new JSONObject();
        try {
            // A null id makes put remove the key, so the JSON then has no notification_id.
            object.put("notification_id", notificationId);
            JSONObject action = new JSONObject();
            action.put("type", type.label);
            // Only CUSTOM actions carry an id. For example, OPEN for "42" yields notification_id
            // "42" and action type "open" with no id key.
            if (ActionType.CUSTOM == type) {
                action.put("id", customId);
            }
            object.put("action", action);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    public enum ActionType {
        RECEIVE("receive"),
        DISMISS("dismiss"),
        OPEN("open"),
        CUSTOM("custom");

        private final String label;

        ActionType(String label) {
            this.label = label;
        }
    }
}
