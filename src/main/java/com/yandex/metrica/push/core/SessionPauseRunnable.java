/*
 * A Runnable that tells every registered reporter to pause its session when run.
 */
package com.yandex.metrica.push.core;

public final class SessionPauseRunnable implements Runnable {
    @Override
    public void run() {
        EventReporterBroadcaster.getInstance().onPause();
    }
}
