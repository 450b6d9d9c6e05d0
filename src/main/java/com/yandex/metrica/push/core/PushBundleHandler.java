package com.yandex.metrica.push.core;

import android.content.Context;
import android.os.Bundle;

/**
 * Интерфейс для обработки сообщений на высоком уровне
 */
public interface PushBundleHandler {
    /**
     * Entry point for a raw push bundle.
     */
    void handleBundle(Context context, Bundle bundle);
}
