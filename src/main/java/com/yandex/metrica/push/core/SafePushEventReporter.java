/*
 * Wraps each reporting call of PushEventReporter in a try block. Failures of token updates and
 * notification actions are swallowed and never reach the caller, while reportToken rethrows its
 * error.
 */
package com.yandex.metrica.push.core;

public final class SafePushEventReporter extends PushEventReporter {
    @Override
    public void reportToken(String token) {
        try {
            super.reportToken(token);
        } catch (Exception e) {
            // ошибка отправки токена пробрасывается дальше
            throw e;
        }
    }

    @Override
    public void reportTokenUpdate(String token) {
        try {
            super.reportTokenUpdate(token);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportReceive(String id) {
        try {
            super.reportReceive(id);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportDismiss(String id) {
        try {
            super.reportDismiss(id);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportOpen(String id) {
        try {
            super.reportOpen(id);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportCustom(String id, String customId) {
        try {
            super.reportCustom(id, customId);
        } catch (Exception e) {
        }
    }
}
