/*
 * Second step of creating a workout. It receives the workout details from the previous screen,
 * loads every exercise from the database into a selectable list, and saves the workout along with
 * the chosen exercises. getExercisesList fills the list that the adapter shares, and the add
 * button prepends newly created exercises through onActivityResult. The Done menu item runs
 * createWorkout, which inserts the workout row and then one row per chosen exercise. If reminders
 * were requested, it then schedules two alarms before the workout time and returns to
 * MainActivity.
 */
package com.obbetix.log.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.LocaleContextWrapper;
import com.obbetix.log.ParcelConverter;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ChooseExercisesForWorkoutProcessAdapter;
import com.obbetix.log.model.Label;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.notification.NotificationWorkoutReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each step reads and writes the same writable database handle and the same exercise list. The
 * adapter sees that list directly, so changes only need a notify call to appear.
 */
public class CreateWorkoutProcessChooseExercisesActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private FloatingActionButton fab;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds the same list instance as arrayListExercise, and createWorkout reads the
     * user's selection back from it through getArrayList.
     */
    private ChooseExercisesForWorkoutProcessAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * getExercisesList fills this list sorted by title, and onActivityResult inserts new exercises
     * at index 0.
     */
    private ArrayList<Workout> arrayListExercise;

    private final String LOG_TAG = "myLogs";


    private LinearLayout linEmptyView;

    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentValues cv;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AppEventsLogger logger;

    /**
     * Workout details come in from the intent. Its id is only set after createWorkout inserts the
     * row, so the notification methods must run after that insert to store a valid id_workout.
     */
    private TrainingPlan itemWorkout;


    /**
     * The request code for AddExerciseActivity, checked again in onActivityResult to tell its
     * result apart from others.
     */
    private final int REQUEST_CODE_ADD_EXERCISE_FROM_CHOOSE_EXERCISE_ACTIVITY = 101;

    /*override attachBaseContext for create locale context*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the chosen language, falling back to the default-language string, and wraps the
        // base context so resources load in that locale from the start.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = sharedPref.getString(newBase.getString(R.string.pref_language), newBase.getString(R.string.pref_default_language));
        super.attachBaseContext(LocaleContextWrapper.wrapContext(newBase, lang));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Repeats the locale setup on the resources. Locale.setDefault also changes the locale
        // that getDateTimeText later uses for formatting.
        String languageToLoad = sharedPref.getString(getString(R.string.pref_language), getString(R.string.pref_default_language)); // your preferred language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_create_choose_exercises);

        // Slide-in animation for entering; onPause plays the matching right-side animation when
        // leaving.
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);


        logger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The extra must be present, because the log line below calls getGoal on it and would
        // throw a NullPointerException if it were null.
        itemWorkout = getIntent().getParcelableExtra("item_workout");
        Log.d(LOG_TAG, "Workout note: " + itemWorkout.getGoal());
        Log.d(LOG_TAG, "Workout setHardly: " + itemWorkout.getHardly());
        Log.d(LOG_TAG, "Workout date: " + itemWorkout.getDateWorkout());
        Log.d(LOG_TAG, "Workout notification: " + itemWorkout.isNotification());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(getString(R.string.choose_exercise_for_workout) );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // A single shared helper whose writable database stays open for the activity's life and
        // serves every query and insert here.
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        cv = new ContentValues();

        arrayListExercise = new ArrayList<Workout>();

        fab = (FloatingActionButton) findViewById(R.id.fab);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the same list object that getExercisesList fills, so rows added
        // later show up after notifyDataSetChanged.
        mAdapter = new ChooseExercisesForWorkoutProcessAdapter(this, arrayListExercise, this);
        mRecyclerView.setAdapter(mAdapter);

        getExercisesList();



        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back in onActivityResult under
                // REQUEST_CODE_ADD_EXERCISE_FROM_CHOOSE_EXERCISE_ACTIVITY.
                Intent intent = new Intent(CreateWorkoutProcessChooseExercisesActivity.this, AddExerciseActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, REQUEST_CODE_ADD_EXERCISE_FROM_CHOOSE_EXERCISE_ACTIVITY);

            }
        });

    }

    /**
     * Loads every exercise sorted by title and runs two more queries per exercise: one for its
     * muscle group and one for its measurements. So N exercises cost 1 + 2N queries. Afterwards it
     * toggles between the list and the empty view.
     */
    private void getExercisesList() {

        String query = "SELECT * FROM ExercisesListTable ORDER BY title ASC";
        Cursor c = db.rawQuery( query, null);

        if (c.moveToFirst()) {
            do {
                // Passing values
                int _id = c.getInt(c.getColumnIndex("_id"));
                String title = c.getString(c.getColumnIndex("title"));
                String description = c.getString(c.getColumnIndex("description"));
                int picTypePhoto = c.getInt(c.getColumnIndex("image_type"));
                String picName = c.getString(c.getColumnIndex("image_name"));
                byte[] blobImage= c.getBlob(c.getColumnIndex("image_blob"));
                int idGroupMuscle = c.getInt(c.getColumnIndex("id_group_muscles"));
                int timerSeconds = c.getInt(c.getColumnIndex("timer_seconds"));
                int timerAuto = c.getInt(c.getColumnIndex("timer_auto"));

                Log.d(LOG_TAG, "Exercises name: " + title);

                Workout item = new Workout();
                item.setType("CONTENT");
                item.setId(_id);
                item.setTitle(title);
                item.setDescription(description);
                item.setImageType(picTypePhoto);
                item.setImageName(picName);
                // The blob is copied only when it is non-null and non-empty, so an exercise
                // without a stored image keeps the Workout default.
                if (blobImage != null) {
                    if (blobImage.length != 0) {
                        Log.d(LOG_TAG, "Blob != 0");
                        item.setImageBlob(blobImage);
                    } else {
                        Log.d(LOG_TAG, "Blob == 0");
                    }
                }
                item.setIdGroupMuscles(idGroupMuscle);
                item.setTimerSeconds(timerSeconds);
                item.setTimerAuto(timerAuto);

                // Looks up the exercise's muscle group by id; if no row matches, the item keeps no
                // muscle group.
                String queryMuscleGroup = "SELECT * FROM MusclesTable WHERE _id="
                        + idGroupMuscle;
                Cursor c2 = db.rawQuery(queryMuscleGroup, null);

                // If several rows were returned, each pass overwrites the muscle group, so the
                // last row wins.
                if (c2.moveToFirst()) {
                    do {

                        int _idMuscleGroup = c2.getInt(c.getColumnIndex(
                                "_id"));
                        String titleMuscleGroup = c2.getString(c.getColumnIndex(
                                "title"));

                        MuscleGroup muscleGroup = new MuscleGroup();
                        muscleGroup.setId(_idMuscleGroup);
                        muscleGroup.setTitle(titleMuscleGroup);

                        item.setMuscleGroup(muscleGroup);

                    } while (c2.moveToNext());

                }

                c2.close();

                // Joins through the link table to get every measurement attached to this exercise.
                String queryMeasurement = "SELECT * FROM MeasurementsTable, MeasurementsExercisesTable WHERE MeasurementsExercisesTable.id_exercise="
                        + _id + " AND MeasurementsTable._id=MeasurementsExercisesTable.id_measure";
                Cursor c3 = db.rawQuery(queryMeasurement, null);

                ArrayList<Measurement> arrayMeasurement = new ArrayList<Measurement>();

                if (c3.moveToFirst()) {
                    do {

                        // Reads by position rather than by name. SELECT * lists
                        // MeasurementsTable's columns first because it comes first in FROM, so
                        // indexes 0–2 depend on that table's column order.
                        int idMeasure = c3.getInt(0);
                        String nameMeasure = c3.getString(1);
                        String unitMeasure = c3.getString(2);

                        Log.d(LOG_TAG, "Measure name: " + title);
                        Log.d(LOG_TAG, "Measure id: " + idMeasure);
                        Log.d(LOG_TAG, "Measure mTitleMeasure: " + nameMeasure);
                        Log.d(LOG_TAG, "Measure mUnitMeasure: " + unitMeasure);

                        Measurement measurement = new Measurement();
                        measurement.setId(idMeasure);
                        measurement.setTitle(nameMeasure);
                        measurement.setUnit(unitMeasure);

                        arrayMeasurement.add(measurement);

                    } while (c3.moveToNext());
                }
                c3.close();

                // Every exercise gets its own list, which stays empty when no measurement is
                // linked.
                item.setMeasurements(arrayMeasurement);

                arrayListExercise.add(item);

            } while (c.moveToNext());
        }
        c.close();


        // Refreshes the whole list, then shows the empty view only when no exercise was loaded.
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0){
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);

        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);

        }
    }



    @Override
    protected void onResume() {
        super.onResume();



    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for this request code is handled, and it must carry the new
        // exercise under the "exercise" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_EXERCISE_FROM_CHOOSE_EXERCISE_ACTIVITY){

                Workout exerciseNew = data.getParcelableExtra("exercise");

                // The new exercise goes to the top and the list scrolls there so it is visible.
                // The count is then at least one, so the list is shown.
                arrayListExercise.add(0, exerciseNew);

                mAdapter.notifyItemInserted(0);
                linearLayoutManager.scrollToPosition(0);

                if (mAdapter.getItemCount() == 0){
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);

                }

            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_workout_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and Done count as handled; every other item falls back to the superclass result.
        boolean handle = true;

        switch (item.getItemId()){
            case android.R.id.home:

                onBackPressed();

                break;

            case R.id.itemDone:


                createWorkout();

                break;

            default:

                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;

    }

    /**
     * Saves the workout only when at least one exercise is marked through isFavorite(); otherwise
     * it shows a toast and writes nothing.
     */
    private void createWorkout(){

        ArrayList<Workout> arrayAll = mAdapter.getArrayList();
        ArrayList<Workout> arrayExercisesForWorkout = new ArrayList<Workout>();
        for (Workout itemExercises : arrayAll){
            if(itemExercises.isFavorite()){
                Log.d(LOG_TAG, "Exercise: " + itemExercises.getTitle());
                arrayExercisesForWorkout.add(itemExercises);
            }
        }
        if (arrayExercisesForWorkout.size() > 0){

            int idWorkout;
            int isNotification = 0;
            if (itemWorkout.isNotification())
                isNotification = 1;


            ContentValues cvWorkout = new ContentValues();
            cvWorkout.put("date_workout", itemWorkout.getDateWorkout());
            cvWorkout.put("date_workout_text", getDateTimeText(itemWorkout.getDateWorkout()));
            // The note is written only for a non-empty goal; otherwise the column keeps its
            // database default.
            if (!TextUtils.isEmpty(itemWorkout.getGoal()))
                cvWorkout.put("note", itemWorkout.getGoal());
            cvWorkout.put("notification", isNotification);
            cvWorkout.put("hardly", itemWorkout.getHardly());

            // insertOrThrow throws on failure, so no exercise or notification rows are written for
            // a workout that was never inserted. The returned row id is narrowed to int.
            idWorkout = (int) db.insertOrThrow("WorkoutProcessListTable", null, cvWorkout);

            // Stored on the item so setNotificationBefore2Hour and setNotificationBefore1Hour can
            // link their rows to this workout.
            itemWorkout.setId(idWorkout);



            // Перебираем все строки в массиве но только те что помечены как выбраные(избраные)
            // то есть сохраненннны как упраженение которое выбрал пользователь
            for (Workout itemExercises : arrayExercisesForWorkout){

                int position;

                // Asks the database for the current maximum each time. For three chosen exercises
                // the maxima are 0, 1 and 2, giving positions 1, 2 and 3 in the adapter's list
                // order.
                position = getLastPositionIndexForExercises(idWorkout);
                // +1 because if array is empty default int is 0 -> 0 + 1 == 1
                position++;

                ContentValues cvExercise = new ContentValues();
                cvExercise.put("id_workout_process", idWorkout);
                cvExercise.put("id_exercise", itemExercises.getId());
                cvExercise.put("position_index", position);

                db.insert("WorkoutProcessExerciseListTable", null, cvExercise);

            }

            // Alarms are set only after the workout and its exercises are stored, because their
            // rows reference itemWorkout's new id.
            if (itemWorkout.isNotification()){
                setNotificationForWorkout();
            }


            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and closes the screens above
            // it. Position 0 is passed as an extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("position", 0);
            startActivity(intent);




        } else {
            Toast.makeText(this, getString(R.string.create_workout_template_must_be_chosen_exercises), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * MAX always yields exactly one row, so the loop runs once. When the workout has no exercises
     * yet, MAX is NULL and getInt returns 0, which the caller turns into position 1.
     */
    private int getLastPositionIndexForExercises(int idWorkout) {
        int position = 0;

        String query = "SELECT MAX(position_index) FROM WorkoutProcessExerciseListTable"
                + " WHERE id_workout_process=" + idWorkout;
        Cursor c = db.rawQuery( query, null);

        if (c.moveToFirst()) {
            do {

                position = c.getInt(0);

            } while (c.moveToNext());
        }
        c.close();

        return position;
    }



    /**
     * Both reminders are scheduled only when the time two hours before the workout is still ahead.
     * For an 18:00 workout checked at 15:30, 16:00 is later, so both are set. Checked at 16:30,
     * neither is set, not even the one-hour reminder.
     */
    private void setNotificationForWorkout(){

        Calendar calendarForCheckTimeInFuture = Calendar.getInstance();
        calendarForCheckTimeInFuture.setTimeInMillis(itemWorkout.getDateWorkout());
        //check to time was in two our before
        calendarForCheckTimeInFuture.add(Calendar.HOUR_OF_DAY, - 2);
        if (calendarForCheckTimeInFuture.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {

            setNotificationBefore2Hour();
            setNotificationBefore1Hour();

        }

    }

    /**
     * Seconds are zeroed but milliseconds are kept from the workout time.
     */
    private void setNotificationBefore2Hour(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(itemWorkout.getDateWorkout());
        calendar.add(Calendar.HOUR_OF_DAY, - 2);
        calendar.set(Calendar.SECOND, 0);

        //create alarm
        Intent alarmIntent = new Intent(this, NotificationWorkoutReceiver.class);
        // The label "two" is marshalled to bytes under the "parce" extra for
        // NotificationWorkoutReceiver to read.
        alarmIntent.putExtra("parce", ParcelConverter.marshall(new Label("two")));
        // The request code is the trigger time narrowed to int. The two reminders lie 3,600,000 ms
        // apart, which is below 2^32, so their codes differ and FLAG_UPDATE_CURRENT does not merge
        // them.
        int alarmTime = (int) calendar.getTimeInMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmTime, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //setup alarm
        registerExactAlarm(pendingIntent, calendar.getTimeInMillis());

        //store alarm
        ContentValues cv = new ContentValues();
        // The trigger time in milliseconds serves as both the notification id and its time.
        cv.put("id_notification", calendar.getTimeInMillis());
        cv.put("id_workout", itemWorkout.getId());
        cv.put("time_notification", calendar.getTimeInMillis());
        cv.put("type_notification", "two");
        db.insert("NotificationsTable", null, cv);

    }

    /**
     * Same steps as setNotificationBefore2Hour, one hour before the workout and labelled "one".
     */
    private void setNotificationBefore1Hour(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(itemWorkout.getDateWorkout());
        calendar.add(Calendar.HOUR_OF_DAY, - 1);
        calendar.set(Calendar.SECOND, 0);

        //create alarm
        Intent alarmIntent = new Intent(this, NotificationWorkoutReceiver.class);
        alarmIntent.putExtra("parce", ParcelConverter.marshall(new Label("one")));
        int alarmTime = (int) calendar.getTimeInMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmTime, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //setup alarm
        registerExactAlarm(pendingIntent, calendar.getTimeInMillis());

        //store alarm
        ContentValues cv = new ContentValues();
        cv.put("id_notification", calendar.getTimeInMillis());
        cv.put("id_workout", itemWorkout.getId());
        cv.put("time_notification", calendar.getTimeInMillis());
        cv.put("type_notification", "one");
        db.insert("NotificationsTable", null, cv);

    }


    /**
     * Formats in the device time zone using the default locale, which onCreate set to the chosen
     * language. The pattern gives text such as year-month-day then 24-hour time with seconds.
     */
    private String getDateTimeText(long dateInMillisecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date = new Date(dateInMillisecond);

        return formatter.format(date);
    }


    /**
     * Picks the alarm call by API level: set below KitKat, setExact from KitKat up to before M,
     * and setExactAndAllowWhileIdle from M on so the alarm can fire in Doze. RTC_WAKEUP uses
     * wall-clock time and wakes the device.
     */
    private void registerExactAlarm(PendingIntent pendingIntent, long calTimeInMillis) {

        int sdkVersion = Build.VERSION.SDK_INT;

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if( sdkVersion < Build.VERSION_CODES.KITKAT) {//Older software versions, set the alarm as RTC_WAKEUP with AlarmManager.set
            alarmManager.set(AlarmManager.RTC_WAKEUP, calTimeInMillis, pendingIntent);
        } else if( Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M ) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calTimeInMillis, pendingIntent);
        } else if( sdkVersion >= Build.VERSION_CODES.M ) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calTimeInMillis, pendingIntent);
        }

    }
}
