/*
 * Wraps a push token as a push-token-type event whose value is the token string itself.
 */
package com.yandex.metrica.push.core;

public final class PushTokenEvent extends BasePushEvent {

    private String token;

    PushTokenEvent(String token) {
        super(EventType.EVENT_PUSH_TOKEN);
        this.token = token;
    }

    @Override
    public String getValue() {
        return token;
    }
}
