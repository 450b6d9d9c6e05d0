// Stands in for AppMetrica's IReporter (com.yandex.android:mobmetricalib), which no registry
// serves; YandexMetrica.getReporter returns one that writes to the log.
package com.yandex.metrica;

import java.util.Map;

public interface IReporter {
    void onResumeSession();

    void onPauseSession();

    void reportEvent(String eventName, Map<String, Object> attributes);

    void reportError(String message, Throwable error);
}
