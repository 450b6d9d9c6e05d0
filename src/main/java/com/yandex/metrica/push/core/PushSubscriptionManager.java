package com.yandex.metrica.push.core;

/**
 * Subscription component of the push components; nothing is asked of it yet.
 */
public interface PushSubscriptionManager {
}
