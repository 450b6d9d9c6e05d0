/*
 * Plots the history of one body metric, chosen by the "id_body" argument, as a line chart of value
 * against timestamp. Six range buttons each call highlightButton, store a start time in
 * startTimeMillis and call loadHistory. loadHistory queries BodyHistoryTable for rows between that
 * start time and now and replaces the chart data. refresh repeats the query with the last stored
 * start time. The chart starts with a one-week range and loads its history for every user, but
 * only premium users see it; others see a panel whose button logs an event and opens MainActivity.
 */
package com.obbetix.log.ui;

import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.app.AppController;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BodyGraphicHistoryFragment extends Fragment {

    private Button weekButton, oneMonthButton, threeMonthButton, sixMonthButton, yearButton, allTimeButton;
    private LineChart chart;
    private LinearLayout noPremiumLayout;
    private Button learnMoreButton;

    private int defaultTextColor;
    private int accentColor;

    /**
     * Defaults to 0 when the argument is missing; every history query filters on it.
     */
    private int bodyId = 0;

    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentValues values;
    /**
     * Lower bound of the range currently selected; the buttons set it and refresh reuses it.
     */
    private long startTimeMillis = 0;

    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    private View rootView;

    /**
     * The fragment must be created here, because onCreateView reads getArguments() directly and
     * would fail without a bundle.
     */
    public static BodyGraphicHistoryFragment newInstance(int id_body) {
        BodyGraphicHistoryFragment fragment = new BodyGraphicHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id_body", id_body);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_body_graphic_history, container, false);

        facebookLogger = AppEventsLogger.newLogger(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Read on every view creation, so bodyId is set before any history is loaded.
        bodyId = getArguments().getInt("id_body", 0);
        dbHelper = FitnessDatabaseHelper.getInstance(getContext());
        db = dbHelper.getWritableDatabase();
        values = new ContentValues();

        // highlightButton uses these two colors to show which range is selected.
        defaultTextColor = Color.parseColor("#000000");
        accentColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        weekButton = (Button) rootView.findViewById(R.id.btnWeek);
        oneMonthButton = (Button) rootView.findViewById(R.id.btn1Month);
        threeMonthButton = (Button) rootView.findViewById(R.id.btn3Month);
        sixMonthButton = (Button) rootView.findViewById(R.id.btn6Month);
        yearButton = (Button) rootView.findViewById(R.id.btnYear);
        allTimeButton = (Button) rootView.findViewById(R.id.btnAllTime);

        chart = (LineChart) rootView.findViewById(R.id.chart);

        noPremiumLayout = (LinearLayout) rootView.findViewById(R.id.linNoPremium);
        learnMoreButton = (Button) rootView.findViewById(R.id.btnLearnMorePremium);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ui_body_measurement_more");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 7);
                startActivity(intent);
            }
        });

        // History is still loaded below when the chart is hidden, so switching visibility alone is
        // enough to show it.
        if (AppController.getInstance().isPremium()){
            chart.setVisibility(View.VISIBLE);
            noPremiumLayout.setVisibility(View.GONE);
        }else {
            chart.setVisibility(View.GONE);
            noPremiumLayout.setVisibility(View.VISIBLE);
        }

        // Matches the one-week range loaded just below, so the highlighted button agrees with the
        // data.
        highlightButton(weekButton);

        chart.setDrawGridBackground(false);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(getString(R.string.body_graphic_no_data));
        chart.setNoDataTextColor(defaultTextColor);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // Calendar subtracts one week from the current time, giving the lower bound for the first
        // query.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        startTimeMillis = calendar.getTimeInMillis();

        // Data is loaded before the axes are configured; the axis settings take effect on the next
        // redraw.
        loadHistory(startTimeMillis);

        chart.invalidate();

        XAxis xAxis = chart.getXAxis();
        // X values are millisecond timestamps, so this granularity keeps axis steps at least one
        // minute apart.
        xAxis.setGranularity(1f * 60000);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            // The float x value is turned back into a Date and shown as day and short month name
            // in the device locale.
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateFormat.format(new Date((long) value));
            }
        });

        // Only the left value axis is turned off; the x axis is placed at the bottom.
        chart.getAxisLeft().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setEnabled(false);

        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(weekButton);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                startTimeMillis = calendar.getTimeInMillis();
                loadHistory(startTimeMillis);
            }
        });

        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(oneMonthButton);
                Calendar calendar = Calendar.getInstance();
                // Calendar.add moves back one calendar month and clamps the day when the earlier
                // month is shorter.
                calendar.add(Calendar.MONTH, -1);
                startTimeMillis = calendar.getTimeInMillis();
                loadHistory(startTimeMillis);
            }
        });

        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(threeMonthButton);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -3);
                startTimeMillis = calendar.getTimeInMillis();
                loadHistory(startTimeMillis);
            }
        });

        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(sixMonthButton);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -6);
                startTimeMillis = calendar.getTimeInMillis();
                loadHistory(startTimeMillis);
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(yearButton);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -1);
                startTimeMillis = calendar.getTimeInMillis();
                loadHistory(startTimeMillis);
            }
        });

        allTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(allTimeButton);
                // The smallest long value puts no effective lower bound on date_value, so every
                // row up to now matches.
                startTimeMillis = Long.MIN_VALUE;
                loadHistory(startTimeMillis);
            }
        });

        return rootView;
    }

    /**
     * Reloads the chart from BodyHistoryTable for bodyId with date_value from startTime to the
     * current time, both ends inclusive.
     */
    private void loadHistory(long startTime){
        long currentTimeMillis = System.currentTimeMillis();

        if (chart != null){
            // Clearing first means an empty range leaves no chart data, so the no-data text set in
            // onCreateView is drawn.
            chart.clear();
        }

        ArrayList<Entry> entries = new ArrayList<>();

        // ORDER BY date_value ASC feeds the entries in rising x order, which the line chart needs
        // to draw them correctly.
        String query = "SELECT * FROM BodyHistoryTable WHERE id_body=" + bodyId + " AND date_value <= " + currentTimeMillis + " AND date_value >= " + startTime + " ORDER BY date_value ASC";
        Cursor cursor = db.rawQuery(query, null);
        // With no rows the cursor is closed in the else branch and the chart stays cleared.
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                do {
                    float value = cursor.getFloat(cursor.getColumnIndex("value"));
                    long datetime = cursor.getLong(cursor.getColumnIndex("date_value"));

                    Log.d("myLogs", "Value: " + value);
                    Log.d("myLogs", "Current timestamp: " + datetime);

                    // Each entry uses the stored timestamp as x and the measured value as y.
                    entries.add(new Entry(datetime, value));
                }while (cursor.moveToNext());
            }

            cursor.close();

            LineDataSet dataSet = new LineDataSet(entries, "DataSet 1");
            dataSet.setLineWidth(1.75f);
            dataSet.setCircleRadius(5f);
            dataSet.setCircleHoleRadius(2.5f);
            dataSet.setColor(ColorTemplate.getHoloBlue());
            dataSet.setCircleColor(ColorTemplate.getHoloBlue());
            dataSet.setHighLightColor(ColorTemplate.getHoloBlue());

            dataSet.setDrawValues(true);
            dataSet.setDrawFilled(true);

            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                dataSet.setFillDrawable(drawable);
            } else {
                dataSet.setFillColor(Color.parseColor("#7CB342"));
            }

            LineData data = new LineData(dataSet);
            data.setValueTextColor(ColorTemplate.getHoloBlue());
            data.setValueTextSize(9f);
            chart.setData(data);
            chart.invalidate(); // refresh
        } else {
            cursor.close();
        }
    }

    /**
     * Resets all six buttons to the default color and then colors only the given one, so exactly
     * one range looks selected.
     */
    private void highlightButton(Button button){
        weekButton.setTextColor(defaultTextColor);
        oneMonthButton.setTextColor(defaultTextColor);
        threeMonthButton.setTextColor(defaultTextColor);
        sixMonthButton.setTextColor(defaultTextColor);
        yearButton.setTextColor(defaultTextColor);
        allTimeButton.setTextColor(defaultTextColor);
        button.setTextColor(accentColor);
    }

    /**
     * Lets callers reload after the history changes without changing the selected range.
     */
    public void refresh(){
        loadHistory(startTimeMillis);
    }

    /**
     * Reports the same event name to four analytics services, giving Firebase an empty parameter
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
