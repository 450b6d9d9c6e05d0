/*
 * Gives access to the app-private SharedPreferences file named after the package plus ".STORAGE".
 * Each call asks the context again, and the platform returns the same store for the same name.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushPreferences {

    private final Context context;
    private final String storageName;

    public PushPreferences(Context context) {
        this(context, ".STORAGE");
    }

    private PushPreferences(Context context, String storageName) {
        this.context = context;
        // Example: package com.example.app gives the file name com.example.app.STORAGE.
        this.storageName = this.context.getPackageName() + storageName;
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }
}
