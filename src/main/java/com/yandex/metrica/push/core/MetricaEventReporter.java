/*
 * Adapts EventReporter onto a YandexMetrica reporter obtained for an API key. Resume and pause map
 * to session calls, and every event and error is tagged with version 4.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

import com.yandex.metrica.IReporter;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public final class MetricaEventReporter implements EventReporter {

    private final IReporter reporter;

    public MetricaEventReporter(Context context, String apikey) {
        reporter = YandexMetrica.getReporter(context, apikey);
    }

    @Override
    public void onResume() {
        reporter.onResumeSession();
    }

    @Override
    public void onPause() {
        reporter.onPauseSession();
    }

    @Override
    public void reportEvent(String eventName) {
        // The cast selects the map overload, so events without attributes still get the version
        // tag.
        reportEvent(eventName, (Map<String, Object>) null);
    }

    @Override
    public void reportEvent(String eventName, Map<String, Object> attributes) {
        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }
        // A map passed by the caller is modified in place, gaining or overwriting version_code.
        attributes.put("version_code", "4");
        reporter.reportEvent(eventName, attributes);
    }

    @Override
    public void reportError(String description, Throwable error) {
        reporter.reportError("version_code = 4;" + description, error);
    }
}
