// Stands in for the AppMetrica SDK's internal push-event call com.yandex.metrica.p.rce
// (com.yandex.android:mobmetricalib, shipped with that short name), which no registry serves:
// the event is written to the log with its fields, nothing is sent.
package com.yandex.metrica;

import android.util.Log;

import java.util.Map;

public final class p {
    public static void rce(int type, String customId, String value, Map<String, String> params) {
        Log.i("YandexMetrica", "push event " + type + " " + customId + " " + value + " " + params);
    }
}
