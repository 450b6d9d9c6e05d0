package com.yandex.metrica.push.core;

/**
 * What the user did with a push notification.
 */
public enum ActionKind {
    CLEAR,
    CLICK,
    ADDITIONAL_ACTION
}
