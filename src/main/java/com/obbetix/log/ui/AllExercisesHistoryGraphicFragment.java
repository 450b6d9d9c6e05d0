/*
 * Plots the history of one exercise measurement as a line chart over a chosen time window.
 * onCreateView wires the views, registers every listener, and calls loadMuscles last. A muscle
 * group choice runs loadExercises, which refills the exercise list. An exercise choice fills the
 * measurement list, and a measurement choice calls drawChart. The period buttons store a new lower
 * bound in fromMillis and redraw. The three spinner lists, fromMillis and chartOriginMillis are
 * shared state between the listeners, drawChart and the X axis formatter.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.MySpinner;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ExercisesSpinnerAdapter;
import com.obbetix.log.adapter.MeasurementsSpinnerAdapter;
import com.obbetix.log.adapter.MusclesSpinnerAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps view references, the lists behind the three spinners, and the period state for as long as
 * the view lives; every listener and helper reads and writes these fields.
 */
public class AllExercisesHistoryGraphicFragment extends Fragment {
    private final String logTag = "myLogs";

    private Spinner muscleSpinner;
    private MySpinner exerciseSpinner;
    private MySpinner measurementSpinner;
    /**
     * loadMuscles puts the "all muscles" entry in first, and the muscle listener treats position 0
     * as that entry, so spinner positions are used directly as list indices.
     */
    private ArrayList<MuscleGroup> muscleGroups = new ArrayList<>();
    private MusclesSpinnerAdapter muscleAdapter;
    /**
     * Refilled by loadExercises on each muscle choice; drawChart and the exercise listener index
     * it with exerciseSpinner positions.
     */
    private ArrayList<Workout> exercises = new ArrayList<>();
    private ExercisesSpinnerAdapter exerciseAdapter;
    /**
     * Refilled from the chosen exercise's own measurement list; drawChart reads the measurement id
     * at measurementSpinner's position.
     */
    private ArrayList<Measurement> measurements = new ArrayList<>();
    private MeasurementsSpinnerAdapter measurementAdapter;

    private Button weekButton;
    private Button month1Button;
    private Button month3Button;
    private Button month6Button;
    private Button yearButton;
    private Button allTimeButton;

    private LineChart chart;

    /**
     * selectPeriodButton paints unselected period buttons with textColor and the chosen one with
     * primaryColor.
     */
    private int textColor;
    private int primaryColor;

    private LinearLayout noPremiumLayout;
    private Button learnMoreButton;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookLogger;

    /**
     * Obtained once in onCreateView from the helper's shared instance; every query in this class
     * runs through it on the UI thread.
     */
    private SQLiteDatabase db;
    private View rootView;
    private FitnessDatabaseHelper dbHelper;

    public AllExercisesHistoryGraphicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_all_exercises_history_graphic, container, false);

        // Both loggers must exist before logEvent can run from the learn-more click.
        facebookLogger = AppEventsLogger.newLogger(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        dbHelper = FitnessDatabaseHelper.getInstance(getContext());
        db = dbHelper.getWritableDatabase();

        muscleSpinner = (Spinner) rootView.findViewById(R.id.spinnerMuscles);
        exerciseSpinner = (MySpinner) rootView.findViewById(R.id.spinnerExercises);
        measurementSpinner = (MySpinner) rootView.findViewById(R.id.spinnerMeasurements);

        // Later code changes these list fields in place and then calls notifyDataSetChanged on the
        // matching adapter to refresh the spinner.
        muscleAdapter = new MusclesSpinnerAdapter(getContext(), android.R.layout.simple_list_item_1, muscleGroups);
        muscleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        muscleSpinner.setAdapter(muscleAdapter);

        exerciseAdapter = new ExercisesSpinnerAdapter(getContext(), android.R.layout.simple_list_item_1, exercises);
        exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exerciseSpinner.setAdapter(exerciseAdapter);

        measurementAdapter = new MeasurementsSpinnerAdapter(getContext(), android.R.layout.simple_list_item_1, measurements);
        measurementAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinner.setAdapter(measurementAdapter);

        textColor = Color.parseColor("#000000");
        primaryColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        weekButton = (Button) rootView.findViewById(R.id.btnWeek);
        month1Button = (Button) rootView.findViewById(R.id.btn1Month);
        month3Button = (Button) rootView.findViewById(R.id.btn3Month);
        month6Button = (Button) rootView.findViewById(R.id.btn6Month);
        yearButton = (Button) rootView.findViewById(R.id.btnYear);
        allTimeButton = (Button) rootView.findViewById(R.id.btnAllTime);
        chart = (LineChart) rootView.findViewById(R.id.chart);

        // No premium user
        noPremiumLayout = (LinearLayout) rootView.findViewById(R.id.linNoPremium);
        learnMoreButton = (Button) rootView.findViewById(R.id.btnLearnMorePremium);
        // Logs the click first, then starts MainActivity with the "position" extra set to 7.
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("ui_exercises_\u0441hart_more");

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position",7);
                startActivity(intent);
            }
        });
        // Only the visibility of the chart and the notice changes; spinners and period buttons
        // stay live, so drawChart still fills the chart while it is hidden.
        if (AppController.getInstance().isPremium()) {
            chart.setVisibility(View.VISIBLE);
            noPremiumLayout.setVisibility(View.GONE);
        } else {
            chart.setVisibility(View.GONE);
            noPremiumLayout.setVisibility(View.VISIBLE);
        }

        // Highlights the week button to match the one-week default that fromMillis receives just
        // below.
        selectPeriodButton(weekButton);

        chart.setDrawGridBackground(false);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(getString(R.string.body_graphic_no_data));
        chart.setNoDataTextColor(textColor);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        // Must be set before loadMuscles starts the selection chain, since the measurement
        // listener draws with fromMillis; otherwise the first draw would use the field's initial
        // 0, the epoch.
        Calendar fromCal = Calendar.getInstance();
        fromCal.add(Calendar.WEEK_OF_YEAR, -1);
        fromMillis = fromCal.getTimeInMillis();

        chart.invalidate();

        XAxis bottomAxis = chart.getXAxis();
        // X values are in milliseconds, so a granularity of 1 keeps axis labels at least one
        // millisecond apart.
        bottomAxis.setGranularity(1f);
        bottomAxis.setValueFormatter(new IAxisValueFormatter() {
            // The pattern gives day of month, short month name, and hours and minutes in the
            // default locale.
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Reverses the offset taken in drawChart. A week back is x = -604,800,000, where
                // float steps are 64 ms, so a label can differ from the stored time by up to 32
                // ms; longer windows round more coarsely.
                long millis = chartOriginMillis + (long) value;
                Log.d(logTag, "Set datetime format: " + millis);
                return dateFormat.format(new Date(millis));
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        // With the left axis off, point values appear only as the labels drawn by setDrawValues in
        // drawChart.
        leftAxis.setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setEnabled(false);

        // Each period button highlights itself, computes a new lower bound back from the current
        // time, stores it in fromMillis so later measurement choices keep the period, and redraws.
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(weekButton);
                Calendar fromCal = Calendar.getInstance();
                fromCal.add(Calendar.WEEK_OF_YEAR, -1);
                fromMillis = fromCal.getTimeInMillis();
                drawChart(fromMillis);
            }
        });
        month1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(month1Button);
                Calendar fromCal = Calendar.getInstance();
                fromCal.add(Calendar.MONTH, -1);
                fromMillis = fromCal.getTimeInMillis();
                drawChart(fromMillis);
            }
        });
        month3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(month3Button);
                Calendar fromCal = Calendar.getInstance();
                fromCal.add(Calendar.MONTH, -3);
                fromMillis = fromCal.getTimeInMillis();
                drawChart(fromMillis);
            }
        });
        month6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(month6Button);
                Calendar fromCal = Calendar.getInstance();
                fromCal.add(Calendar.MONTH, -6);
                fromMillis = fromCal.getTimeInMillis();
                drawChart(fromMillis);
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(yearButton);
                Calendar fromCal = Calendar.getInstance();
                fromCal.add(Calendar.YEAR, -1);
                fromMillis = fromCal.getTimeInMillis();
                drawChart(fromMillis);
            }
        });
        allTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodButton(allTimeButton);
                // Long.MIN_VALUE is the smallest long, so the lower-bound test in drawChart's
                // query excludes no row.
                fromMillis = Long.MIN_VALUE;
                drawChart(fromMillis);
            }
        });

        // Position 0 lists every exercise; any other position filters by that group's id. Both
        // queries sort by title, and loadExercises then replaces the exercise list.
        muscleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String query;
                if (position == 0) {
                    query =
                            "SELECT * " +
                                "FROM ExercisesListTable " +
                                "ORDER BY title ASC";
                } else {
                    query =
                            "SELECT * " +
                                "FROM ExercisesListTable " +
                                "WHERE id_group_muscles=" + muscleGroups.get(position).getId() + " " +
                                "ORDER BY title ASC";
                }

                loadExercises(query);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Copies the chosen exercise's measurements into the shared list and selects the first
        // one, which lets the measurement listener draw the chart.
        exerciseSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                measurements.clear();
                measurements.addAll(exercises.get(position).getMeasurements());

                measurementAdapter.notifyDataSetChanged();

                measurementSpinner.setSelection(0);

                Log.d(logTag, "Spinner Exercises");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empties the measurement spinner so drawChart finds no measurement selected.
                measurements.clear();
                measurementAdapter.notifyDataSetChanged();
            }
        });
        measurementSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the stored period, so changing measurement keeps the window last chosen by
                // a period button.
                drawChart(fromMillis);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                chart.clear();
            }
        });

        // Runs after all listeners are registered, so the selections that follow from the loaded
        // data go through the chain above.
        loadMuscles();

        return rootView;
    }

    /**
     * Adds an "all muscles" entry with id 0, then one entry per MusclesTable row sorted by title,
     * and refreshes the muscle spinner. It appends to muscleGroups without clearing it first.
     */
    private void loadMuscles() {
        MuscleGroup muscleGroupAll = new MuscleGroup();
        muscleGroupAll.setId(0);
        muscleGroupAll.setTitle(getString(R.string.all_muscles));
        muscleGroups.add(muscleGroupAll);

        String query =
                "SELECT * " +
                    "FROM MusclesTable " +
                    "ORDER BY title ASC";

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false on an empty table, which leaves only the "all muscles" entry.
        if (cursor.moveToFirst()) {
            do {
                int mId = cursor.getInt(cursor.getColumnIndex("_id"));
                String mTitle = cursor.getString(cursor.getColumnIndex("title"));

                MuscleGroup muscleGroup = new MuscleGroup();
                muscleGroup.setId(mId);
                muscleGroup.setTitle(mTitle);
                muscleGroups.add(muscleGroup);
            } while (cursor.moveToNext());
        } else
            Log.d(logTag, "No result data");
        cursor.close();
        muscleAdapter.notifyDataSetChanged();

    }

    /**
     * Runs the given exercise query and builds a Workout per row, together with its muscle group
     * and linked measurements, into the cleared exercises list. Each exercise costs two more
     * queries, so 10 exercises take 21 queries in all. It ends by selecting the first exercise, or
     * by clearing the dependent lists and the chart.
     */
    private void loadExercises(String query) {
        Cursor cursor = db.rawQuery(query, null);

        exercises.clear();

        if (cursor.moveToFirst()) {
            do {
                int eId = cursor.getInt(cursor.getColumnIndex("_id"));
                String eTitle = cursor.getString(cursor.getColumnIndex("title"));
                String eDesc = cursor.getString(cursor.getColumnIndex("description"));
                int eResource = cursor.getInt(cursor.getColumnIndex("image_type"));
                String eLocation = cursor.getString(cursor.getColumnIndex("image_name"));
                byte[] eImage = cursor.getBlob(cursor.getColumnIndex("image_blob"));
                int eMuscleGroup = cursor.getInt(cursor.getColumnIndex("id_group_muscles"));
                int eTimerSeconds = cursor.getInt(cursor.getColumnIndex("timer_seconds"));
                int eTimerAuto = cursor.getInt(cursor.getColumnIndex("timer_auto"));

                Log.d(logTag, "Exercises name: " + eTitle);
                Workout workout = new Workout();
                workout.setType("CONTENT");
                workout.setId(eId);
                workout.setTitle(eTitle);
                workout.setDescription(eDesc);
                workout.setImageType(eResource);
                workout.setImageName(eLocation);
                // The image blob is set only when the column is non-null and non-empty; otherwise
                // the Workout keeps whatever default it has.
                if (eImage != null)
                    if (eImage.length != 0) {
                        Log.d(logTag, "Blob != 0");
                        workout.setImageBlob(eImage);
                    } else
                        Log.d(logTag, "Blob == 0");
                workout.setIdGroupMuscles(eMuscleGroup);
                workout.setTimerSeconds(eTimerSeconds);
                workout.setTimerAuto(eTimerAuto);

                String TABLE_NAME_MUS = "MusclesTable";
                String COL_ID_MUS = "_id";
                String COL_TITLE_MUS = "title";

                String queryMuscles =
                        "SELECT * " +
                            "FROM " + TABLE_NAME_MUS + " " +
                            "WHERE " + COL_ID_MUS + "=" + eMuscleGroup;

                // Looks up the exercise's muscle group by id. If several rows matched, the loop
                // leaves the last one set; if none matched, setMuscleGroup is never called.
                Cursor cursorMuscles = db.rawQuery(queryMuscles, null);
                if (cursorMuscles.moveToFirst()) {
                    do {
                        int mId = cursorMuscles.getInt(cursor.getColumnIndex(COL_ID_MUS));
                        String mTitle = cursorMuscles.getString(cursor.getColumnIndex(COL_TITLE_MUS));

                        MuscleGroup muscleGroup = new MuscleGroup();
                        muscleGroup.setId(mId);
                        muscleGroup.setTitle(mTitle);
                        workout.setMuscleGroup(muscleGroup);
                    } while (cursorMuscles.moveToNext());
                }
                cursorMuscles.close();

                // This local list shadows the measurements field, so each Workout gets its own
                // list and the spinner's list is untouched here.
                ArrayList<Measurement> measurements = new ArrayList<>();

                // The join lists MeasurementsTable first, so SELECT * returns its columns first;
                // the loop reads columns 0 to 2 by position as id, title and unit.
                String queryMeasures =
                        "SELECT * " +
                            "FROM MeasurementsTable, MeasurementsExercisesTable " +
                            "WHERE MeasurementsExercisesTable.id_exercise=" + eId + " " +
                                "AND MeasurementsTable._id=MeasurementsExercisesTable.id_measure";
                Cursor cursorMeasures = db.rawQuery(queryMeasures, null);
                if (cursorMeasures.moveToFirst()) {
                    do {
                        int id = cursorMeasures.getInt(0);
                        String mTitleMeasure = cursorMeasures.getString(1);
                        String mUnitMeasure = cursorMeasures.getString(2);

                        Log.d(logTag, "Measure name: " + eTitle);
                        Log.d(logTag, "Measure id: " + id);
                        Log.d(logTag, "Measure mTitleMeasure: " + mTitleMeasure);
                        Log.d(logTag, "Measure mUnitMeasure: " + mUnitMeasure);

                        Measurement measurement = new Measurement();
                        measurement.setId(id);
                        measurement.setTitle(mTitleMeasure);
                        measurement.setUnit(mUnitMeasure);
                        measurements.add(measurement);

                    } while (cursorMeasures.moveToNext());
                }
                cursorMeasures.close();

                workout.setMeasurements(measurements);

                exercises.add(workout);
            } while (cursor.moveToNext());
        }
        cursor.close();
        exerciseAdapter.notifyDataSetChanged();

        // A non-empty list selects the first exercise, which fills the measurements and draws the
        // chart. An empty list clears the measurements and the chart so no stale values remain.
        if (exercises.size() > 0) {
            exerciseSpinner.setSelection(0);
        } else {
            exercises.clear();
            exerciseAdapter.notifyDataSetChanged();

            measurements.clear();
            measurementAdapter.notifyDataSetChanged();

            chart.clear();
        }

    }

    /**
     * Lower bound of the chart window in epoch milliseconds. It is set to one week back in
     * onCreateView and changed by the period buttons; drawChart's parameter shadows it.
     */
    private long fromMillis = 0;
    // Entry x values are milliseconds before this time, small enough for a float to keep them apart.
    private long chartOriginMillis;
    /**
     * Plots every sub-set value for the selected exercise and measurement whose set time lies
     * between fromMillis and now, inclusive, in time order. It returns early when either spinner
     * has no selection (-1). When no row matches, the chart stays cleared and shows its no-data
     * text.
     */
    private void drawChart(long fromMillis) {

        long toMillis = System.currentTimeMillis();
        // The current time is both the query's upper bound and the X origin, so every plotted X
        // value is zero or negative.
        chartOriginMillis = toMillis;
        int posEx = exerciseSpinner.getSelectedItemPosition();
        int posMeas = measurementSpinner.getSelectedItemPosition();
        if (posEx == -1 || posMeas == -1)
            return;

        int eId = exercises.get(exerciseSpinner.getSelectedItemPosition()).getId();
        int mId = measurements.get(measurementSpinner.getSelectedItemPosition()).getId();

        // reset all mEntries on the data object
        if (chart != null)
            chart.clear();

        ArrayList<Entry> entries = new ArrayList<>();

        // The ids and both time bounds are concatenated into the SQL as numbers; both bounds are
        // inclusive.
        final String SQL_QUERY =
                "SELECT SetsTable.date_time_set as date_time_set, SubSetsTable.value as value " +
                    "FROM SetsTable, SubSetsTable " +
                    "WHERE SetsTable._id=SubSetsTable.id_set " +
                        "AND SetsTable.id_exercise=" + eId + " " +
                        "AND SubSetsTable.id_measure=" + mId + " " +
                        "AND SetsTable.date_time_set <= " + toMillis + " " +
                        "AND SetsTable.date_time_set >= " + fromMillis + " " +
                    "ORDER BY SetsTable.date_time_set ASC";

        Cursor cursor = db.rawQuery(SQL_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                // A set three days before the origin gets x = -259,200,000.
                long millis = cursor.getLong(cursor.getColumnIndex("date_time_set"));
                float value = cursor.getFloat(cursor.getColumnIndex("value"));
                Log.d(logTag, "Set datetime: " + millis);
                Log.d(logTag, "Set value: " + value);

                // The X value is the milliseconds from chartOriginMillis stored as a float, so the
                // axis formatter casts it back to long and adds the origin.
                entries.add(new Entry(millis - chartOriginMillis, value));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // With no entries the chart is not given data, which keeps it cleared.
        if (entries.size() > 0) {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(entries, "DataSet 1");
            set1.setLineWidth(1.75f);
            set1.setCircleRadius(5f);
            set1.setCircleHoleRadius(2.5f);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(ColorTemplate.getHoloBlue());
            set1.setDrawValues(true);
            set1.setDrawFilled(true);
            // Below API 18 a plain fill color is used in place of the drawable fill.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            }
            else {
                set1.setFillColor(Color.parseColor("#7CB342"));
            }
            LineData data = new LineData(set1);
            data.setValueTextColor(ColorTemplate.getHoloBlue());
            data.setValueTextSize(9f);

            // set data
            chart.setData(data);
            chart.invalidate();
        }
    }

    /**
     * Resets all six period buttons to textColor before coloring the given one, so exactly one
     * button is highlighted.
     */
    private void selectPeriodButton(Button button) {
        weekButton.setTextColor(textColor);
        month1Button.setTextColor(textColor);
        month3Button.setTextColor(textColor);
        month6Button.setTextColor(textColor);
        yearButton.setTextColor(textColor);
        allTimeButton.setTextColor(textColor);

        button.setTextColor(primaryColor);
    }

    /**
     * Sends the same event name to each of the four analytics libraries; Firebase receives it with
     * an empty parameter Bundle.
     */
    private void logEvent(String event) {
        YandexMetrica.reportEvent(event);
        FlurryAgent.logEvent(event);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(event, params);

        facebookLogger.logEvent(event);
    }

}
