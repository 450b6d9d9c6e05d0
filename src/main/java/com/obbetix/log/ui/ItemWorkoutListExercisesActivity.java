/*
 * Shows the exercises linked to one training plan passed in the starting intent, and lets the user
 * add exercises through ChooseExercisesForWorkoutActivity or unlink them. onCreate reads the plan
 * and builds the list view, then getExercisesForWorkout appends each linked exercise from SQLite,
 * with its muscle group and measurements. The chooser is started for a result from two places, and
 * onActivityResult stores the returned picks as links and appends them to the plan's list.
 * Deleting goes through a confirmation dialog that removes both the link row and the list entry at
 * the given position. Each path that changes the list then switches between the list and the empty
 * view.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListWorkoutListExercisesAdapter;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;

import java.util.ArrayList;
import java.util.Locale;

public class ItemWorkoutListExercisesActivity extends AppCompatActivity {

    /**
     * Training plan received under the "workout" extra; its id keys every link query and delete,
     * and its title heads the toolbar and the delete message.
     */
    private TrainingPlan item;

    private SQLiteDatabase db;

    private ContentValues cv;

    private FitnessDatabaseHelper dbHelper;

    private LinearLayout linEmptyView;

    private final String LOG_TAG = "myLogs";

    /**
     * Rows shown by the adapter. onCreate points this field at the plan's exercise list before
     * handing it to the adapter, so getExercisesForWorkout appends into that same list object and
     * removals by position must line up with adapter positions.
     */
    private ArrayList<Workout> arrayListExercises = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private ListWorkoutListExercisesAdapter mAdapter;

    private LinearLayoutManager linearLayoutManager;

    private FloatingActionButton fab;

    private Toolbar mToolbar;

    /**
     * Request code shared by both chooser launches, so onActivityResult handles the first-start
     * launch and the button launch the same way.
     */
    private final int REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT = 101;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Facebook app events logger
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the saved language before setContentView so the layout and strings inflate in
        // that locale; the default language string is used when no preference is stored.
        String localeApp = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(this.getString(R.string.pref_language), this.getString(R.string.pref_default_language));
        Locale locale = new Locale(localeApp);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_item_workout_list_exercises);

        // Animation open activity
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Facebook logger
        logger = AppEventsLogger.newLogger(this);

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // open database connection
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // Writable handle kept for the activity's life; it serves the read queries and also the
        // insert and delete of link rows.
        db = dbHelper.getWritableDatabase();

        cv = new ContentValues();

        // get data from previous intent
        Intent intent = getIntent();
        item = intent.getParcelableExtra("workout");

        // Callers must always pass "type". With "add", the chooser opens on top of this screen at
        // once, so backing out of it lands on this list; a recreated screen does not open it again.
        String type = intent.getStringExtra("type");
        if (type.equals("add") && savedInstanceState == null) {
            // if first start (open activity after create workout on BackStack)
            Intent intentStart = new Intent(this, ChooseExercisesForWorkoutActivity.class);
            intentStart.putExtra("workout", item);
            startActivityForResult(intentStart, REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT);
        }

        // Must run before the adapter is built: the adapter receives this list, which
        // getExercisesForWorkout then fills.
        arrayListExercises = item.getExercises();


        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(item.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // floating action button
        fab = findViewById(R.id.fab);

        // recycler view
        mRecyclerView = findViewById(R.id.recyclerView);

        // linear EMPTY VIEW
        linEmptyView = findViewById(R.id.linEmptyView);

        // layout manager
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // set animation
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // adapter
        mAdapter = new ListWorkoutListExercisesAdapter(this, arrayListExercises, this);
        mRecyclerView.setAdapter(mAdapter);

        // get exercises for workout
        getExercisesForWorkout();

        // click floating action button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemWorkoutListExercisesActivity.this, ChooseExercisesForWorkoutActivity.class);
                intent.putExtra("workout", item);
                // Marks this launch as editing an existing plan, unlike the first-start launch in
                // onCreate, which passes no type.
                intent.putExtra("type", "change");
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser falls through to the empty-view check only, leaving the list and the
        // database unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT) {
            ArrayList<Workout> workouts = data.getParcelableArrayListExtra("exercises");
            // The chooser returns the picks only; the template's links are stored here.
            ChooseExercisesForWorkoutActivity.addExercisesToTemplate(db, item.getId(), workouts);
            // addAll appends whatever the chooser returns after the current rows, without the
            // title ordering that getExercisesForWorkout applies.
            item.getExercises().addAll(workouts);
            // Reassigning keeps the field on the list the plan now holds, so later position-based
            // deletes act on the same rows the adapter shows.
            arrayListExercises = item.getExercises();
            mAdapter.notifyDataSetChanged();
        }

        // Runs after every result, cancels included, so the empty view always matches the adapter
        // count.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Get exercises added to workout
     */
    private void getExercisesForWorkout() {
        // Joins exercises to this plan's link rows, sorted by exercise title. With SELECT * over
        // two tables the ExercisesListTable columns come first, which the fixed indexes 0 to 8
        // below rely on.
        String query = "SELECT * FROM ExercisesListTable, WorkoutExerciseListTable"
                + " WHERE ExercisesListTable._id=WorkoutExerciseListTable.id_exercise"
                + " AND WorkoutExerciseListTable.id_workout="
                + item.getId()
                + " ORDER BY ExercisesListTable.title ASC";
        // Rows are read one exercise at a time, and each one issues two further queries for its
        // muscle group and its measurements.
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                int idExercise = c.getInt(0);
                String title = c.getString(1);
                String description = c.getString(2);
                int typeImage = c.getInt(3);
                String imageName = c.getString(4);
                byte[] imageData = c.getBlob(5);
                int groupMuscles = c.getInt(6);
                int timerSeconds = c.getInt(7);
                int timerAuto = c.getInt(8);

                Log.d(LOG_TAG, "Exercises mIdExercise: " + idExercise);
                Log.d(LOG_TAG, "Exercises mTitle: " + title);
                Log.d(LOG_TAG, "Exercises mDescription: " + description);
                Log.d(LOG_TAG, "Exercises mTypeImage: " + typeImage);
                Log.d(LOG_TAG, "Exercises mImageName: " + imageName);
                Log.d(LOG_TAG, "Exercises mGroupMuscles: " + groupMuscles);
                Log.d(LOG_TAG, "Exercises mTimerSeconds: " + timerSeconds);
                Log.d(LOG_TAG, "Exercises mTimerAuto: " + timerAuto);

                Workout workout = new Workout();
                workout.setType("CONTENT"); // content's item
                workout.setId(idExercise);
                workout.setTitle(title);
                workout.setDescription(description);
                workout.setImageType(typeImage);
                workout.setImageName(imageName);
                // A null or zero-length blob leaves the image blob unset, so only a non-empty
                // stored image is passed on.
                if (imageData != null) {
                    if (imageData.length != 0) {
                        Log.d(LOG_TAG, "Blob != 0");
                        workout.setImageBlob(imageData);
                    } else {
                        // empty blob field
                        Log.d(LOG_TAG, "Blob == 0");
                    }
                }
                workout.setIdGroupMuscles(groupMuscles);
                workout.setTimerSeconds(timerSeconds);
                workout.setTimerAuto(timerAuto);

                // get muscles for workout
                String queryMuscles = "SELECT * FROM MusclesTable WHERE _id=" + groupMuscles;
                // Looks up the muscle group by the exercise's group id; if several rows matched,
                // the loop would leave the last one on the workout, and with no match the muscle
                // group is never set.
                Cursor cMuscle = db.rawQuery(queryMuscles, null);
                if (cMuscle.moveToFirst()) {
                    do {
                        int idMuscleFromMusclesTable = cMuscle.getInt(cMuscle.getColumnIndex("_id"));
                        String titleMuscleFromMusclesTable = cMuscle.getString(cMuscle.getColumnIndex("title"));
                        MuscleGroup muscleGroup = new MuscleGroup();
                        muscleGroup.setId(idMuscleFromMusclesTable);
                        muscleGroup.setTitle(titleMuscleFromMusclesTable);
                        workout.setMuscleGroup(muscleGroup);
                    } while (cMuscle.moveToNext());
                }
                // Closed on each pass, so no inner cursor stays open across exercises.
                cMuscle.close();

                // получаем значения замечаний из таблица MeasurementsTable, по нужному упражнению
                ArrayList<Measurement> arrMeasurements = new ArrayList<>(); // array measurements
                // Collects every measurement linked to this exercise; indexes 0 to 2 read the
                // MeasurementsTable columns, which come first in the join. An exercise with no
                // links gets an empty list rather than none.
                String sqlQueryMeasurements = "SELECT * FROM MeasurementsTable, MeasurementsExercisesTable"
                        + " WHERE MeasurementsExercisesTable.id_exercise=" + idExercise
                        + " AND MeasurementsTable._id=MeasurementsExercisesTable.id_measure";
                Cursor cMeasurements = db.rawQuery(sqlQueryMeasurements, null);

                if (cMeasurements.moveToFirst()) {
                    do {
                        int idMeasure = cMeasurements.getInt(0);
                        String titleMeasure = cMeasurements.getString(1);
                        String unitMeasure = cMeasurements.getString(2);
                        Measurement t = new Measurement();
                        t.setId(idMeasure);
                        t.setTitle(titleMeasure);
                        t.setUnit(unitMeasure);
                        arrMeasurements.add(t);

                    } while (cMeasurements.moveToNext());
                }
                cMeasurements.close();
                workout.setMeasurements(arrMeasurements);
                // Appended to the list the adapter was given, after any exercises the plan already
                // held.
                arrayListExercises.add(workout);
            } while (c.moveToNext());
        }

        // One full refresh after the loop instead of per-row insert notifications.
        mAdapter.notifyDataSetChanged();

        c.close();

        Log.d(LOG_TAG, "Array2: " + arrayListExercises.toString());

        // Shows the empty placeholder when nothing is linked, for example a new plan before the
        // chooser has returned.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }

    }


    /**
     * Method for delete exercise from workout
     *
     * @param workout  exercise to remove from the workout
     * @param position item position
     */

    public void deleteExerciseFromWorkout(final Workout workout, final int position) {
        // remove exercise from workout
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemWorkoutListExercisesActivity.this);
        // The message is built as: first string, quoted exercise title, second string, plan title,
        // then a question mark.
        builder.setMessage(getResources().getString(R.string.message_delete_exercise_from_workout) + " " +
                "\"" + workout.getTitle() + "\" " + getString(R.string.message_delete_exercise_from_workout1) + " " + item.getTitle() + "?");
        builder.setNegativeButton(R.string.cancel, null);
        // Listeners are null here and attached after show(); a listener set on the button view
        // itself keeps the dialog open until dismiss() is called explicitly.
        builder.setPositiveButton(R.string.delete, null);
        final android.app.AlertDialog dialog = builder.create();
        // getButton only returns the buttons after show(), so the colouring and listener steps
        // below must follow this call.
        dialog.show();
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ItemWorkoutListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ItemWorkoutListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // conditions for delete from tableExerciseWorkout
                String id_exercise = "id_exercise=" + workout.getId();
                String id_workout = "id_workout=" + item.getId();
                // delete from tableExerciseWorkout
                db.delete("WorkoutExerciseListTable", id_exercise + " AND " + id_workout, null);
                // remove element from array
                arrayListExercises.remove(position);

                // Animates just this row away instead of rebinding the whole list.
                mAdapter.notifyItemRemoved(position);

                if (mAdapter.getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);
                }
                // Required because the replaced button listener no longer closes the dialog on its
                // own.
                dialog.dismiss();
            }
        });
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed by hand for the same reason as the delete button.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Plays the reverse slide when the screen leaves the foreground, mirroring the open
        // animation in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like back, returning to the previous screen on the
            // stack.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
