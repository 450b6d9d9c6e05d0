/*
 * Reporting contract for token registration and updates, and for per-push receive, dismiss, open
 * and custom actions.
 */
package com.yandex.metrica.push.core;

/**
 * Интерфейс для отчётов
 */
public interface PushEventApi {
    void reportToken(String token);

    void reportTokenUpdate(String token);

    void reportReceive(String pushId);

    void reportDismiss(String pushId);

    void reportOpen(String pushId);

    void reportCustom(String pushId, String customId);
}
