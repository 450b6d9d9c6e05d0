/*
 * Holds the process-wide push state, created lazily on the first getInstance. It registers a
 * Metrica reporter with the shared broadcaster, then builds the Play services starter, the
 * preferences, the push history read from them and the default components. Other push classes
 * reach their collaborators through this instance.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PushSdk {

    private static final String YANDEX_METRICA_API_KEY = "YOUR_METRICA_API_KEY";
    private static volatile PushSdk instance;
    private static final Object instanceLock = new Object();
    public final Context context;
    public String token;
    public String projectNumber;
    public PlayServicesStarter starter;
    public PushPreferences preferences;
    public PushHistory history;
    public PushComponents components;

    public static PushSdk getInstance(Context context) {
        // Double-checked locking on a volatile field builds the instance once, even under
        // concurrent first calls; later calls ignore the context passed in.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    // The application context is kept so that an activity or service passed in is
                    // not held for the life of the process.
                    instance = new PushSdk(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PushSdk(Context context) {
        this.context = context;
        // инициализация провайдера метрики.
        EventReporterBroadcaster broadcaster = EventReporterBroadcaster.getInstance();
        EventReporter metrica = new MetricaEventReporter(context, YANDEX_METRICA_API_KEY);
        // The reporter list is copied and swapped rather than appended to, so a broadcast loop
        // already running over the old list is unaffected.
        List<EventReporter> reporters = new ArrayList<>(broadcaster.reporters);
        reporters.add(metrica);
        broadcaster.reporters = reporters;
        starter = new PlayServicesPushStarter();
        preferences = new PushPreferences(context);
        // history must follow preferences, since its constructor reads stored ids from them.
        history = new PushHistory(preferences);
        components = new DefaultPushComponents();
    }
}
