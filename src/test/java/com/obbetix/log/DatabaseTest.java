/*
 * Tests `FitnessDatabaseHelper` and its neighbours against a fresh database. The first test checks
 * the tables and seed rows created on first open, including that links between seeded rows resolve
 * and that image names match drawables. The second queries the exported content provider through
 * `ContentResolver`, including the URIs it rejects. The third restores from a backup file, and the
 * fourth checks unit labels from `MeasureUnits` under each unit preference. Each test gets its own
 * `helper`, which opens the database on the first `get...Database` call; the `@After` method
 * closes it.
 */
package com.obbetix.log;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The database: first start and its seed, the content provider, backup restore, unit labels.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FitnessDatabaseHelper helper = new FitnessDatabaseHelper(app);

    @After
    public void closeHelper() {
        // Closing releases the connection before the next test builds a new helper on the same
        // database file.
        helper.close();
    }

    /**
     * Reads column 0 of the first row as an int. An aggregate such as `count(*)` always yields one
     * row. Used on a plain column, a query that matches nothing would throw, because `moveToFirst`
     * fails.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Same as `count`, but reads a string; `group_concat` over no rows yields null.
     */
    private static String text(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    @Test
    public void firstStartCreatesTablesAndSeed() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The `like '%Table'` pattern counts only the app's tables, leaving out SQLite's and
        // Android's own tables.
        assertEquals(14, count(db, "select count(*) from sqlite_master where type='table' and name like '%Table'"));
        assertEquals(9, count(db, "select count(*) from BodyListTable"));
        // Here `count` reads the `measure_type` value itself, not a count: `Body weight` has type
        // 1, the weight type that maps to `"kg"` in the last test.
        assertEquals(1, count(db, "select measure_type from BodyListTable where title='Body weight'"));
        assertEquals(11, count(db, "select count(*) from MusclesTable"));
        assertEquals(25, count(db, "select count(*) from ExercisesListTable"));
        assertEquals(48, count(db, "select count(*) from MeasurementsExercisesTable"));
        // every link names a seeded exercise and measurement, every exercise a seeded muscle group
        assertEquals(0, count(db, "select count(*) from MeasurementsExercisesTable where id_exercise not in"
                + " (select _id from ExercisesListTable) or id_measure not in (select _id from MeasurementsTable)"));
        // Each exercise's muscle group must exist.
        assertEquals(0, count(db, "select count(*) from ExercisesListTable where id_group_muscles not in"
                + " (select _id from MusclesTable)"));
        // `group_concat` has no `order by`, so the expected string relies on the link rows being
        // returned in insertion order.
        assertEquals("Distance,Calories,Speed,Average speed", text(db, "select group_concat(m.title) from"
                + " MeasurementsExercisesTable me join MeasurementsTable m on m._id = me.id_measure where me.id_exercise = 25"));
        assertEquals("kg", text(db, "select unit from MeasurementsTable where _id = 1"));
        assertEquals("Cardio", text(db, "select m.title from ExercisesListTable e join MusclesTable m"
                + " on m._id = e.id_group_muscles where e._id = 25"));
        // the image each seeded exercise names is a drawable of the app
        Cursor c = db.rawQuery("select image_name from ExercisesListTable where image_type = 1", null);
        // 24 of the 25 seeded exercises name an image with `image_type` 1.
        assertEquals(24, c.getCount());
        while (c.moveToNext()) {
            // `getIdentifier` returns 0 when no drawable has that name; the name is the assertion
            // message, so a failure shows which one.
            assertTrue(c.getString(0), app.getResources().getIdentifier(c.getString(0), "drawable",
                    app.getPackageName()) != 0);
        }
        c.close();
        assertEquals(6, count(db, "select count(*) from QuotesTable"));
        assertEquals("Lao Tzu", text(db, "select author from QuotesTable where title like 'The journey%'"));
    }

    @Test
    public void anotherAppQueriesTheProvider() {
        ProviderInfo info = app.getPackageManager().resolveContentProvider("com.obbetix.log.FitnessDatabase", 0);
        // The authority must resolve to `CustomProvider`, and `exported` lets other apps query it.
        assertEquals(CustomProvider.class.getName(), info.name);
        assertTrue(info.exported);

        ContentResolver resolver = app.getContentResolver();
        Cursor c = resolver.query(CustomProvider.bodyListUri, null, null, null, null);
        assertEquals(9, c.getCount());
        c.moveToFirst();
        assertEquals("Body weight", c.getString(c.getColumnIndex("title")));  // newest first
        c.close();

        // Appending `"1"` selects the row whose `_id` is 1, `Calf`. So the unsorted query above,
        // whose first row is `Body weight`, does not return rows in ascending id order.
        c = resolver.query(Uri.withAppendedPath(CustomProvider.bodyListUri, "1"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Calf", c.getString(c.getColumnIndex("title")));
        c.close();

        // An explicit `"_id"` sort gives ascending ids, so the first exercise is `Crunches`, id 1.
        c = resolver.query(CustomProvider.exercisesListUri, new String[]{"_id", "title"}, null, null, "_id");
        assertEquals(25, c.getCount());
        c.moveToFirst();
        assertEquals("Crunches", c.getString(1));
        c.close();

        // matched and typed, but not queryable; and a path it does not know at all
        assertEquals("vnd.android.cursor.dir/vnd.com.obbetix.log.FitnessDatabase.BodyHistoryTable",
                resolver.getType(CustomProvider.bodyHistoryUri));
        // `BodyHistoryTable` has a type but no query, `"abc"` is not a numeric id, and
        // `WorkoutListTable` is not matched at all. Each must throw; `fail(path)` runs only if the
        // query returns, and names the path.
        for (String path : new String[]{"BodyHistoryTable", "BodyListTable/abc", "WorkoutListTable"}) {
            try {
                resolver.query(Uri.parse("content://com.obbetix.log.FitnessDatabase/" + path), null, null, null, null);
                fail(path);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("Wrong URI: "));
            }
        }
    }

    @Test
    public void restoreBackupReplacesTheDatabase() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Adds a tenth row to the nine seeded ones, so the backup differs from the database after
        // the delete below.
        db.execSQL("insert into BodyListTable (title, measure_type, position_index) values (?, 0, 9)",
                new Object[]{"Backed up"});
        // The helper is closed first, so the file is copied while no connection holds it open.
        helper.close();
        File backup = new File(app.getCacheDir(), "backup.db");
        Files.copy(app.getDatabasePath("Fitness44ADB").toPath(), backup.toPath());
        // Reopens the database and removes the row, leaving nine; only a real restore can bring
        // the count back to 10.
        helper.getWritableDatabase().delete("BodyListTable", "title = ?", new String[]{"Backed up"});

        assertTrue(helper.restoreBackup(backup.getPath()));
        assertEquals(10, count(helper.getReadableDatabase(), "select count(*) from BodyListTable"));

        // A missing backup file gives `false` and leaves the current database unchanged, still at
        // 10 rows.
        assertFalse(helper.restoreBackup(new File(app.getCacheDir(), "none.db").getPath()));
        assertEquals(10, count(helper.getReadableDatabase(), "select count(*) from BodyListTable"));
    }

    @Test
    public void unitLabelsFollowThePreference() {
        // With no preference stored the labels are metric: weight type 1 gives `kg`, length type 0
        // gives `cm`.
        assertEquals("kg", MeasureUnits.getMeasureUnit(app, 1));
        assertEquals("cm", MeasureUnits.getMeasureUnit(app, 0));
        assertEquals("km/h", MeasureUnits.getSpeedUnit(app));
        assertEquals("km", MeasureUnits.getDistanceUnit(app));

        // `commit` writes the preference synchronously, so the next reads see `"imperial"`.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_unit_of_measure), "imperial").commit();
        assertEquals("lbs", MeasureUnits.getMeasureUnit(app, 1));
        assertEquals("ft", MeasureUnits.getMeasureUnit(app, 0));
        assertEquals("mph", MeasureUnits.getSpeedUnit(app));
        assertEquals("mi", MeasureUnits.getDistanceUnit(app));
        // a database first made under the imperial setting stores imperial units
        assertEquals("lbs", text(helper.getReadableDatabase(), "select unit from MeasurementsTable where _id = 1"));

        // a value matching neither system gives each kind its own default label
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_unit_of_measure), "other").commit();
        // `"other"` matches neither system, so length falls back to `cm` and weight to `kg`.
        assertEquals("cm", MeasureUnits.getLengthUnit(app));
        assertEquals("kg", MeasureUnits.getWeightUnit(app));
    }
}
