/*
 * Describes an event to send: a numeric type, a custom id, a string value and string parameters.
 */
package com.yandex.metrica.push.core;

import java.util.Map;

public interface PushEvent {
    int getType();

    String getCustomId();

    String getValue();

    Map<String, String> getParams();
}
