package com.yandex.metrica.push.core;

/**
 * Type codes of the push events passed to the metrica call.
 */
final class EventType {
    static final int EVENT_NOTIFICATION = 1;
    static final int EVENT_PUSH_TOKEN = 2;

    private EventType() {
    }
}
