/*
 * Turns each reporting call into a PushEvent, either a token event or a notification action event.
 * It passes the event's type, custom id, value and params to one static call into the metrica
 * library.
 */
package com.yandex.metrica.push.core;

public class PushEventReporter implements PushEventApi {
    @Override
    public void reportToken(String token) throws RuntimeException  {
        send(new PushTokenEvent(token));
    }

    @Override
    public void reportTokenUpdate(String token) {
        // A token update is sent exactly like a first token report, because both build the same
        // event.
        send(new PushTokenEvent(token));
    }

    @Override
    public void reportReceive(String id) {
        send(new NotificationActionEvent(id, NotificationActionEvent.ActionType.RECEIVE));
    }

    @Override
    public void reportDismiss(String id) {
        send(new NotificationActionEvent(id, NotificationActionEvent.ActionType.DISMISS));
    }

    @Override
    public void reportOpen(String id) {
        send(new NotificationActionEvent(id, NotificationActionEvent.ActionType.OPEN));
    }

    @Override
    public void reportCustom(String id, String customId) {
        send(new NotificationActionEvent(id, NotificationActionEvent.ActionType.CUSTOM, customId));
    }

    /**
     * Exceptions from the send are not caught here; SafePushEventReporter catches them for every
     * call except reportToken.
     */
    private static void send(PushEvent event) {
        com.yandex.metrica.p.rce(event.getType(), event.getCustomId(), event.getValue(), event.getParams());
    }
}
