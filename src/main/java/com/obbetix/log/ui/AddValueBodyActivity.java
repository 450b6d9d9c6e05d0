/*
 * Records one body measurement value with an optional note at a user-chosen date and time, saving
 * it as a row in BodyHistoryTable. The calendar field holds the chosen moment: it starts at the
 * current time and is changed by a date dialog that opens a time dialog right after. A text
 * watcher re-validates the value field on every edit. Saving from the button or the Done menu item
 * goes through addValue, which validates, inserts, and returns the adapter position and value to
 * the caller.
 */
package com.obbetix.log.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.R;
import com.obbetix.log.FitnessDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddValueBodyActivity extends AppCompatActivity {

    private final String LOG_TAG = "myLogs";

    /**
     * Stored in the id_body column; 0 if the launching intent did not supply it.
     */
    private int mIdBody = 0;
    private String mTitle = "";
    /**
     * Stays 0 unless the caller passed it. It is echoed back unchanged so the caller can update
     * the matching list row.
     */
    private int mAdapterPosition = 0;

    private Toolbar mToolbar;
    private LinearLayout linDate;
    private TextView textTitle;
    private TextView textDate;
    private TextInputLayout textInputLayoutBodyValue;
    private EditText editValue;
    private EditText editNote;
    private Button btnAdd;

    private TimePickerDialog timePickerDialog;

    /**
     * The single source of the chosen moment: both pickers write into it, the date line is
     * formatted from it, and addValue stores its milliseconds.
     */
    private Calendar calendar;

    private int mDay;
    private int mMonth;
    private int mYear;

    private int mHour;
    /**
     * Starting hour and minute for the time dialog, taken from the current time.
     */
    private int mMinute;

    private DateFormat dateFormat;

    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * One ContentValues object created in onCreate and filled by addValue, which finishes right
     * after its insert.
     */
    private ContentValues cv;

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

        // Applied before setContentView, so the layout, the toolbar title and the month and
        // weekday names below use the language chosen in preferences.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_add_body_value);

        logger = AppEventsLogger.newLogger(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        Intent intent = getIntent();
        mIdBody = intent.getIntExtra("id_body", 0);
        mTitle = intent.getStringExtra("title");

        if (intent.hasExtra("adapter_position")) {
            mAdapterPosition = intent.getIntExtra("adapter_position", 0);
        }
        
        // Database
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        cv = new ContentValues();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        linDate = findViewById(R.id.linDate);
        textTitle = findViewById(R.id.textTitle);
        textDate = findViewById(R.id.textDate);
        textInputLayoutBodyValue = findViewById(R.id.textInputLayoutBodyValue);
        editValue = findViewById(R.id.editValue);
        editNote = findViewById(R.id.editNote);
        editValue.addTextChangedListener(new ValueTextWatcher(editValue));
        btnAdd = findViewById(R.id.btnAdd);

        textTitle.setText(mTitle);

        // Seconds and milliseconds of this moment are kept: the pickers change only the date, hour
        // and minute, so they remain in the stored date_value.
        calendar = Calendar.getInstance();

        // Get current hour and minute
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // Day without padding, full month name, 24-hour time, abbreviated weekday, all in the
        // default locale set above.
        dateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault());

        String dateText = dateFormat.format(calendar.getTime());

        textDate.setText(dateText);

        // Built once with the current hour and minute in 24-hour mode. It is shown only after a
        // date has been picked.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                mMinute = minute;
                calendar.set(Calendar.MINUTE, mMinute);

                String dateText = dateFormat.format(calendar.getTime());

                textDate.setText(dateText);
            }
        }, mHour, mMinute, true);

        linDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new date dialog opens on each tap, starting at the calendar's current date.
                // The month index is zero-based in both the picker and Calendar, so it passes
                // through unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddValueBodyActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateText = dateFormat.format(calendar.getTime());

                        textDate.setText(dateText);

                        // Chains date then time, so picking a date always leads on to choosing the
                        // hour and minute.
                        timePickerDialog.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Only the day is capped at today; the time dialog that follows sets hour and
                // minute without a limit.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

                datePickerDialog.show();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first one, applying the slide-up entry animation.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    private void addValue() {
        if (validateValue()) {
            // validateValue lets through only digits with at most one point, which parseFloat reads.
            float value = Float.parseFloat(editValue.getText().toString());
            String note = editNote.getText().toString();
            // Boxed here and unboxed when passed to getDateTimeText; the same instant is stored as
            // millis and as text.
            Long date = calendar.getTimeInMillis();

            Log.d(LOG_TAG, "Value: " + value);
            Log.d(LOG_TAG, "Note: " + note);
            Log.d(LOG_TAG, "Date: " + date);
            Log.d(LOG_TAG, "Id Body: " + mIdBody);

            cv.put("id_body", mIdBody);
            cv.put("value", value);

            // An empty note is left out of the insert entirely rather than stored as an empty
            // string.
            if (!TextUtils.isEmpty(note)) {
                cv.put("note", note);
            }

            cv.put("date_value", date);
            cv.put("date_text", getDateTimeText(date));

            db.insert("BodyHistoryTable", null, cv);

            Intent resultIntent = new Intent();
            // Returns the parsed float, so the caller can show the new value without querying the
            // database.
            resultIntent.putExtra("adapter_position", mAdapterPosition);
            resultIntent.putExtra("value", value);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Return date in specified format.
     * @param milliSeconds Date in milliseconds
     */
    private String getDateTimeText(long milliSeconds) {

        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Same pattern as the set timestamps in AddSetActivity, so both tables store their text
        // dates in one format.
        return formatter.format(calendar.getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_body_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;

        switch (item.getItemId()) {
            case R.id.itemDone:
                addValue();
                break;
            case android.R.id.home :
                onBackPressed();
                break;
            default :
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Accepts unsigned decimals written with a point: "12", "12.", "12.5" and ".5" pass, while "",
     * ".", "-1" and "1,5" fail because matches() must cover the whole string. On failure it shows
     * the error and refocuses the field.
     */
    private boolean validateValue() {
        String value = editValue.getText().toString();

        Log.d(LOG_TAG, "Validate value:" + value + "|");

        if (TextUtils.isEmpty(value) || !value.matches("\\d+\\.?\\d*|\\.\\d+")) {
            // When the layout has exactly two children, its second child is made visible together
            // with the error and set to GONE again, taking no space, once the value is valid.
            if (textInputLayoutBodyValue.getChildCount() == 2) {
                textInputLayoutBodyValue.getChildAt(1).setVisibility(View.VISIBLE);
            }

            textInputLayoutBodyValue.setError(getString(R.string.empty_field));
            requestFocus(editValue);
            return false;
        } else {
            textInputLayoutBodyValue.setError(null);
            if (textInputLayoutBodyValue.getChildCount() == 2) {
                textInputLayoutBodyValue.getChildAt(1).setVisibility(View.GONE);
            }
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft-input mode changes only if the field actually took focus, and then the keyboard
        // is kept visible.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs validation as the user types, so the error appears and clears live instead of only on
     * save.
     */
    private class ValueTextWatcher implements TextWatcher {

        private View view;

        private ValueTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the id of the view it was built for; any view other than editValue triggers
            // nothing.
            switch (view.getId()) {
                case R.id.editValue:
                    validateValue();
                    break;
            }
        }
    }
}
