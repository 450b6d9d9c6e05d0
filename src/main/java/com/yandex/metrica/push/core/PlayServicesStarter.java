/*
 * Single-step contract for starting push registration with a context.
 */
package com.yandex.metrica.push.core;

import android.content.Context;

public interface PlayServicesStarter {
    void start(Context context);
}
