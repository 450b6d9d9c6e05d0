package com.yandex.metrica.push.core;

import android.content.Context;

/**
 * Интерфейс для обработки сообщений зарегистрированному подписчику
 */
public interface PushMessageHandler {
    /**
     * Handles a push that was already parsed, as either silent or visible.
     */
    void handleSilentPush(Context context, PushPayload pushPayload);
    void handleVisiblePush(Context context, PushPayload pushPayload);
}
