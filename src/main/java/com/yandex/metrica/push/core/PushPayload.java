/*
 * Parses a push bundle's yamp string as JSON and exposes fixed fields from it. A missing or
 * malformed yamp leaves the string fields null, silent false and the delivery time at the moment
 * of parsing.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Обертка над пуш бандлом.
 */
public final class PushPayload {
    // заранее считанный notification id
    public final String notificationId;
    // нужно показывать silent push или visible пуш
    public final boolean silent;
    // данные для приложения
    public final String payload;
    // время получения пуша
    public final long deliveryTime;
    // данные из поля d
    public final PushTimeInfo timeInfo;
    // есть ли в пуше поле yamp
    public final boolean hasPayload;

    public PushPayload(Context context, Bundle bundle) {
        String yampField = bundle.getString("yamp");
        JSONObject yamp;
        // hasPayload only tells that yamp was present, even when it then fails to parse.
        hasPayload = yampField != null;
        try {
            // Any parse failure, including a missing field, leaves yamp null, and every lookup
            // below then returns null.
            yamp = new JSONObject(yampField);
        } catch (Exception ignore) {
            yamp = null;
        }

        notificationId = optString(yamp, "a");
        // parseBoolean is true only for a case-insensitive "true", so an absent or other value
        // means a visible push.
        silent = Boolean.parseBoolean(optString(yamp, "b"));
        payload = optString(yamp, "c");
        timeInfo = parseTimeInfo(context, yamp);

        // Without time info, the local clock at construction is used as the delivery time.
        if (timeInfo == null) {
            deliveryTime = System.currentTimeMillis();
        } else {
            deliveryTime = timeInfo.timestamp.longValue();
        }
    }

    private static String optString(JSONObject json, String key) {
        return json != null ? json.optString(key, null) : null;
    }

    private static PushTimeInfo parseTimeInfo(Context context, JSONObject yamp) {
        // Field d holds JSON as a string. A bad value is reported to every reporter and treated as
        // absent, rather than failing the whole payload.
        if (yamp != null && yamp.has("d")) {
            String rawTimeInfo = yamp.optString("d");
            try {
                JSONObject json = new JSONObject(rawTimeInfo);
                return new PushTimeInfo(context, json);
            } catch (Exception e) {
                EventReporterBroadcaster.getInstance().reportError("Error parsing push notification", e);
            }
        }
        return null;
    }
}
