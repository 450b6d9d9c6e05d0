/*
 * Builds a statistics screen from the local SQLite database in one synchronous pass inside
 * onCreateView. Workout rows in WorkoutProcessListTable are counted by their is_done value (0, 1
 * and 2, labelled planned, done and in progress) to fill a pie chart. Premium users also see the
 * duration total, the longest and shortest done workouts, the summed rest time and the exercise
 * and set counts. For every measurement, the maximum, average and minimum of its recorded values
 * go into a list. The db handle must be opened before setupPieChart and the show/count/load
 * methods run, because all of them query it.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListStatisticMeasurementsAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Statistics are read only while the view is created; nothing in this class queries them again
 * later.
 */
public class AchievementsFragment extends Fragment {
    /**
     * Used only to log that MeasurementsTable has no rows.
     */
    private final String logTag = "myLogs";
    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private PieChart workoutChart;
    private TextView allWorkoutsView, generalTimeView, restTimeView, quickWorkoutView, slowWorkoutView, allExercisesView, allSetsView;

    private RecyclerView recyclerView;
    private ListStatisticMeasurementsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter receives this list itself, so rows appended by loadMeasurements become its
     * items.
     */
    private ArrayList<Measurement> measurements = new ArrayList<>();

    private LinearLayout noPremiumLayout;
    private Button learnMoreButton;

    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nav_achievements, container, false);

        facebookLogger = AppEventsLogger.newLogger(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        allWorkoutsView = (TextView) rootView.findViewById(R.id.textAllWorkouts);
        generalTimeView = (TextView) rootView.findViewById(R.id.textGeneralTimeWorkouts);
        restTimeView = (TextView) rootView.findViewById(R.id.textGeneralRestTimeWorkouts);
        quickWorkoutView = (TextView) rootView.findViewById(R.id.textQuickWorkout);
        slowWorkoutView = (TextView) rootView.findViewById(R.id.textSlowWorkout);
        allExercisesView = (TextView) rootView.findViewById(R.id.textAllExercises);
        allSetsView = (TextView) rootView.findViewById(R.id.textAllSets);

        noPremiumLayout = (LinearLayout) rootView.findViewById(R.id.linNoPremium);
        learnMoreButton = (Button) rootView.findViewById(R.id.btnLearnMorePremium);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is reported before MainActivity is started with the position
                // extra.
                logEvent("ui_achievements_more");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 7);
                startActivity(intent);
            }
        });

        // Non-premium users see the upsell panel, while the chart and text statistics stay in the
        // layout.
        if (AppController.getInstance().isPremium()){
            noPremiumLayout.setVisibility(View.GONE);
        }else {
            noPremiumLayout.setVisibility(View.VISIBLE);
        }

        dbHelper = FitnessDatabaseHelper.getInstance(getContext());
        // Every query method below reads this field, so it must be assigned before setupPieChart
        // and the show* calls.
        db = dbHelper.getWritableDatabase();

        workoutChart = (PieChart) rootView.findViewById(R.id.chartPie1);
        // With percent mode on, each slice's value is its share of the three counts, and the
        // PercentFormatter in setupPieChart adds the percent sign.
        workoutChart.setUsePercentValues(true);
        workoutChart.getDescription().setEnabled(false);
        workoutChart.setExtraOffsets(5.0f, 10.0f, 5.0f, 5.0f);

        workoutChart.setDragDecelerationFrictionCoef(0.95f);

        workoutChart.setCenterText(getString(R.string.achieve_workouts));

        workoutChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

        workoutChart.setDrawHoleEnabled(true);
        workoutChart.setHoleColor(Color.WHITE);

        workoutChart.setTransparentCircleColor(Color.WHITE);
        workoutChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the chart radius, so the ring drawn outside the hole is 3
        // percent wide.
        workoutChart.setHoleRadius(58f);
        workoutChart.setTransparentCircleRadius(61f);

        workoutChart.setDrawCenterText(true);

        workoutChart.setRotationAngle(0);
        workoutChart.setRotationEnabled(true);
        workoutChart.setHighlightPerTapEnabled(true);

        workoutChart.setDrawEntryLabels(false);

        // Data has to be set before animateY, or there is nothing to animate.
        setupPieChart();

        workoutChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = workoutChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ListStatisticMeasurementsAdapter(getContext(), measurements);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Only premium users get the text statistics; for others those views keep whatever text
        // the layout gives them.
        if (AppController.getInstance().isPremium()){
            allWorkoutsView.setText(String.valueOf(countDoneWorkouts()));
            showTotalTime();
            showRestTime();
            showLongestWorkout();
            showShortestWorkout();
            showExerciseCount();
            showSetCount();
        }

        // Measurements load for every user, after the adapter holding the same list is attached.
        loadMeasurements();

        return rootView;
    }

    /**
     * Shows the total rest time of done workouts as hours:minutes:seconds, treating rest_time as
     * milliseconds.
     */
    private void showRestTime() {
        long timeMillis = 0;

        // An aggregate with no GROUP BY returns exactly one row, so the loop below reads a single
        // value.
        String query = "SELECT SUM(rest_time) FROM WorkoutProcessListTable WHERE is_done=1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                timeMillis = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Hours are not capped at 24: days are folded back in, so 90061000 ms gives days=1,
        // hours=1, minutes=1, seconds=1, and the text becomes "25:01:01".
        int days = (int) (timeMillis / (1000 * 60 * 60 * 24));
        long seconds = (timeMillis / 1000) % 60;
        long minutes = (timeMillis / (1000 * 60)) % 60;
        long hours = (timeMillis / (1000 * 60 * 60)) % 24;

        hours += days * 24;

        String totalTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        restTimeView.setText(totalTime);
    }

    /**
     * Shows the longest done workout, taking date_end minus date_start as milliseconds and
     * formatting it the same way as showRestTime.
     */
    private void showLongestWorkout() {
        long timeMillis = 0;

        String query = "SELECT MAX(date_end-date_start) FROM WorkoutProcessListTable WHERE is_done=1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                timeMillis = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        int days = (int) (timeMillis / (1000 * 60 * 60 * 24));
        long seconds = (timeMillis / 1000) % 60;
        long minutes = (timeMillis / (1000 * 60)) % 60;
        long hours = (timeMillis / (1000 * 60 * 60)) % 24;

        hours += days * 24;

        String totalTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        slowWorkoutView.setText(totalTime);
    }

    /**
     * Shows the shortest done workout, computed like showLongestWorkout but with MIN.
     */
    private void showShortestWorkout() {
        long timeMillis = 0;

        String query = "SELECT MIN(date_end-date_start) FROM WorkoutProcessListTable WHERE is_done=1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                timeMillis = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        int days = (int) (timeMillis / (1000 * 60 * 60 * 24));
        long seconds = (timeMillis / 1000) % 60;
        long minutes = (timeMillis / (1000 * 60)) % 60;
        long hours = (timeMillis / (1000 * 60 * 60)) % 24;

        hours += days * 24;

        String totalTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        quickWorkoutView.setText(totalTime);
    }

    /**
     * Shows the summed duration of all done workouts, with hours allowed to exceed 24.
     */
    private void showTotalTime() {
        long timeMillis = 0;

        String query = "SELECT SUM(date_end-date_start) FROM WorkoutProcessListTable WHERE is_done=1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                timeMillis = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        int days = (int) (timeMillis / (1000 * 60 * 60 * 24));
        long seconds = (timeMillis / 1000) % 60;
        long minutes = (timeMillis / (1000 * 60)) % 60;
        long hours = (timeMillis / (1000 * 60 * 60)) % 24;

        hours += days * 24;

        String totalTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        generalTimeView.setText(totalTime);
    }

    /**
     * Counts only exercise rows marked done, not every exercise ever added.
     */
    private void showExerciseCount() {
        String query = "SELECT COUNT(_id) FROM WorkoutProcessExerciseListTable WHERE is_done=1";
        Cursor cursor = db.rawQuery(query, null);

        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        allExercisesView.setText(String.valueOf(count));
    }

    /**
     * Unlike the other counters, this one has no is_done filter, so every row in SetsTable is
     * counted.
     */
    private void showSetCount() {
        String query = "SELECT COUNT(_id) FROM SetsTable";
        Cursor cursor = db.rawQuery(query, null);

        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        allSetsView.setText(String.valueOf(count));
    }

    // ------------------ Pie Chart ------------------------- //

    private void setupPieChart() {
        // Builds the three slices in a fixed order (done, planned, in progress) and sets them on
        // the chart.
        ArrayList<PieEntry> entries = new ArrayList<>();

        // Non-premium users get three zero slices, so no workout counts are shown to them.
        if (AppController.getInstance().isPremium()){
            entries.add(new PieEntry(countDoneWorkouts(), getString(R.string.achieve_workouts_done)));
            entries.add(new PieEntry(countPlannedWorkouts(), getString(R.string.achieve_workouts_planned)));
            entries.add(new PieEntry(countInProgressWorkouts(), getString(R.string.achieve_workouts_in_progress)));
        }else {
            entries.add(new PieEntry(0, getString(R.string.achieve_workouts_done)));
            entries.add(new PieEntry(0, getString(R.string.achieve_workouts_planned)));
            entries.add(new PieEntry(0, getString(R.string.achieve_workouts_in_progress)));
        }

        PieDataSet dataSet = new PieDataSet(entries, getString(R.string.achieve_workouts));

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors follow the order of the entries, so the first color marks done, the second
        // planned and the third in progress.
        colors.add(Color.parseColor("#66BB6A"));
        colors.add(Color.parseColor("#FF9800"));
        colors.add(Color.parseColor("#D4E157"));

        dataSet.setColors(colors);

        // The two line parts connect each slice to its value label, which is placed outside the
        // slice below.
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        workoutChart.setData(data);

        // Clears any selected slice so the new data is drawn with no highlight.
        workoutChart.highlightValues(null);

        workoutChart.invalidate();
    }

    /**
     * Counts rows with is_done=0 using the cursor's row count; the selected columns themselves are
     * never read.
     */
    private int countPlannedWorkouts(){
        Cursor cursor = db.rawQuery("SELECT * FROM WorkoutProcessListTable WHERE is_done=0", null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Counts rows with is_done=2, the slice labelled in progress.
     */
    private int countInProgressWorkouts(){
        Cursor cursor = db.rawQuery("SELECT * FROM WorkoutProcessListTable WHERE is_done=2", null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Counts rows with is_done=1; onCreateView also uses this to fill the all-workouts text.
     */
    private int countDoneWorkouts(){
        Cursor cursor = db.rawQuery("SELECT * FROM WorkoutProcessListTable WHERE is_done=1", null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * For each row in MeasurementsTable, runs three aggregate queries over SubSetsTable rows with
     * a matching id_measure and appends one Measurement to the adapter's list.
     */
    private void loadMeasurements(){
        Cursor cursor = db.rawQuery("SELECT * FROM MeasurementsTable", null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String unit = cursor.getString(cursor.getColumnIndex("unit"));

                // These defaults stay in place only if an aggregate cursor returns no row.
                float maxValue = 0f;
                float avgValue = 0f;
                float minValue = 0f;

                // The id is an integer read from the row, so joining it into the SQL gives a plain
                // numeric comparison.
                Cursor cursorMax = db.rawQuery("SELECT MAX(value) FROM SubSetsTable WHERE id_measure="+id, null);
                if (cursorMax.moveToFirst()){
                    do {
                        maxValue = cursorMax.getFloat(0);
                    }while (cursorMax.moveToNext());
                }
                cursorMax.close();

                Cursor cursorAvg = db.rawQuery("SELECT AVG(value) FROM SubSetsTable WHERE id_measure="+id, null);
                if (cursorAvg.moveToFirst()){
                    do {
                        avgValue = cursorAvg.getFloat(0);
                    }while (cursorAvg.moveToNext());
                }
                cursorAvg.close();

                Cursor cursorMin = db.rawQuery("SELECT MIN(value) FROM SubSetsTable WHERE id_measure="+id, null);
                if (cursorMin.moveToFirst()){
                    do {
                        minValue = cursorMin.getFloat(0);
                    }while (cursorMin.moveToNext());
                }
                cursorMin.close();

                // For example, values 10, 20 and 30 give max 30, avg 20 and min 10.
                Measurement measurement = new Measurement();
                measurement.setId(id);
                measurement.setTitle(title);
                measurement.setUnit(unit);
                measurement.setMaxValue(maxValue);
                measurement.setAvgValue(avgValue);
                measurement.setMinValue(minValue);
                measurements.add(measurement);

            } while (cursor.moveToNext());
        } else {
            // With no measurements the list stays empty and the adapter shows nothing.
            Log.d(logTag, "No result data");
        }
        cursor.close();
    }

    /**
     * Sends the same event name to four analytics services, giving Firebase an empty parameter
     * bundle.
     */
    private void logEvent(String event){
        YandexMetrica.reportEvent(event);
        FlurryAgent.logEvent(event);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(event, bundle);
        facebookLogger.logEvent(event);
    }

}
