/*
 * Lists logged workout sessions from SQLite, either every session on one calendar day or every
 * session of one workout template, chosen by the "type" extra read in onCreate. onCreate applies
 * the saved language, builds the views and adapter, and stores the day or template that
 * getWorkoutsList later filters by. onResume calls getWorkoutsList, which refills the list shared
 * with the adapter. The public methods open the start and edit screens or show delete, note and
 * info dialogs, and all of them work on the same database handle and list. Results from the two
 * child screens come back through onActivityResult, which patches the list item at the returned
 * position.
 */
package com.obbetix.log.ui;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListWorkoutsProcessCalendarDayAdapter;
import com.obbetix.log.model.TrainingPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CalendarDayAndComplexWorkoutsActivity extends AppCompatActivity {

    private final String LOG_TAG = "myLogs";

    private Toolbar mToolbar;
    private FloatingActionButton fab;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerView;
    private ListWorkoutsProcessCalendarDayAdapter mAdapter;

    private LinearLayout linEmptyView;
    private ImageView imageViewEmpty;
    private TextView textViewEmpty;

    private ArrayList<TrainingPlan> arrayListWorkouts;

    private FitnessDatabaseHelper dbHelper;

    private SQLiteDatabase db;

    /**
     * Either "history_day" or "history_workout"; it decides the title, the empty-view text,
     * whether the fab shows and which query getWorkoutsList runs.
     */
    private String mType;
    /**
     * Set only in "history_day" mode; it is used for the title, the day filter and as the date
     * handed to a new workout.
     */
    private CalendarDay calendarDay;
    /**
     * Set only in "history_workout" mode; its id filters sessions by id_workout_template, and its
     * title becomes the toolbar title.
     */
    private TrainingPlan itemWorkoutTempComplex;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger logger;

    String mScreenName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language Preferences - start
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved language code builds a Locale that becomes the process default and is pushed
        // into the resource configuration. This happens before setContentView so that the layout
        // inflates with strings in that language.
        String lang = sharedPref.getString(getString(R.string.pref_language),
                getString(R.string.pref_default_language));
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Language Preferences - finish

        setContentView(R.layout.activity_workouts_day_calendar);
        // Plays the left-slide enter animation for this screen; onPause sets the matching
        // right-slide pair when leaving.
        this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        logger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        imageViewEmpty = (ImageView) findViewById(R.id.imageViewEmpty);
        textViewEmpty = (TextView) findViewById(R.id.textEmptyView);

        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        // The "type" extra is read without a default, so every caller must supply it. Each branch
        // reads its own parcelable extra: "date" for a day, "workout" for a template.
        if (mType.equals("history_day")) {
            mScreenName = "calendar_history_day";
            calendarDay = intent.getParcelableExtra("date");
            // Title pattern gives day, full month name, year and a short weekday, formatted in the
            // current default locale.
            SimpleDateFormat day = new SimpleDateFormat("d MMMM yyyy, EEE",
                    Locale.getDefault());
            String date = day.format(new Date(calendarDay.getCalendar().getTimeInMillis()));
            getSupportActionBar().setTitle(date);
        }
        else if (mType.equals("history_workout")) {
            mScreenName = "calendar_history_workout";
            itemWorkoutTempComplex = intent.getParcelableExtra(
                    "workout");

            // In template mode there is no single day to add a workout to, so the fab is hidden
            // and the empty view shows the completed-workouts text and image instead.
            fab.setVisibility(View.GONE);
            textViewEmpty.setText(getString(R.string.no_data_for_workouts_done));
            imageViewEmpty.setImageResource(R.drawable.ic_empty_view_workouts_done);

            getSupportActionBar().setTitle(itemWorkoutTempComplex.getTitle());
        }

        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // One writable handle, opened here, serves every query, update and delete in this class.
        db = dbHelper.getWritableDatabase();

        arrayListWorkouts = new ArrayList<>();

        // The adapter gets the same list object that getWorkoutsList later clears and refills in
        // place.
        mAdapter = new ListWorkoutsProcessCalendarDayAdapter(this, arrayListWorkouts, this);
        mRecyclerView.setAdapter(mAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CalendarDayAndComplexWorkoutsActivity.this, CreateWorkoutProcessActivity.class);
                intent.putExtra("type", "add");
                // In day mode this passes the day being shown, so the new workout is created for
                // it.
                intent.putExtra("date", calendarDay);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds arrayListWorkouts from WorkoutProcessListTable for the current mode, sorted by
     * date_workout from oldest to newest. It then refreshes the adapter and switches between the
     * list and the empty view.
     */
    private void getWorkoutsList() {
        arrayListWorkouts.clear();

        String query = "";
        if (mType.equals("history_day")) {
            SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());
            // date_workout is stored in milliseconds, so it is divided by 1000 for 'unixepoch' and
            // converted to local time. It is then printed as day-month-year and compared as text
            // with the chosen day formatted the same way; for example, the fifth of March becomes
            // 05-03 followed by the four-digit year on both sides.
            query = "SELECT * FROM WorkoutProcessListTable"
                    + " WHERE " + "strftime('%d-%m-%Y', datetime(date_workout/1000, 'unixepoch', 'localtime'))='"
                    + day.format(new Date(calendarDay.getCalendar().getTimeInMillis())) + "'"
                    + " ORDER BY date_workout ASC";
        }
        else if (mType.equals("history_workout")) {
            // Template mode matches every session whose id_workout_template equals the template's
            // id, whatever its date.
            query = "SELECT * FROM WorkoutProcessListTable"
                    + " WHERE id_workout_template="
                    + itemWorkoutTempComplex.getId() + " ORDER BY date_workout ASC";
        }

        Log.d(LOG_TAG, "Query: " + query);

        Cursor cursor = db.rawQuery(query, null);
        Log.d(LOG_TAG, "Cursor: " + cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                int id_workout = cursor.getInt(cursor.getColumnIndex("_id"));
                long time_start, time_date_end, time_date_workout, time_rest;
                time_date_workout = cursor.getLong(cursor.getColumnIndex("date_workout"));
                time_start = cursor.getLong(cursor.getColumnIndex("date_start"));
                time_date_end = cursor.getLong(cursor.getColumnIndex("date_end"));
                time_rest = cursor.getLong(cursor.getColumnIndex("rest_time"));
                int isDone = cursor.getInt(cursor.getColumnIndex("is_done"));
                int idWorkoutComplex = cursor.getInt(cursor.getColumnIndex("id_workout_template"));
                int complexity = cursor.getInt(cursor.getColumnIndex("hardly"));
                String note = cursor.getString(cursor.getColumnIndex("note"));
                boolean flagNotification = cursor.getInt(cursor.getColumnIndex("notification")) != 0;

                Log.d(LOG_TAG, "Workout id: " + id_workout);

                // goal holds the note column, and note holds the template title.
                TrainingPlan workoutTemp = new TrainingPlan();
                workoutTemp.setId(id_workout);
                workoutTemp.setDone(isDone);
                workoutTemp.setDateWorkout(time_date_workout);
                workoutTemp.setDateStart(time_start);
                workoutTemp.setDateEnd(time_date_end);
                workoutTemp.setRestTime(time_rest);
                workoutTemp.setNotification(flagNotification);
                // goal is set only when the note column is non-empty, so an empty or null note
                // leaves goal at its default.
                if (!TextUtils.isEmpty(note)) {
                    workoutTemp.setGoal(note);
                }
                workoutTemp.setIdWorkoutTemplate(idWorkoutComplex);
                workoutTemp.setHardly(complexity);

                // A template id of 0 means the session has no template, so no lookup runs and note
                // stays unset. Otherwise the template title is read into note; if several rows
                // matched, the last one read would win.
                if (idWorkoutComplex != 0) {
                    String queryWorkout = "SELECT * FROM WorkoutListTable WHERE _id=" + idWorkoutComplex;
                    Cursor cursorComplex = db.rawQuery(queryWorkout, null);

                    if (cursorComplex.moveToFirst()) {
                        do {
                            String name = cursorComplex.getString(cursorComplex.getColumnIndex("title"));
                            workoutTemp.setNote(name);
                        } while (cursorComplex.moveToNext());
                    }
                    cursorComplex.close();
                }

                arrayListWorkouts.add(workoutTemp);
            } while (cursor.moveToNext());
        } else {
            Log.d(LOG_TAG, "No result data");
        }

        cursor.close();

        // notifyDataSetChanged redraws every row, because the whole list was replaced.
        mAdapter.notifyDataSetChanged();

        // After the refresh, an empty result hides the RecyclerView and shows the empty view;
        // otherwise the reverse.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the exercise list for this session with request code 106. The position travels with it
     * so that onActivityResult can update the same row.
     */
    public void startWorkout(TrainingPlan workoutTemp, int position) {
        Intent intent = new Intent(CalendarDayAndComplexWorkoutsActivity.this, ItemWorkoutProcessListExercisesActivity.class);
        intent.putExtra("workout", workoutTemp);
        intent.putExtra("position", position);
        startActivityForResult(intent, 106);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. A missing position extra falls back to 0.
        if (resultCode == RESULT_OK) {
            // 105 is the code used by updateWorkout. The edited date, goal, difficulty and
            // notification flag are copied into the existing list item rather than reloading from
            // the database.
            if (requestCode == 105) {
                int position = data.getIntExtra("position", 0);

                TrainingPlan itemWorkout = data.getParcelableExtra("workout");
                TrainingPlan itemWorkoutEdit = arrayListWorkouts.get(position);

                itemWorkoutEdit.setDateWorkout(itemWorkout.getDateWorkout());
                itemWorkoutEdit.setGoal(itemWorkout.getGoal());
                itemWorkoutEdit.setHardly(itemWorkout.getHardly());
                itemWorkoutEdit.setNotification(itemWorkout.isNotification());
                mAdapter.notifyItemChanged(position);
            }
            else if (requestCode == 106) {
                int position = data.getIntExtra("position", 0);

                TrainingPlan itemWorkout = data.getParcelableExtra("workout");
                TrainingPlan itemWorkoutEdit = arrayListWorkouts.get(position);
                itemWorkoutEdit.setDone(itemWorkout.getDone());
                mAdapter.notifyItemChanged(position);
            }

        }
    }

    /**
     * Opens the create screen in "update" mode with request code 105, passing the session and its
     * list position so onActivityResult can patch that row.
     */
    public void updateWorkout(TrainingPlan workoutTemp, int position) {
        Intent intent = new Intent(CalendarDayAndComplexWorkoutsActivity.this, CreateWorkoutProcessActivity.class);
        intent.putExtra("type", "update");
        intent.putExtra("position", position);
        intent.putExtra("workout", workoutTemp);
        startActivityForResult(intent, 105);
    }

    /**
     * The confirmation shows the workout date (date_workout) so the user can tell which
     * session is being removed.
     */
    public void deleteWorkout(final TrainingPlan workout, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CalendarDayAndComplexWorkoutsActivity.this);

        SimpleDateFormat forDate = new SimpleDateFormat("dd MMMM yyyy HH:mm",
                Locale.getDefault());
        String date = forDate.format(new Date(workout.getDateWorkout()));

        // The message is the localized delete prompt, followed by the session's date and time and
        // a question mark.
        builder.setMessage(getResources().getString(R.string.workout_process_delete_message) + " " + date + "?");
        builder.setNegativeButton(R.string.cancel, null);
        // Both buttons get null listeners here; the real handlers are attached after show(),
        // because getButton only returns the buttons once the dialog exists. This also keeps the
        // dialog from closing on its own.
        builder.setPositiveButton(R.string.delete, null);

        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(
                android.support.v4.content.ContextCompat.getColor(CalendarDayAndComplexWorkoutsActivity.this, R.color.colorAccent));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(
                android.support.v4.content.ContextCompat.getColor(CalendarDayAndComplexWorkoutsActivity.this, R.color.colorAccent));

        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The session row is removed first, then every set row whose id_workout matches
                // it, so no sets remain for a deleted session.
                db.delete("WorkoutProcessListTable", "_id="
                        + workout.getId(), null);

                // Delete Sets
                db.delete("SetsTable", "id_workout=" + workout.getId(), null);

                // Removing by position relies on position still matching this item in
                // arrayListWorkouts; notifyItemRemoved then animates only that row.
                arrayListWorkouts.remove(position);

                mAdapter.notifyItemRemoved(position);

                if (mAdapter.getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notification is cancelled by the session id, matching the id under which the
                // session's notification is posted.
                notificationManager.cancel(workout.getId());

                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows an editable dialog prefilled with the session's goal, which holds the note column. OK
     * writes the text to the note column and copies it into goal on the list item.
     */
    public void setNote(final TrainingPlan workout, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CalendarDayAndComplexWorkoutsActivity.this);
        LinearLayout layout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog_set_note, null);

        builder.setTitle(getResources().getString(R.string.set_note));
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final EditText editNote = (EditText) layout.findViewById(R.id.editNote);
        editNote.setText(workout.getGoal());
        final android.app.AlertDialog alertDialog = builder.create();
        // ADJUST_RESIZE resizes the dialog window when the keyboard opens, so the note field stays
        // visible.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(
                android.support.v4.content.ContextCompat.getColor(CalendarDayAndComplexWorkoutsActivity.this,
                        R.color.colorPrimary));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(
                android.support.v4.content.ContextCompat.getColor(CalendarDayAndComplexWorkoutsActivity.this,
                        R.color.colorPrimary));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String noteText = editNote.getText().toString();
                        ContentValues values = new ContentValues();
                        values.put("note", noteText);

                        // The update targets only this session's row by its _id.
                        String whereClause = "_id=" + workout.getId();

                        db.update("WorkoutProcessListTable", values, whereClause, null);

                        TrainingPlan item = arrayListWorkouts.get(position);
                        // The list item is changed in memory only; the adapter is not notified
                        // here.
                        item.setGoal(noteText);

                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Shows a read-only dialog with the session's start and end times, its duration, its rest time
     * and how many sets it has.
     */
    public void showWorkoutInfo(TrainingPlan workout) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CalendarDayAndComplexWorkoutsActivity.this);
            LinearLayout layout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.dialog_workout_show_info, null);

        // One format serves the title (date_workout) and the start and end lines, giving date,
        // time and short weekday.
        SimpleDateFormat forDate = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE",
                Locale.getDefault());
        builder.setTitle(forDate.format(new Date(workout.getDateWorkout())));
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, null);

        final TextView startWorkout = (TextView) layout.findViewById(R.id.textStartWorkout);
        final TextView endWorkout = (TextView) layout.findViewById(R.id.textEndWorkout);
        final TextView timeWorkout = (TextView) layout.findViewById(R.id.textTimeWorkout);
        final TextView timeRest = (TextView) layout.findViewById(R.id.textTimeRest);
        final TextView countSet = (TextView) layout.findViewById(R.id.textAllSets);

            final android.app.AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(
                android.support.v4.content.ContextCompat.getColor(CalendarDayAndComplexWorkoutsActivity.this,
                        R.color.colorPrimary));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        String timeStartWorkout = forDate.format(new Date(workout.getDateStart()));
        String timeEndWorkout = forDate.format(new Date(workout.getDateEnd()));

        startWorkout.setText(timeStartWorkout);
        endWorkout.setText(timeEndWorkout);

        // Whole days are folded into the hours, so 90061000 ms (1 day, 1 h, 1
        // min, 1 s) shows as 25:01:01.
        long timeWorkoutLong = workout.getDateEnd() - workout.getDateStart();
        // days is cast to int before it is multiplied back into hours, so the addition mixes int
        // and long.
        int days = (int) (timeWorkoutLong / (1000 * 60 * 60 * 24));
        long seconds = timeWorkoutLong / 1000 % 60;
        long minutes = timeWorkoutLong / (60 * 1000) % 60;
        long hours = timeWorkoutLong / (60 * 60 * 1000) % 24 + days * 24;
        timeWorkout.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                hours, minutes, seconds));

        // Unlike the duration above, rest time adds no whole days into the hours: hours are simply
        // taken modulo 24, so 3661000 ms shows as 01:01:01.
        long timeRestLong = workout.getRestTime();
        seconds = timeRestLong / 1000 % 60;
        minutes = timeRestLong / (60 * 1000) % 60;
        hours = timeRestLong / (60 * 60 * 1000) % 24;
        timeRest.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                hours, minutes, seconds));

        // The set count is the number of SetsTable rows linked to this session by id_workout; only
        // the cursor's count is read before it is closed.
        String query = "SELECT * FROM SetsTable WHERE id_workout=" + workout.getId();
        Cursor cursor = db.rawQuery(query, null);

        countSet.setText(String.valueOf(cursor.getCount()));

        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list loads whenever the screen shows, so a workout added through the fab is there on
        // return.
        getWorkoutsList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the right-slide pair as this screen is left, mirroring the enter animation set in
        // onCreate.
        this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up button closes the screen with RESULT_OK, so the calling screen
                // receives a success result.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
