/*
 * Shows one screen that either records a new set for an exercise or edits the values of an
 * existing set, depending on the "type" extra ("add" or "change"). onCreate reads the workout,
 * exercise or set from the launching intent and builds the list of measurements. It hands that
 * list to ListMeasurementsAddSetAdapter, where the user enters one value per measurement. The Done
 * button and the Done menu item both branch on the same mode to addNewSet or changeSet. Each of
 * those writes to SetsTable/SubSetsTable through the writable database opened in onCreate, passes
 * the outcome back with setResult and finishes.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.R;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.adapter.ListMeasurementsAddSetAdapter;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.model.WorkoutSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddSetActivity extends AppCompatActivity{

    private final String LOG_TAG = "myLogs";

    /**
     * Rows shown by the adapter. In add mode this is replaced by the exercise's measurements; in
     * change mode it is filled from the set's stored values. The saving methods read the entered
     * values back through mAdapter.getArrayListMeasureValues(), not from this field.
     */
    private ArrayList<Measurement> arrayListMeasure = new ArrayList<>();
    
    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    
    private TrainingPlan itemWorkout;
    private Workout itemExercise;
    private WorkoutSet itemSet;
    /**
     * Either "add" or "change". With any other value no title is set, the list stays empty and
     * Done does nothing.
     */
    private String mType; 
    /**
     * Only sent back by changeSet, so the caller can find the edited set; defaults to 0 when the
     * extra is absent.
     */
    private int mPosition;

    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ListMeasurementsAddSetAdapter mAdapter;
    
    private TextView textEmptyView;

    private Button btnDone;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set personal language in the app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefs.getString(getString(R.string.pref_language), getString(R.string.pref_default_language));

        // Change language
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // The locale is applied before setContentView, so the inflated layout and every later
        // getString resolve in the language chosen in preferences.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_add_set);

        // Sets the slide-up animation for opening this screen; onPause sets the matching
        // slide-down.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        logger = AppEventsLogger.newLogger(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        // Database
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // This one writable handle serves both addNewSet and changeSet for the life of the
        // activity.
        db = dbHelper.getWritableDatabase();

        Intent intent = getIntent();

        itemWorkout = intent.getParcelableExtra("workout");
        itemExercise = intent.getParcelableExtra("exercise");
        mType = intent.getStringExtra("type");
        mPosition = intent.getIntExtra("position", 0);

        // Toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (mType.equals("add")) {
            getSupportActionBar().setTitle(getString(R.string.add_set));

            // Get list measure
            arrayListMeasure = itemExercise.getMeasurements();

        } else if (mType.equals("change")) {
            getSupportActionBar().setTitle(getString(R.string.edit_set));

            // Read only in change mode; changeSet depends on this set being present, because it
            // takes the row id from it.
            itemSet = intent.getParcelableExtra("set");

            // Get value from set
            for(SetValue setValue : itemSet.getValues()) {
                arrayListMeasure.add(setValue.getMeasurement());
            }
        }

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        // RecyclerView
        mRecyclerView = findViewById(R.id.recyclerView);
        // Set empty view
        textEmptyView = findViewById(R.id.textEmptyView);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the entered values; the activity pulls them out only when the user
        // saves.
        mAdapter = new ListMeasurementsAddSetAdapter(this, arrayListMeasure);
        mRecyclerView.setAdapter(mAdapter);

        btnDone = findViewById(R.id.btnDone);
        // The button and the menu's itemDone run the same mode branch, so both save paths behave
        // the same.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType.equals("add")) {
                    addNewSet();
                } else if (mType.equals("change")) {
                    changeSet();
                }
            }
        });
    }

    /**
     * Inserts one SetsTable row, then one SubSetsTable row per measurement keyed by the new set
     * id, and returns a matching WorkoutSet under "item_set".
     */
    private void addNewSet() {
        // Create a new SetValue list
        ArrayList<SetValue> arrayListSetValues = new ArrayList<>();

        // Get current time, id workout and exercise
        long time = Calendar.getInstance().getTimeInMillis();
        int id_workout = itemWorkout.getId();
        int id_exercise = itemExercise.getId();

        // Stores both epoch milliseconds and a formatted text copy of the same moment; hardly is 2
        // and note is empty, and the WorkoutSet below gets the same defaults so it matches the
        // row.
        ContentValues cv = new ContentValues();
        cv.put("date_time_set", time);
        cv.put("date_time_set_text", getDateTimeText(time));
        cv.put("id_workout", id_workout);
        cv.put("id_exercise", id_exercise);
        cv.put("hardly", 2);
        cv.put("note", "");

        // insert returns the new rowid, or -1 if the insert fails; that value becomes id_set for
        // every sub-row below and the id of the returned set.
        int id_set = (int) db.insert("SetsTable", null, cv);

        // Create a new set
        WorkoutSet workoutSet = new WorkoutSet();
        workoutSet.setId(id_set);
        workoutSet.setDateTime(time);
        workoutSet.setWorkoutId(id_workout);
        workoutSet.setExerciseId(id_exercise);
        workoutSet.setHardly(2);
        workoutSet.setNote("");

        for (Measurement measure : mAdapter.getArrayListMeasureValues()) {
            float value = measure.getValue();
            int id_measure = measure.getId();

            Log.d(LOG_TAG, "Measure id: " + id_measure);

            ContentValues subSetCV = new ContentValues();
            subSetCV.put("id_set", id_set);
            subSetCV.put("id_measure", id_measure);
            subSetCV.put("value", value);

            // Each value is tied to its set by the pair (id_set, id_measure), the same pair that
            // changeSet matches when it updates.
            db.insert("SubSetsTable", null, subSetCV);

            SetValue setValue = new SetValue();
            setValue.setMeasurement(measure);
            setValue.setValue(value);

            // Add SetValue to list
            arrayListSetValues.add(setValue);
        }

        workoutSet.setValues(arrayListSetValues);

        // Hide soft keyboard
        View view = getCurrentFocus();

        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("item_set", workoutSet);
        // The caller receives RESULT_OK and the complete new set, including its database id.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Return date in specified format.
     * @param milliSeconds Date in milliseconds
     */
    private String getDateTimeText(long milliSeconds)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Output is zero-padded with a 24-hour clock in the default time zone. A new formatter and
        // calendar are built on each call.
        return formatter.format(calendar.getTime());
    }

    /**
     * Rewrites only the value column of existing SubSetsTable rows; the SetsTable row (time,
     * hardly, note) is left unchanged.
     */
    private void changeSet() {

        // Create a new SetValue list
        ArrayList<SetValue> arrayListSetValues = new ArrayList<>();

        for (Measurement measure : mAdapter.getArrayListMeasureValues()) {
            float value = measure.getValue();
            int id_measure = measure.getId();

            ContentValues cv = new ContentValues();
            cv.put("value", value);

            Log.d(LOG_TAG, "Updated id: " + itemSet.getId() + "|" + id_measure);
            // Both ids are ints, so the concatenated WHERE clause holds only digits and needs no
            // selection arguments.
            String selection = "id_set=" + itemSet.getId();
            String selection2 = "id_measure=" + id_measure;

            // Returns the number of rows changed. If no row matches a measure, the count is 0 and
            // nothing is inserted, but that value is still returned in the list.
            long rowsUpdated = db.update("SubSetsTable", cv, selection + " AND " + selection2, null);

            Log.d(LOG_TAG, "Updated id: " + rowsUpdated);

            SetValue setValue = new SetValue();
            setValue.setMeasurement(measure);
            setValue.setValue(value);

            // Add SetValue to list
            arrayListSetValues.add(setValue);
        }

        // Unlike addNewSet, this returns only the position and the new value list, so the caller
        // has to put them into its own set at that position.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", mPosition);
        resultIntent.putExtra("array_list_set", arrayListSetValues);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;

        switch (item.getItemId()) {
            case R.id.itemDone:

                if (mType.equals("add")) {
                    addNewSet();

                } else if (mType.equals("change")) {
                    changeSet();
                }
                break;
            // The home button shows the close icon. onBackPressed finishes without setResult, so
            // the caller gets RESULT_CANCELED and nothing is saved.
            case android.R.id.home :
                onBackPressed();
                break;
            default :
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, so the slide-down animation also applies when this screen is
        // covered rather than closed.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
}
