package com.obbetix.log;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests: this drops the process-wide database helper, so
 * each test starts with a new database. Call it from an @After method.
 */
public final class TestDb {

    private TestDb() {
    }

    public static void reset() throws Exception {
        Field field = FitnessDatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        FitnessDatabaseHelper helper = (FitnessDatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
