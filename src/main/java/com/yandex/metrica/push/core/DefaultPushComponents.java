/*
 * Bundles the push pipeline's collaborators into one holder. The public constructor builds default
 * bundle, message, notification, subscription, dispatcher and event-reporting implementations. The
 * private constructor stores them and wires three action handlers into the dispatcher. The getters
 * then hand back these same instances, since the fields are set only in the constructor.
 */
package com.yandex.metrica.push.core;

public final class DefaultPushComponents implements PushComponents {
    private ActionDispatcher dispatcher;
    private PushSubscriptionManager subscriptionManager;
    private PushNotificationShower notificationShower;
    private PushBundleHandler bundleHandler;
    private PushMessageHandler messageHandler;
    private PushEventApi eventApi;

    public DefaultPushComponents() {
        // The event API defaults to SafePushEventReporter, whose overrides swallow reporting
        // exceptions for every call except reportToken.
        this(new DefaultPushBundleHandler(), new DefaultPushMessageHandler(), new DefaultPushNotificationShower(), new DefaultPushSubscriptionManager(), new ActionRouter(), new SafePushEventReporter());
    }

    private DefaultPushComponents(PushBundleHandler bundleHandler, PushMessageHandler messageHandler, PushNotificationShower notificationShower, PushSubscriptionManager subscriptionManager, ActionDispatcher dispatcher, PushEventApi eventApi) {
        this.messageHandler = messageHandler;
        this.bundleHandler = bundleHandler;
        this.notificationShower = notificationShower;
        this.subscriptionManager = subscriptionManager;
        // The dispatcher must be assigned before the setter calls below, which register fresh
        // handlers on this same instance.
        this.dispatcher = dispatcher;
        this.eventApi = eventApi;
        // CLEAR goes to DismissActionHandler, CLICK to OpenActionHandler and ADDITIONAL_ACTION to
        // AdditionalActionHandler, so changing these lines changes which event each action reports.
        this.dispatcher.setClearHandler(new DismissActionHandler());
        this.dispatcher.setClickHandler(new OpenActionHandler());
        this.dispatcher.setAdditionalActionHandler(new AdditionalActionHandler());
    }

    @Override
    public PushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    @Override
    public PushBundleHandler getBundleHandler() {
        return bundleHandler;
    }

    @Override
    public PushNotificationShower getNotificationShower() {
        return notificationShower;
    }

    @Override
    public PushSubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    @Override
    public ActionDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public PushEventApi getEventApi() {
        return eventApi;
    }
}
