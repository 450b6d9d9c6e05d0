/*
 * Fans every reporting call out to a list of EventReporter sinks in list order, so an empty list
 * makes each call do nothing. A process-wide instance is shared by the push code, while the public
 * constructor also allows separate broadcasters.
 */
package com.yandex.metrica.push.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventReporterBroadcaster implements EventReporter {
    private static final EventReporterBroadcaster instance
        = new EventReporterBroadcaster();

    public static EventReporterBroadcaster getInstance() {
        return instance;
    }

    /**
     * PushSdk swaps in a new list instead of adding to this one, so a loop already running over
     * the old list keeps iterating that list.
     */
    public List<EventReporter> reporters;

    public EventReporterBroadcaster() {
        reporters = new ArrayList<>();
    }

    @Override
    public void onResume() {
        for (EventReporter reporter: reporters) {
            reporter.onResume();
        }
    }

    @Override
    public void onPause() {
        for (EventReporter reporter : reporters) {
            reporter.onPause();
        }
    }

    @Override
    public void reportEvent(String eventName) {
        for (EventReporter reporter: reporters) {
            reporter.reportEvent(eventName);
        }
    }

    @Override
    public void reportEvent(String eventName, Map<String, Object> attributes) {
        for (EventReporter reporter: reporters) {
            reporter.reportEvent(eventName, attributes);
        }
    }

    @Override
    public void reportError(String message, Throwable error) {
        for (EventReporter reporter: reporters) {
            reporter.reportError(message, error);
        }
    }
}
