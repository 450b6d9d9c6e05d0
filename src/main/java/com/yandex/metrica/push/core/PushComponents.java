/*
 * Access point for the push pipeline's collaborators: message and bundle handling, notification
 * display, subscription, action dispatch and event reporting.
 */
package com.yandex.metrica.push.core;

/**
 * Интерфейс для получения компонентов пушей
 */
public interface PushComponents {
    PushMessageHandler getMessageHandler();
    PushBundleHandler getBundleHandler();
    PushNotificationShower getNotificationShower();
    PushSubscriptionManager getSubscriptionManager();
    ActionDispatcher getDispatcher();
    PushEventApi getEventApi();
}
