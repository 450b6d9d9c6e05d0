package com.yandex.metrica.push.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time info of a push, the "d" object of "yamp": "a" is the delivery time in milliseconds.
 */
public final class PushTimeInfo {

    public final Long timestamp;

    /**
     * Throws when "a" is missing or not a number.
     */
    public PushTimeInfo(Context context, JSONObject json) throws JSONException {
        timestamp = json.getLong("a");
    }
}
