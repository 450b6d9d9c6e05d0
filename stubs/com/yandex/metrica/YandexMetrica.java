// Stands in for AppMetrica's YandexMetrica (com.yandex.android:mobmetricalib), which no registry
// serves: each event is written to the log with its attributes, nothing is sent.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    public static void reportEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, eventName + " " + attributes);
    }

    public static IReporter getReporter(Context context, final String apiKey) {
        return new IReporter() {
            @Override
            public void onResumeSession() {
            }

            @Override
            public void onPauseSession() {
            }

            @Override
            public void reportEvent(String eventName, Map<String, Object> attributes) {
                Log.i(TAG, apiKey + ": " + eventName + " " + attributes);
            }

            @Override
            public void reportError(String message, Throwable error) {
                Log.e(TAG, apiKey + ": " + message, error);
            }
        };
    }
}
