/*
 * Shows a month calendar that marks every day with at least one row in the workout table.
 * getDataForCalendar reads the workout timestamps, turns them into calendar days and replaces the
 * calendar's decorator with one that marks those days. It runs on each resume and whenever a
 * started screen returns a result. Tapping a day opens a day screen for that CalendarDay, started
 * for result so the marks refresh on return. The toolbar's up arrow finishes with RESULT_OK.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.decorators.SelectedDatesDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Календарь с тренировками.
 */
public class CalendarActivity extends AppCompatActivity {

    private AppEventsLogger logger;

    private final String LOG_TAG = "myLogs";
    /**
     * Request code for the day screen. onActivityResult reloads the marks without checking this
     * code or the result code.
     */
    private final int REQUEST_CODE_UPDATE_CALENDAR = 201;

    private SQLiteDatabase db;
    private FitnessDatabaseHelper dbHelper;

    private MaterialCalendarView calendarView;
    private Toolbar mToolbar;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Устанавливаем язык локали.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).
                getString(getString(R.string.pref_language), getString(R.string.pref_default_language));
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_nav_calendar);
        // The enter animation is set once here, while onPause sets the exit pair.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        logger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Определяем переменные для работы с базой данных.
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // One database handle is kept for the activity's lifetime and reused by every reload.
        db = dbHelper.getWritableDatabase();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.nav_calendar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);

        Calendar calendar = Calendar.getInstance();
        // Today is selected at start. The listener is attached afterwards, so this selection never
        // opens the day screen.
        calendarView.setSelectedDate(calendar.getTime());

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The day goes in as a CalendarDay under "date", alongside the "history_day" type
                // string.
                Intent intent = new Intent(CalendarActivity.this, CalendarDayAndComplexWorkoutsActivity.class);
                intent.putExtra("type", "history_day");
                intent.putExtra("date", date);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_CALENDAR);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onactivityresult calendar");
        // This runs on any return from a started screen, so changes made on the day screen show up
        // here; onResume reloads as well.
        getDataForCalendar();
    }

    /**
     * Метод извлекает данные о тренировках и сохраняет в массив для отображения
     * отмеченных тренировок.
     */
    private void getDataForCalendar() {
        // The list is rebuilt from scratch on each call, so a day whose workouts were deleted also
        // loses its mark.
        List<CalendarDay> dates = new ArrayList<>();
        // Извлекаем все даты тренировок.
        String query = new StringBuilder().append("SELECT * FROM ")
                .append("WorkoutProcessListTable")
                .append(" GROUP BY ")
                .append("strftime('%d-%m-%Y', datetime(date_workout/1000, 'unixepoch', 'localtime')) ")
                .append("ORDER BY ")
                .append("date_workout")
                .append(" ASC")
                .toString();
        // The query yields one row per calendar day. date_workout holds milliseconds, hence the
        // division by 1000 before 'unixepoch'. Days are grouped in the device time zone, as the
        // markers below are.
        Cursor cursor = db.rawQuery(query, null);
        // With no workout rows the list stays empty and the new decorator marks no day.
        if (cursor.moveToFirst()) {
            do {
                // Example: workouts at 09:00 and 18:00 on the same day form one group and add one
                // CalendarDay. SQLite returns one of the group's rows, and either time maps to the
                // same day.
                long date = cursor.getLong(cursor.getColumnIndex("date_workout"));
                // Получаем дату в формате "19 мая 2016 17:46, вт".
                String dateString = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault()).format(new Date(date));
                // CalendarDay.from keeps only the year, month and day of this Calendar, so the
                // time of day is dropped.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(date);
                dates.add(CalendarDay.from(calendar1));
                // dateString is used only for this log line.
                Log.d(LOG_TAG, "Title calendar activity: " + dateString);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Old decorators are removed first so repeated reloads do not stack them;
        // invalidateDecorators then redraws the visible days with the new set.
        calendarView.removeDecorators();
        // Add the decorator
        calendarView.addDecorator(new SelectedDatesDecorator(Color.parseColor("#016F9F"), dates));
        calendarView.invalidateDecorators();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataForCalendar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only the toolbar arrow sets RESULT_OK; leaving with the system back key keeps
                // the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
