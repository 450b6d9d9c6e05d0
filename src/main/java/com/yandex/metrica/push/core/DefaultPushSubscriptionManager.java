package com.yandex.metrica.push.core;

/**
 * The default subscription component.
 */
public final class DefaultPushSubscriptionManager implements PushSubscriptionManager {
}
