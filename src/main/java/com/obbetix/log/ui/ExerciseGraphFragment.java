/*
 * Shows a line chart of one exercise's recorded values for one chosen measurement over a chosen
 * time window. onCreateView reads the exercise from the arguments, fills the measurement spinner
 * from it, sets up the chart and wires six range buttons. Each button stores a new
 * rangeStartMillis, highlights itself through highlightRangeButton and calls loadChartData. The
 * spinner listener also calls loadChartData with the stored rangeStartMillis, so changing the
 * measurement keeps the current range. loadChartData queries matching values between the range
 * start and now, and stores each as an offset from chartOriginMillis, which the axis formatter
 * turns back into a date.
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
import com.obbetix.log.R;
import com.obbetix.log.adapter.MeasurementsSpinnerAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.Workout;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExerciseGraphFragment extends Fragment {

    private Workout exercise;
    private View rootView;
    /**
     * Filled once from the exercise; a spinner position is used directly as an index into this
     * list, so both must stay in the same order.
     */
    private ArrayList<Measurement> measurements = new ArrayList<>();
    private MeasurementsSpinnerAdapter measurementsAdapter;

    private LineChart chart;

    private Button weekButton;
    private Button oneMonthButton;
    private Button threeMonthButton;
    private Button sixMonthButton;
    private Button yearButton;
    private Button allTimeButton;
    private Spinner measurementSpinner;
    private LinearLayout premiumPromptLayout;
    private Button learnMorePremiumButton;

    private FitnessDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * Start of the current window in epoch milliseconds, kept between calls so a spinner change
     * reloads the same range; Long.MIN_VALUE stands for all time.
     */
    private long rangeStartMillis = 0;
    // Entry x values are milliseconds before this time, small enough for a float to keep them apart.
    private long chartOriginMillis;
    private int selectedColor;
    private int inactiveColor;

    private final String logTag = "myLogs";

    public ExerciseGraphFragment() {
    }

    /**
     * The exercise travels as a Parcelable under the "exercise" key and is read back in
     * onCreateView, so the fragment must be built this way.
     */
    public static ExerciseGraphFragment newInstance(Workout exercise) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("exercise", exercise);
        ExerciseGraphFragment exerciseGraphFragment = new ExerciseGraphFragment();
        exerciseGraphFragment.setArguments(bundle);
        return exerciseGraphFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exercises_history_graphic, container, false);

        // Both loggers must exist before logEvent runs, which happens when the premium button is
        // clicked.
        facebookLogger = AppEventsLogger.newLogger(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        exercise = getArguments().getParcelable("exercise");

        databaseHelper = FitnessDatabaseHelper.getInstance(getContext());
        // The handle is kept in a field for the queries in loadChartData.
        database = databaseHelper.getWritableDatabase();
        measurementSpinner = (Spinner) rootView.findViewById(R.id.spinnerMeasurements);
        measurementsAdapter = new MeasurementsSpinnerAdapter(getContext(), android.R.layout.simple_list_item_1, measurements);
        measurementsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinner.setAdapter(measurementsAdapter);
        // Items are added after the adapter is attached, so notifyDataSetChanged is needed for the
        // spinner to show them.
        measurements.addAll(exercise.getMeasurements());
        measurementsAdapter.notifyDataSetChanged();

        inactiveColor = Color.parseColor("#000000");
        selectedColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        weekButton = (Button) rootView.findViewById(R.id.btnWeek);
        oneMonthButton = (Button) rootView.findViewById(R.id.btn1Month);
        threeMonthButton = (Button) rootView.findViewById(R.id.btn3Month);
        sixMonthButton = (Button) rootView.findViewById(R.id.btn6Month);
        yearButton = (Button) rootView.findViewById(R.id.btnYear);
        allTimeButton = (Button) rootView.findViewById(R.id.btnAllTime);

        chart = (LineChart) rootView.findViewById(R.id.chart);
        premiumPromptLayout = (LinearLayout) rootView.findViewById(R.id.linNoPremium);
        learnMorePremiumButton = (Button) rootView.findViewById(R.id.btnLearnMorePremium);
        // Logs an analytics event, then opens MainActivity with a "position" extra of 7.
        learnMorePremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("ui_exercises_\u0441hart_more");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 7);
                startActivity(intent);
            }
        });

        // The chart is only shown to premium users; others see a prompt instead
        if (AppController.getInstance().isPremium()) {
            chart.setVisibility(View.VISIBLE);
            premiumPromptLayout.setVisibility(View.GONE);
        } else {
            chart.setVisibility(View.GONE);
            premiumPromptLayout.setVisibility(View.VISIBLE);
        }

        // Week starts highlighted to match the one-week rangeStartMillis set just below.
        highlightRangeButton(weekButton);

        chart.setDrawGridBackground(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        chart.setNoDataText(getString(R.string.body_graphic_no_data));
        chart.setNoDataTextColor(inactiveColor);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // Nothing is loaded here; the first load comes from the spinner's selection listener,
        // which reads this one-week start.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        rangeStartMillis = calendar.getTimeInMillis();

        // With no data set yet, the chart draws its no-data text.
        chart.invalidate();


        XAxis xAxis = chart.getXAxis();
        // X values are milliseconds from chartOriginMillis, so a granularity of 1 allows labels down
        // to a single millisecond apart.
        xAxis.setGranularity(1f);
        // The SimpleDateFormat uses the default locale and time zone. For example, a value of
        // -86400000 is formatted as the time exactly one day before chartOriginMillis.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float axis value is cast back to milliseconds from chartOriginMillis.
                return dateFormat.format(new Date(chartOriginMillis + (long) value));
            }
        });

        // The left value axis is hidden; values are still drawn on the points because the data set
        // enables drawValues.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        XAxis bottomAxis = chart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = chart.getLegend();

        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        // The legend is disabled, so its position setting has no visible effect.
        legend.setEnabled(false);

        // Each range button follows the same order: highlight, compute the start by subtracting
        // from the current time with Calendar, store it, then load.
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(weekButton);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                rangeStartMillis = calendar.getTimeInMillis();

                loadChartData(rangeStartMillis);
            }
        });

        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(oneMonthButton);

                // Calendar clamps the day, so going one month back from the 31st of a month lands
                // on the last day of the shorter month before it.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -1);
                rangeStartMillis = calendar.getTimeInMillis();

                loadChartData(rangeStartMillis);
            }
        });

        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(threeMonthButton);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -3);
                rangeStartMillis = calendar.getTimeInMillis();

                loadChartData(rangeStartMillis);
            }
        });

        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(sixMonthButton);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -6);
                rangeStartMillis = calendar.getTimeInMillis();

                loadChartData(rangeStartMillis);
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(yearButton);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -1);
                rangeStartMillis = calendar.getTimeInMillis();

                loadChartData(rangeStartMillis);
            }
        });

        allTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRangeButton(allTimeButton);
                // No lower bound on the set dates
                rangeStartMillis = Long.MIN_VALUE;

                loadChartData(rangeStartMillis);
            }
        });

        measurementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reloads for the new measurement while keeping the range chosen by the buttons.
                loadChartData(rangeStartMillis);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // With no measurement selected, the chart is emptied rather than left showing old
                // data.
                chart.clear();
            }
        });

        return rootView;
    }

    /**
     * Loads the values for the exercise and the spinner's selected measurement, from
     * timeRangeStartMillis up to now, and replaces the chart data.
     */
    private void loadChartData(long timeRangeStartMillis) {
        int selectedMeasurementId;
        int exerciseId;

        long now = System.currentTimeMillis();
        // The origin is reset on every load, so the entries and the axis formatter always share
        // one reference time.
        chartOriginMillis = now;

        // Position -1 is AdapterView.INVALID_POSITION, for example when the exercise has no
        // measurements; in that case the chart is left untouched.
        if (measurementSpinner.getSelectedItemPosition() != -1) {
            exerciseId = exercise.getId();
            selectedMeasurementId = measurements.get(measurementSpinner.getSelectedItemPosition()).getId();

            if (chart != null) {
                // Clearing before the query means that an empty result leaves the chart blank with
                // its no-data text.
                chart.clear();
            }

            ArrayList<Entry> values = new ArrayList<>();

            // Joins each set with its sub-set rows by set id and filters by exercise, measurement,
            // and the inclusive range from start to now. Ascending time gives entries in
            // increasing x order.
            String selectQuery =
                    "SELECT SetsTable.date_time_set as date_time_set, SubSetsTable.value as value FROM SetsTable, SubSetsTable WHERE " +
                            "SetsTable._id=SubSetsTable.id_set AND " +
                            "SetsTable.id_exercise=" + exerciseId + " AND SubSetsTable.id_measure=" + selectedMeasurementId + " AND " +
                            "SetsTable.date_time_set <= " + now + " AND " +
                            "SetsTable.date_time_set >= " + timeRangeStartMillis + " " +
                            "ORDER BY SetsTable.date_time_set ASC";
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by the aliases given in the SELECT.
                    long timestamp = cursor.getLong(cursor.getColumnIndex("date_time_set"));
                    float measurementValue = cursor.getFloat(cursor.getColumnIndex("value"));

                    // The x value is the set time in milliseconds from chartOriginMillis, a negative
                    // float, matching the axis formatter.
                    values.add(new Entry(timestamp - chartOriginMillis, measurementValue));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // A data set is built only when rows were found; otherwise the chart stays cleared.
            if (values.size() > 0) {
                LineDataSet set1;

                set1 = new LineDataSet(values, "DataSet 1");

                set1.setLineWidth(1.75f);
                set1.setCircleRadius(5f);
                set1.setCircleHoleRadius(2.5f);
                set1.setColor(ColorTemplate.getHoloBlue());
                set1.setCircleColor(ColorTemplate.getHoloBlue());
                set1.setHighLightColor(ColorTemplate.getHoloBlue());
                set1.setDrawValues(true);
                set1.setDrawFilled(true);

                // API 18 and above get a gradient drawable fill; older versions get a plain fill
                // color.
                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.parseColor("#7CB342"));
                }

                // The chart holds a single data set, so each load replaces the whole chart
                // content.
                LineData data = new LineData(set1);
                data.setValueTextColor(ColorTemplate.getHoloBlue());
                data.setValueTextSize(9f);

                chart.setData(data);
                chart.invalidate();
            }
        }
    }

    /**
     * Resets all six range buttons to the inactive color, then colors the given one, so exactly
     * one button appears selected.
     */
    private void highlightRangeButton(Button button) {
        weekButton.setTextColor(inactiveColor);
        oneMonthButton.setTextColor(inactiveColor);
        threeMonthButton.setTextColor(inactiveColor);
        sixMonthButton.setTextColor(inactiveColor);
        yearButton.setTextColor(inactiveColor);
        allTimeButton.setTextColor(inactiveColor);

        button.setTextColor(selectedColor);
    }

    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookLogger;

    /**
     * Sends the same event name to four analytics services, with an empty parameter bundle for
     * Firebase. It relies on onCreateView having set both logger fields first.
     */
    private void logEvent(String event) {
        YandexMetrica.reportEvent(event);
        FlurryAgent.logEvent(event);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(event, bundle);
        facebookLogger.logEvent(event);
    }
}
