/*
 * Contract for analytics sinks: session resume and pause, named events with or without attributes,
 * and error reports.
 */
package com.yandex.metrica.push.core;

import java.util.Map;

/**
 * Интерфейс для репортов метрики
 */
public interface EventReporter {
    void onResume();
    void onPause();
    void reportEvent(String eventName);
    void reportEvent(String eventName, Map<String, Object> attributes);
    void reportError(String message, Throwable error);
}
