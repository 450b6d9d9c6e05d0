/*
 * Builds a day-by-day history of one exercise's sets for an expandable list. loadHistory first
 * asks the database for the local calendar days that have sets of this exercise, newest first. For
 * each day, it formats a label, loads that day's sets oldest first, and for each set loads its
 * sub-set values along with the measurement each one refers to. The labels become the list groups,
 * and a map from label to sets supplies the children. The adapter also receives the fragment
 * itself, and showNoteDialog shows a set's note in a plain dialog.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ExpandableListExercisesHistoryAdapter;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.Workout;
import com.obbetix.log.model.WorkoutSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExerciseHistoryFragment extends Fragment {

    private View rootView;
    private Workout exercise;
    /**
     * Group order for the list; each label is also the key into historyByDate.
     */
    private ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * Keys come from labels that include day, month and year, so each day gets its own entry.
     */
    private HashMap<String, List<WorkoutSet>> historyByDate = new HashMap<>();
    private ExpandableListView listView;
    private LinearLayout emptyView;
    private ExpandableListExercisesHistoryAdapter adapter;
    private FitnessDatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    private final String logTag = "myLogs";

    public ExerciseHistoryFragment() {

    }

    public static ExerciseHistoryFragment newInstance (Workout exercise) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("exercise", exercise);
        ExerciseHistoryFragment exerciseHistoryFragment = new ExerciseHistoryFragment();
        exerciseHistoryFragment.setArguments(bundle);
        return exerciseHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exercises_history_text, container, false);

        exercise = getArguments().getParcelable("exercise");
        databaseHelper = FitnessDatabaseHelper.getInstance(getContext());
        database = databaseHelper.getWritableDatabase();

        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.linEmptyView);

        // The adapter gets these two collections and the fragment; loadHistory ends with
        // notifyDataSetChanged once both are filled.
        adapter = new ExpandableListExercisesHistoryAdapter(getContext(), dateLabels, historyByDate, this);
        listView.setAdapter(adapter);
        // The empty layout shows whenever no day has any sets.
        listView.setEmptyView(emptyView);

        loadHistory();

        return rootView;
    }

    private void loadHistory() {
        // A view made again on this fragment loads into the same lists.
        dateLabels.clear();
        historyByDate.clear();
        // Stored times are epoch milliseconds, so dividing by 1000 gives the seconds that
        // 'unixepoch' expects; 'localtime' makes days split at local midnight. For example,
        // 1700000000000 becomes 1700000000 seconds before formatting as dd-mm-yyyy.
        String selectQuery =
                "SELECT strftime('%d-%m-%Y', datetime(SetsTable.date_time_set/1000, 'unixepoch', 'localtime')) " +
                        "FROM SetsTable " +
                        "WHERE SetsTable.id_exercise=" + exercise.getId() + " " +
                        "GROUP BY strftime('%d-%m-%Y', datetime(SetsTable.date_time_set/1000, 'unixepoch', 'localtime')) " +
                        "ORDER BY SetsTable.date_time_set DESC";

        Cursor dateCursor = database.rawQuery(selectQuery, null);
        if (dateCursor.moveToFirst()) {
            do {
                // Column 0 is the day string produced by strftime in the query.
                String date = dateCursor.getString(0);
                Log.d(logTag, "Date text: " + date);

                // The day string is parsed back into a Date only so it can be reformatted as a
                // label: day without a leading zero, full month name, year, then short weekday,
                // all in the default locale.
                SimpleDateFormat sdfIn = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                Date date1 = null;
                try {
                    date1 = sdfIn.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM yyyy, EEE", Locale.getDefault());
                String strDate = sdfDate.format(date1);
                dateLabels.add(strDate);
                ArrayList<WorkoutSet> daySets = new ArrayList<>();

                // Matches sets by the same local day string returned by the grouping query, so each
                // group gets exactly the sets of that day.
                selectQuery = "SELECT * FROM SetsTable WHERE strftime('%d-%m-%Y', datetime(date_time_set/1000, 'unixepoch', 'localtime'))='" + date + "' " +
                        "AND id_exercise=" + exercise.getId() + " " +
                        "ORDER BY date_time_set ASC";

                Cursor setsCursor = database.rawQuery(selectQuery, null);

                // looping through all rows and adding to list
                if (setsCursor.moveToFirst()) {
                    do {
                        // Each row of SetsTable is copied field by field into a WorkoutSet.
                        int idSet = setsCursor.getInt(setsCursor.getColumnIndex("_id"));
                        long timestamp = setsCursor.getLong(setsCursor.getColumnIndex("date_time_set"));
                        int idWorkout = setsCursor.getInt(setsCursor.getColumnIndex("id_workout"));
                        int idExercise = setsCursor.getInt(setsCursor.getColumnIndex("id_exercise"));
                        int hardly = setsCursor.getInt(setsCursor.getColumnIndex("hardly"));
                        String note = setsCursor.getString(setsCursor.getColumnIndex("note"));

                        WorkoutSet workoutSet = new WorkoutSet();
                        workoutSet.setId(idSet);
                        workoutSet.setDateTime(timestamp);
                        workoutSet.setWorkoutId(idWorkout);
                        workoutSet.setExerciseId(idExercise);
                        workoutSet.setHardly(hardly);
                        workoutSet.setNote(note);

                        ArrayList<SetValue> subSetsList = new ArrayList<>();

                        // Loads every sub-set value that belongs to this set.
                        String selectSubSetsQuery = "SELECT * FROM SubSetsTable WHERE id_set=" + idSet;

                        Cursor subSetsCursor = database.rawQuery(selectSubSetsQuery, null);
                        Log.d(logTag, "Cursor sub set: " + subSetsCursor.getCount());
                        if (subSetsCursor.moveToFirst()) {
                            do {
                                int idMeasure = subSetsCursor.getInt(subSetsCursor.getColumnIndex("id_measure"));
                                float value = subSetsCursor.getFloat(subSetsCursor.getColumnIndex("value"));

                                SetValue setValue = new SetValue();
                                setValue.setValue(value);

                                // One lookup per sub-set finds the measurement by its id; at most
                                // one row is expected because it filters on _id.
                                String selectMeasurementsQuery = "SELECT * FROM MeasurementsTable WHERE _id=" + idMeasure;

                                Cursor measureCursor = database.rawQuery(selectMeasurementsQuery, null);
                                if (measureCursor.moveToFirst()) {
                                    do {
                                        int idMeasurement = measureCursor.getInt(measureCursor.getColumnIndex("_id"));
                                        String title = measureCursor.getString(measureCursor.getColumnIndex("title"));
                                        String unit = measureCursor.getString(measureCursor.getColumnIndex("unit"));

                                        Measurement measurement = new Measurement();
                                        measurement.setId(idMeasurement);
                                        measurement.setTitle(title);
                                        measurement.setUnit(unit);
                                        // The sub-set value is copied onto the measurement as well
                                        // as onto the SetValue.
                                        measurement.setValue(value);

                                        setValue.setMeasurement(measurement);
                                    } while (measureCursor.moveToNext());
                                }
                                measureCursor.close();

                                // A value is added even when no measurement row was found, in
                                // which case it has no measurement attached.
                                subSetsList.add(setValue);
                            } while (subSetsCursor.moveToNext());
                        }
                        subSetsCursor.close();
                        workoutSet.setValues(subSetsList);
                        daySets.add(workoutSet);
                    } while (setsCursor.moveToNext());
                }
                setsCursor.close();

                List<String> top250 = new ArrayList<String>();
                top250.add("2 Guns");
                top250.add("The Smurfs 2");
                top250.add("The Spectacular Now");
                top250.add("The Canyons");
                top250.add("Europa Report");

                // The last label added is this day's label, so it pairs the day with its sets.
                historyByDate.put(dateLabels.get(dateLabels.size() - 1), daySets);

            } while (dateCursor.moveToNext());
        }
        dateCursor.close();

        // Called after every day is processed, so the list redraws once with complete data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the set's note as read-only text with a single OK button.
     */
    public void showNoteDialog(final WorkoutSet workoutSet) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle(getResources().getString(R.string.note));
        alert.setMessage(workoutSet.getNote());

        alert.setPositiveButton(R.string.ok, null);
        final android.app.AlertDialog dialog = alert.create();
        // The dialog window resizes for the soft keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        // AlertDialog buttons exist only after show(), so the color and click listener are set
        // after it.
        int positiveButtonColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(positiveButtonColor);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
