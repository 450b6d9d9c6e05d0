/*
 * Creates and seeds the app's SQLite database and can replace it with a backup file.
 * SQLiteOpenHelper calls onCreate once, when a connection is first opened on a file with no
 * schema. It creates fourteen tables, then fills quotes from a language-specific asset,
 * body-measure entries, exercises with their measurement links, muscle groups and measurements,
 * with titles from string resources. Tables refer to each other only through integer id columns
 * with no foreign keys, so the seed order matters only in that fixed _ids must agree.
 * restoreBackup closes the helper's connection, overwrites the database file and reopens it once.
 */
package com.obbetix.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Работа с бд
 */
public class FitnessDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide instance handed out by getInstance; built lazily and never cleared.
     */
    static private FitnessDatabaseHelper instance;
    private final String logTag = "myLogs";
    /**
     * Read for string resources, preferences, assets and the database path; the constructor keeps
     * whichever Context it is given, while getInstance passes the application context.
     */
    private Context context;

    /**
     * synchronized so two threads calling at the same time cannot build two instances; later calls
     * ignore their argument and return the first instance. Storing the application context keeps
     * the singleton from holding an Activity alive.
     */
    static public synchronized FitnessDatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new FitnessDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Name of the file in the app's database directory; restoreBackup overwrites the file at this
     * same name's database path.
     */
    private static final String DATABASE_NAME = "Fitness44ADB";

    /**
     * SQLiteOpenHelper compares this with the file's stored user_version: a fresh file runs
     * onCreate, a lower version runs onUpgrade, and a higher one goes to onDowngrade, whose
     * default throws.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Nothing is opened here; SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase or getReadableDatabase, which is when onCreate runs.
     */
    public FitnessDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction, so an exception anywhere below rolls
        // back every table and seed row and leaves the version unset, and the next open tries
        // onCreate again. Each _id is an integer primary key, an alias for SQLite's rowid; with
        // autoincrement a deleted id is not reused.
        Log.d(logTag, "--- onCreate database ---");

        // notifications table
        db.execSQL("create table NotificationsTable ("
                + "_id integer primary key autoincrement,"
                + "id_notification integer,"
                + "id_workout integer,"
                + "time_notification integer,"
                + "type_notification text" + ");");

        //body list table
        db.execSQL("create table BodyListTable ("
                + "_id integer primary key autoincrement,"
                + "measure_type integer,"
                + "title text unique,"
                + "position_index integer" + ");");

        //body history table
        db.execSQL("create table BodyHistoryTable ("
                + "_id integer primary key autoincrement,"
                + "id_body integer,"
                + "value float,"
                + "note text,"
                + "date_value integer,"
                + "date_text datetime" + ");");

        //exercises list table
        db.execSQL("create table ExercisesListTable ("
                + "_id integer primary key autoincrement,"
                + "title text unique,"
                + "description text,"
                + "image_type integer,"
                + "image_name text,"
                + "image_blob blob,"
                + "id_group_muscles integer,"
                + "timer_seconds integer,"
                + "timer_auto integer,"
                + " position_index integer" + ");");


        //muscle group table
        db.execSQL("create table MusclesTable ("
                + "_id integer primary key autoincrement,"
                + "title text unique,"
                + "position_index integer" + ");");


        //measurements table
        db.execSQL("create table MeasurementsTable ("
                + "_id integer primary key autoincrement,"
                + "title text,"
                + "unit text,"
                + "position_index integer,"
                + "unique (title,unit)" + ");");

        //measurements exercises table
        db.execSQL("create table MeasurementsExercisesTable ("
                + "_id integer primary key autoincrement,"
                + "id_exercise integer,"
                + "id_measure integer" + ");");

        //workout list table
        db.execSQL("create table WorkoutListTable ("
                + "_id integer primary key autoincrement,"
                + "title text unique,"
                + "position_index integer" + ");");


        //workout exercises list table
        db.execSQL("create table WorkoutExerciseListTable ("
                + "_id integer primary key autoincrement,"
                + "id_workout integer,"
                + "id_exercise integer,"
                + "position_index integer" + ");");


        //workout process list table
        db.execSQL("create table WorkoutProcessListTable ("
                + "_id integer primary key autoincrement,"
                + "date_workout integer,"
                + "date_start integer,"
                + "date_end integer,"
                + "is_done integer DEFAULT 0,"
                + "note text,"
                + "rest_time integer,"
                + "notification integer,"
                + "id_workout_template integer DEFAULT 0,"
                + "hardly integer,"
                + "date_workout_text datetime,"
                + "date_start_text datetime,"
                + "date_end_text datetime" + ");");

        //workout process exercise list table
        db.execSQL("create table WorkoutProcessExerciseListTable ("
                + "_id integer primary key autoincrement,"
                + "id_workout_process integer,"
                + "id_exercise integer,"
                + "is_done integer DEFAULT 0,"
                + "position_index integer" + ");");


        //set table
        db.execSQL("create table SetsTable ("
                + "_id integer primary key autoincrement,"
                + "date_time_set integer,"
                + "id_workout integer,"
                + "id_exercise integer,"
                + "hardly integer,"
                + "note text,"
                + "date_time_set_text datetime" + ");");

        //subsets table
        db.execSQL("create table SubSetsTable ("
                + "_id integer primary key autoincrement,"
                + "id_set integer,"
                + "id_measure integer,"
                + "value float" + ");");

        //quotes table
        db.execSQL("create table QuotesTable ("
                + "_id integer primary key autoincrement,"
                + "title text unique,"
                + "author text" + ");");

        // insert default data
        insertQuotes(db);

        // On the empty table the nine entries get autoincrement _ids 1 to 9 in call order, so
        // title9 becomes _id 1 and title2 _id 9. position_index sets their display order, and only
        // title2 has measure_type 1. A repeated title fails the unique constraint and is skipped,
        // shifting later ids down.
        insertBodyList(db, context.getString(R.string.body_measurements_title9), 0, 0);
        insertBodyList(db, context.getString(R.string.body_measurements_title8), 0, 1);
        insertBodyList(db, context.getString(R.string.body_measurements_title7), 0, 2);
        insertBodyList(db, context.getString(R.string.body_measurements_title6), 0, 3);
        insertBodyList(db, context.getString(R.string.body_measurements_title5), 0, 4);
        insertBodyList(db, context.getString(R.string.body_measurements_title4), 0, 5);
        insertBodyList(db, context.getString(R.string.body_measurements_title3), 0, 6);
        insertBodyList(db, context.getString(R.string.body_measurements_title1), 0, 7);
        insertBodyList(db, context.getString(R.string.body_measurements_title2), 1, 8);

        // Exercises are linked to measurement ids 1 to 6 before those measurement rows exist,
        // which works because the link table stores plain integers with no foreign key.
        insertDefaultExercises(db);

        // Muscle groups get fixed _ids 1 to 11 with position_index one less; the id_group_muscles
        // values given to the exercises refer to these ids.
        insertMuscle(db, 1, context.getString(R.string.muscle_group_title1), 0);
        insertMuscle(db, 2, context.getString(R.string.muscle_group_title2), 1);
        insertMuscle(db, 3, context.getString(R.string.muscle_group_title3), 2);
        insertMuscle(db, 4, context.getString(R.string.muscle_group_title4), 3);
        insertMuscle(db, 5, context.getString(R.string.muscle_group_title5), 4);
        insertMuscle(db, 6, context.getString(R.string.muscle_group_title6), 5);
        insertMuscle(db, 7, context.getString(R.string.muscle_group_title7), 6);
        insertMuscle(db, 8, context.getString(R.string.muscle_group_title8), 7);
        insertMuscle(db, 9, context.getString(R.string.muscle_group_title9), 8);
        insertMuscle(db, 10, context.getString(R.string.muscle_group_title10), 9);
        insertMuscle(db, 11, context.getString(R.string.muscle_group_title11), 10);

        // Measurement _ids are fixed because the exercise links use them as numbers: 1 weight, 2
        // reps, 3 distance, 4 calories, 5 speed, 6 average rate. Weight, distance and speed units
        // come from MeasureUnits for this context. Ids 5 and 6 share the speed unit, so
        // unique(title, unit) rejects one of them only if their two titles are equal.
        insertMeasurement(db, 1, context.getString(R.string.measure_list_weight),
                MeasureUnits.getWeightUnit(context), 0);
        insertMeasurement(db, 2, context.getString(R.string.measure_list_reps),
                context.getString(R.string.measure_unit_reps), 1);
        insertMeasurement(db, 3, context.getString(R.string.measure_list_distance),
                MeasureUnits.getDistanceUnit(context), 2);
        insertMeasurement(db, 4, context.getString(R.string.measure_list_calories),
                context.getString(R.string.measure_unit_calories), 3);
        insertMeasurement(db, 5, context.getString(R.string.measure_list_speed),
                MeasureUnits.getSpeedUnit(context), 4);
        insertMeasurement(db, 6, context.getString(R.string.measure_list_avg_rate),
                MeasureUnits.getSpeedUnit(context), 5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs: an existing database opened with a higher DATABASE_VERSION is stamped with
        // the new version but keeps its old tables, so schema edits in onCreate reach newly
        // created databases only.
        Log.d(logTag, "--- onUpdate database ---");
    }

    /**
     * Leaves _id to autoincrement; title is unique, so a repeated title makes insert return -1 and
     * the row is skipped without an exception.
     */
    private void insertBodyList(SQLiteDatabase db, String title, int type, int position) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("measure_type", type);
        cv.put("position_index", position);
        db.insert("BodyListTable", null, cv);
    }

    /**
     * Seeds 25 exercises with fixed _ids 1 to 25 and position_index equal to _id minus 1, each
     * linked to its measurement ids. After the image name come the muscle group _id, a 60-second
     * timer, timer_auto 0 and the position. For example, exercise 2 has muscle group 2 and gets
     * the link rows (2, 1) and (2, 2).
     */
    private void insertDefaultExercises(SQLiteDatabase db) {

        int id;

        // Because the _id is explicit and aliases the rowid, insert returns that same value, here
        // 1. If the insert fails, for example on a duplicate title, it returns -1, and the links
        // below are written with id_exercise -1.
        id = insertExercise(db,
                1,
                context.getString(R.string.exercise_title1),
                context.getString(R.string.exercise_description1),
                1,
                "exercise_image1",
                1, 60, 0, 0);
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                2,
                context.getString(R.string.exercise_title2),
                context.getString(R.string.exercise_description2),
                1,
                "exercise_image2",
                2, 60, 0, 1);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                3,
                context.getString(R.string.exercise_title3),
                context.getString(R.string.exercise_description3),
                1,
                "exercise_image3",
                3, 60, 0, 2);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                4,
                context.getString(R.string.exercise_title4),
                context.getString(R.string.exercise_description4),
                1,
                "exercise_image4",
                6, 60, 0, 3);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                5,
                context.getString(R.string.exercise_title5),
                context.getString(R.string.exercise_description5),
                1,
                "exercise_image5",
                2, 60, 0, 4);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                6,
                context.getString(R.string.exercise_title6),
                context.getString(R.string.exercise_description6),
                1,
                "exercise_image6",
                5, 60, 0, 5);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                7,
                context.getString(R.string.exercise_title7),
                context.getString(R.string.exercise_description7),
                1,
                "exercise_image7",
                6, 60, 0, 6);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                8,
                context.getString(R.string.exercise_title8),
                context.getString(R.string.exercise_description8),
                1,
                "exercise_image8",
                7, 60, 0, 7);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                9,
                context.getString(R.string.exercise_title9),
                context.getString(R.string.exercise_description9),
                1,
                "exercise_image9",
                6, 60, 0, 8);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                10,
                context.getString(R.string.exercise_title10),
                context.getString(R.string.exercise_description10),
                1,
                "exercise_image10",
                5, 60, 0, 9);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                11,
                context.getString(R.string.exercise_title11),
                context.getString(R.string.exercise_description11),
                1,
                "exercise_image11",
                4, 60, 0, 10);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        // Exercises 1, 12, 15 and 16 are the only ones linked to reps alone.
        id = insertExercise(db,
                12,
                context.getString(R.string.exercise_title12),
                context.getString(R.string.exercise_description12),
                1,
                "exercise_image12",
                4, 60, 0, 11);
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                13,
                context.getString(R.string.exercise_title13),
                context.getString(R.string.exercise_description13),
                1,
                "exercise_image13",
                2, 60, 0, 12);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                14,
                context.getString(R.string.exercise_title14),
                context.getString(R.string.exercise_description14),
                1,
                "exercise_image14",
                7, 60, 0, 13);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                15,
                context.getString(R.string.exercise_title15),
                context.getString(R.string.exercise_description15),
                1,
                "exercise_image15",
                2, 60, 0, 14);
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                16,
                context.getString(R.string.exercise_title16),
                context.getString(R.string.exercise_description16),
                1,
                "exercise_image16",
                1, 60, 0, 15);
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                17,
                context.getString(R.string.exercise_title17),
                context.getString(R.string.exercise_description17),
                1,
                "exercise_image17",
                3, 60, 0, 16);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                18,
                context.getString(R.string.exercise_title18),
                context.getString(R.string.exercise_description18),
                1,
                "exercise_image18",
                9, 60, 0, 17);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                19,
                context.getString(R.string.exercise_title19),
                context.getString(R.string.exercise_description19),
                1,
                "exercise_image19",
                8, 60, 0, 18);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                20,
                context.getString(R.string.exercise_title20),
                context.getString(R.string.exercise_description20),
                1,
                "exercise_image20",
                6, 60, 0, 19);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                21,
                context.getString(R.string.exercise_title21),
                context.getString(R.string.exercise_description21),
                1,
                "exercise_image21",
                7, 60, 0, 20);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                22,
                context.getString(R.string.exercise_title22),
                context.getString(R.string.exercise_description22),
                1,
                "exercise_image22",
                5, 60, 0, 21);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                23,
                context.getString(R.string.exercise_title23),
                context.getString(R.string.exercise_description23),
                1,
                "exercise_image23",
                10, 60, 0, 22);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        id = insertExercise(db,
                24,
                context.getString(R.string.exercise_title24),
                context.getString(R.string.exercise_description24),
                1,
                "exercise_image24",
                9, 60, 0, 23);
        insertMeasurementExercise(db, id, 1);   // weight
        insertMeasurementExercise(db, id, 2);   // reps

        // The last exercise has no description, image_type 0 and an empty image name. It uses
        // muscle group 11 and is measured by distance, calories, speed and average rate instead of
        // weight and reps.
        id = insertExercise(db,
                25,
                context.getString(R.string.exercise_title25),
                "",
                0,
                "",
                11, 60, 0, 24);
        insertMeasurementExercise(db, id, 3);   // distance
        insertMeasurementExercise(db, id, 4);   // calories
        insertMeasurementExercise(db, id, 5);   // speed
        insertMeasurementExercise(db, id, 6);   // avg rate

    }

    /**
     * Needs an open, writable database; onCreate passes the one being created. The language
     * preference picks the asset, so a stored value 'en' opens quotes_en.csv. With no stored
     * value, the pref_default_language string is used.
     */
    public void insertQuotes(SQLiteDatabase database) {

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = mySharedPreferences.getString(context.getString(R.string.pref_language),
                context.getString(R.string.pref_default_language));

        // The reader closes the asset stream when the block ends, normally or on a read error.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("quotes_" + language + ".csv")))) {
            //read header
            reader.readLine();
            String line;

            // Each data line must hold at least two ';'-separated fields, since tokens[1] is read
            // unchecked. split drops trailing empty fields, so a line ending 'text;' yields only
            // one token.
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split(";");

                // replace strips every double quote, inner ones too: the line "Stay strong";"Anon"
                // gives title Stay strong and author Anon. A ';' inside a quoted field still
                // splits it, since quotes are not parsed.
                String quoteTitle = tokens[0].replace("\"", "");
                String quoteAuthor = tokens[1].replace("\"", "");

                // Logs the raw tokens, quotes included, not the cleaned values.
                Log.d(logTag, "Title: " + tokens[0]);
                Log.d(logTag, "Author: " + tokens[1]);

                ContentValues cv = new ContentValues();
                cv.put("title", quoteTitle);
                cv.put("author", quoteAuthor);
                // QuotesTable.title is unique, so a repeated quote returns -1 and is skipped while
                // the loop goes on.
                database.insert("QuotesTable", null, cv);
            }

        } catch (IOException e) {
            // A missing asset for the language or a read error ends the import here. Rows already
            // inserted stay, and onCreate goes on with the other seed data.
            e.printStackTrace();
        }
    }

    /**
     * Writes an explicit _id; an _id already present fails the primary key and insert returns -1.
     */
    private void insertMuscle(SQLiteDatabase db, int id, String title, int position) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", title);
        cv.put("position_index", position);
        db.insert("MusclesTable", null, cv);
    }

    /**
     * Fixed _id so exercise links can name measurements by number; the pair of title and unit must
     * be unique.
     */
    private void insertMeasurement(SQLiteDatabase db, int id, String title, String unit, int position) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", title);
        cv.put("unit", unit);
        cv.put("position_index", position);
        db.insert("MeasurementsTable", null, cv);
    }

    /**
     * Stores one exercise–measurement pair. Nothing checks that either id exists, and repeated
     * pairs are accepted since the table has no unique constraint.
     */
    private void insertMeasurementExercise(SQLiteDatabase db, int id_ex, int id_meas) {
        ContentValues cv = new ContentValues();
        cv.put("id_exercise", id_ex);
        cv.put("id_measure", id_meas);
        db.insert("MeasurementsExercisesTable", null, cv);
    }

    /**
     * Returns the new row id cast to int, which with the explicit _id equals id, or -1 when the
     * insert fails.
     */
    private int insertExercise(SQLiteDatabase db, int id, String title, String description,
                               int imageType, String imageName, int muscleGroups,
                               int timerSeconds, int timerAuto, int position) {

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", title);
        cv.put("description", description);
        cv.put("image_type", imageType);
        cv.put("image_name", imageName);
        cv.put("id_group_muscles", muscleGroups);
        cv.put("timer_seconds", timerSeconds);
        cv.put("timer_auto", timerAuto);
        cv.put("position_index", position);

        return (int) db.insert("ExercisesListTable", null, cv);
    }

    /**
     * Replaces the live database file with a backup and reports whether one was found. close()
     * first shuts the helper's open connection so the file is not overwritten under it. The copy
     * truncates the current file and writes the backup's bytes, and IOException from it propagates
     * to the caller.
     */
    public boolean restoreBackup(String restoreBackupPath) throws IOException {

        close();

        boolean backupResult = false;

        File backupDB = new File(restoreBackupPath);
        // Resolves DATABASE_NAME in the app's database directory, the same file SQLiteOpenHelper
        // opens.
        File currentDB = new File(context.getDatabasePath(DATABASE_NAME).toString());

        // A missing backup path returns false with nothing copied; the connection closed above
        // stays closed until the next getWritableDatabase or getReadableDatabase.
        if (backupDB.exists()) {
            FileCopier.copy(new FileInputStream(backupDB), new FileOutputStream(currentDB));
            // Opening the restored file applies the version checks to it, so an older file goes
            // through onUpgrade. The connection is then closed, so later callers open it fresh.
            getWritableDatabase().close();
            backupResult = true;
        }

        return backupResult;
    }


}
