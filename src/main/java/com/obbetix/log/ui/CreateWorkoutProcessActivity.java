/*
 * Collects a workout's date and time, difficulty, note and notification choice, either to start a
 * new workout or to edit a stored one. onCreate reads the "type", "position" and optional
 * "workout" and "date" extras, fills calendarWorkout and the m-fields, and wires the rows and
 * buttons to dialogs that change those fields and their labels. In "add" mode the type dialog
 * packs the fields into a TrainingPlan and opens one of two choose screens. In "update" mode
 * updateWorkout writes the database row, rebuilds the workout's alarms and notification rows, and
 * returns the plan with RESULT_OK.
 */
package com.obbetix.log.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.ParcelConverter;
import com.obbetix.log.R;
import com.obbetix.log.model.Label;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.notification.NotificationWorkoutReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for creating a new workout or editing the date, difficulty, note
 * and notification setting of an existing one.
 */
public class CreateWorkoutProcessActivity extends AppCompatActivity {
    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only when mType is "update". updateWorkout and the notification helpers read its id, and
     * the helpers also read its date.
     */
    private TrainingPlan itemCreatedWorkout;
    /**
     * Taken from the "position" extra, 0 when absent, and handed back unchanged in the result so
     * the caller can tell which list item was edited.
     */
    private int mPosition;
    /**
     * Assigned only in updateWorkout. The notification helpers use it afterwards, so they must run
     * after that assignment.
     */
    private SQLiteDatabase db;
    private FitnessDatabaseHelper dbHelper;
    private TextView textDateTime;
    private TextView textHardly;
    private TextView textNote;
    private TextView textNotificationDisabled;
    private Button btnNext;
    private Button btnDone;
    /**
     * Must be present: onCreate and onCreateOptionsMenu call equals on it directly.
     */
    private String mType; // add, update

    private LinearLayout linDateTime;
    private LinearLayout linHardly;
    private LinearLayout linNote;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * The single workout time that every dialog edits in place. Its millis are what gets stored or
     * passed on, while the m-fields below only mirror its parts.
     */
    private Calendar calendarWorkout; // workout time
    private CheckBox checkBox; // notification

    /**
     * Mirrors of calendarWorkout's parts. They seed the date and time pickers when onCreate builds
     * them; month is 0-based, as in Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private Toolbar mToolbar;
    /**
     * Difficulty 1 to 3 (easy, medium, hard), defaulting to medium. The choose dialog uses mHardly
     * - 1 as a radio child index, so the value must stay in that range.
     */
    private int mHardly = 2; // Hardly Workout
    /**
     * Empty string means "no note"; both note paths turn an empty or null goal into "" so later
     * isEmpty checks stay simple.
     */
    private String mNote = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before setContentView, so the layout and every getString
        // below resolve in that locale. The date labels also use it through Locale.getDefault.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = sharedPreferences.getString(getString(R.string.pref_language),
                getString(R.string.pref_default_language));
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_create_workout_process);
        // Slide-in animation for entering; onPause sets the opposite slide.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        logger = AppEventsLogger.newLogger(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The global switch for workout notifications, treated as on when never set.
        boolean notificationPref = sharedPreferences.getBoolean(
                this.getString(R.string.pref_notification_schedule), true);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // get data from the calling activity
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mPosition = intent.getIntExtra("position", 0);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.workout_new));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linDateTime = (LinearLayout) findViewById(R.id.linDateTime);
        linHardly = (LinearLayout) findViewById(R.id.linHardly);
        linNote = (LinearLayout) findViewById(R.id.linNote);

        textDateTime = (TextView) findViewById(R.id.textDateTime);
        textHardly = (TextView) findViewById(R.id.textHardly);
        textNote = (TextView) findViewById(R.id.textNote);
        textNotificationDisabled = (TextView) findViewById(R.id.textNotificationDisabled);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnDone = (Button) findViewById(R.id.btnDone);

        // if workout notifications in the settings disabled
        if (!notificationPref) {
            // With notifications off in settings the checkbox stays unchecked and locked, so any
            // plan built or saved here carries notification false.
            checkBox.setChecked(false);
            checkBox.setEnabled(false); // disable checkbox
            textNotificationDisabled.setVisibility(View.VISIBLE); // show message
        } else {
            checkBox.setEnabled(true);
            textNotificationDisabled.setVisibility(View.GONE); // hide message
        }

        // add workout
        if (mType.equals("add")) {
            // New workout: starts at the current moment, and Next leads on to the type dialog
            // instead of saving.
            btnDone.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);

            calendarWorkout = Calendar.getInstance();
            mYear = calendarWorkout.get(Calendar.YEAR);
            mMonth = calendarWorkout.get(Calendar.MONTH);
            mDay = calendarWorkout.get(Calendar.DAY_OF_MONTH);
            mHour = calendarWorkout.get(Calendar.HOUR_OF_DAY);
            mMinute = calendarWorkout.get(Calendar.MINUTE);
        } else if (mType.equals("update")) {
            // Editing: Done saves through updateWorkout, and the fields start from the passed
            // workout.
            btnDone.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);

            // get workout data
            itemCreatedWorkout = intent.getParcelableExtra("workout");

            calendarWorkout = Calendar.getInstance();
            // The stored date is epoch millis, so the calendar and its parts are rebuilt from it.
            calendarWorkout.setTime(new Date(itemCreatedWorkout.getDateWorkout()));
            mYear = calendarWorkout.get(Calendar.YEAR);
            mMonth = calendarWorkout.get(Calendar.MONTH);
            mDay = calendarWorkout.get(Calendar.DAY_OF_MONTH);
            mHour = calendarWorkout.get(Calendar.HOUR_OF_DAY);
            mMinute = calendarWorkout.get(Calendar.MINUTE);

            // In update mode the checkbox reflects the stored notification flag, unless the
            // settings disabled workout notifications.
            checkBox.setChecked(notificationPref && itemCreatedWorkout.isNotification());

            mHardly = itemCreatedWorkout.getHardly();
            mNote = itemCreatedWorkout.getGoal();

            if (!TextUtils.isEmpty(mNote)) {
                textNote.setText(mNote);
            } else {
                mNote = "";
                textNote.setText(getString(R.string.workout_note_none));
            }
        }

        // A "date" extra, such as a day picked on a calendar, keeps today's current hour and
        // minute but takes its day from the CalendarDay. The extra is checked after both mode
        // branches, so it also replaces an edited workout's stored day. For example, opened at
        // 14:35 with day D, the workout becomes D at 14:35.
        if (intent.hasExtra("date")) {
            calendarWorkout = Calendar.getInstance();
            // Hour and minute are read before the calendar is moved to the CalendarDay's millis,
            // which would otherwise replace them, and are put back below.
            mHour = calendarWorkout.get(Calendar.HOUR_OF_DAY);
            mMinute = calendarWorkout.get(Calendar.MINUTE);

            CalendarDay calendarDay = intent.getParcelableExtra("date");

            calendarWorkout.setTimeInMillis(calendarDay.getCalendar().getTimeInMillis());
            mYear = calendarWorkout.get(Calendar.YEAR);
            mMonth = calendarWorkout.get(Calendar.MONTH);
            mDay = calendarWorkout.get(Calendar.DAY_OF_MONTH);
            calendarWorkout.set(Calendar.HOUR_OF_DAY, mHour);
            calendarWorkout.set(Calendar.MINUTE, mMinute);
        }


        // Same pattern as in the time picker callback, so the label looks identical before and
        // after editing. Month names come from the default locale set above.
        SimpleDateFormat dateFormatDateTimeWorkout = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
        String dateTimeWorkout = dateFormatDateTimeWorkout.format(calendarWorkout.getTime());
        textDateTime.setText(dateTimeWorkout);

        // Any value outside 1 to 3 leaves the label as the layout sets it.
        if (mHardly == 1) {
            textHardly.setText(getString(R.string.hardly_easy));
        } else if (mHardly == 2) {
            textHardly.setText(getString(R.string.hardly_medium));
        } else if (mHardly == 3) {
            textHardly.setText(getString(R.string.hardly_hard));
        }


        // Second step of the date-then-time chain. It writes the hour and minute into
        // calendarWorkout and only then refreshes the label. The final true selects the 24-hour
        // view, matching the HH in the label.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                calendarWorkout.set(Calendar.HOUR_OF_DAY, mHour);
                mMinute = minute;
                calendarWorkout.set(Calendar.MINUTE, mMinute);

                SimpleDateFormat dateFormatDateTimeWorkout = new SimpleDateFormat("dd MMMM yyyy HH:mm",
                        Locale.getDefault());
                String dateTimeWorkout = dateFormatDateTimeWorkout.format(calendarWorkout.getTime());

                textDateTime.setText(dateTimeWorkout);
            }
        }, mHour, mMinute, true); // for 24-hour system
        // First step of the chain. The picker's 0-based month matches Calendar.MONTH and is stored
        // as is, and the time picker is opened straight after so the user always sets both.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                calendarWorkout.set(Calendar.YEAR, mYear);
                mMonth = month;
                calendarWorkout.set(Calendar.MONTH, mMonth);
                mDay = dayOfMonth;
                calendarWorkout.set(Calendar.DAY_OF_MONTH, mDay);

                timePickerDialog.show();
            }
        }, mYear, mMonth, mDay);

        // Tapping the date row starts the date-then-time chain.
        linDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        linHardly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogChooseHardly();
            }
        });
        linNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNote();
            }
        });
        // Next exists only in add mode and leads to the choice of how to build the workout.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTypeWorkout();
            }
        });
        // Done exists only in update mode and saves right away.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkout();
            }
        });
    }

    /**
     * Dialog for choosing the workout difficulty.
     */
    private void showDialogChooseHardly() {
        // The buttons get null listeners here and real ones after show, because getButton has no
        // button to return until the dialog is shown.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout linear = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog_workout_hardly, null);


        alert.setTitle(getResources().getString(R.string.dialog_workout_hardly));
        alert.setView(linear);
        alert.setNegativeButton(R.string.cancel, null);
        alert.setPositiveButton(R.string.ok, null);
        final RadioGroup radioGroup = (RadioGroup) linear.findViewById(R.id.radioGroup);
        // Pre-checks the current difficulty: mHardly 2 checks child index 1. The radio buttons
        // must therefore be the group's direct children in easy, medium, hard order.
        RadioButton button = (RadioButton) radioGroup.getChildAt(mHardly - 1);
        button.setChecked(true);
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then maps the checked child's index back to a difficulty.
                // Because a button was pre-checked, some child is always checked here.
                dialog.dismiss();

                // find which radioButton is checked by id
                int selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                View radioButton = radioGroup.findViewById(selectedRadioButtonID);
                // index of the checked radiobutton
                int selectedIndex = radioGroup.indexOfChild(radioButton);

                // id 0, 1, 2...
                mHardly = selectedIndex + 1; // 1, 2, 3...

                // selectedIndex 2 has become mHardly 3, shown as the hard label; same mapping as
                // in onCreate.
                if (mHardly == 1) {
                    textHardly.setText(getString(R.string.hardly_easy));
                } else if (mHardly == 2) {
                    textHardly.setText(getString(R.string.hardly_medium));
                } else if (mHardly == 3) {
                    textHardly.setText(getString(R.string.hardly_hard));
                }
            }

        });
    }

    /**
     * Opens an editor prefilled with mNote. OK stores the text, and Cancel leaves mNote as it was.
     */
    private void showDialogNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout linear = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog_workout_note, null);


        alert.setTitle(getResources().getString(R.string.dialog_workout_note));
        alert.setView(linear);
        alert.setNegativeButton(R.string.cancel, null);
        alert.setPositiveButton(R.string.ok, null);
        final EditText noteEdit = (EditText) linear.findViewById(R.id.editNote);
        // Prefills the current note and moves the cursor past it, so typing appends rather than
        // overwrites.
        noteEdit.setText(mNote);
        // cursor to end
        noteEdit.setSelection(noteEdit.getText().length());
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Text is kept exactly as typed; TextUtils.isEmpty checks only length, so a note
                // of spaces counts as a note.
                mNote = noteEdit.getText().toString();
                // если заметка имеет значение"
                if (!TextUtils.isEmpty(mNote)) {
                    textNote.setText(mNote);
                } else {
                    mNote = "";
                    textNote.setText(getString(R.string.workout_note_none));
                }
            }

        });
    }

    /**
     * Asks whether the new workout is built from an existing workout or from single exercises.
     * Each choice starts its own screen with the collected fields.
     */
    private void showDialogTypeWorkout() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout linear = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog_type_workout, null);

        alert.setTitle(getResources().getString(R.string.dialog_workout_create));
        alert.setView(linear);
        alert.setNegativeButton(R.string.cancel, null);
        alert.setPositiveButton(R.string.ok, null);
        final RadioGroup radioGroup = (RadioGroup) linear.findViewById(R.id.radioGroup);

        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        // The plan built here has no id; it carries the note, hardly, time and notification
        // flag to the next screen. If neither type is checked, the dialog just closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A local plan, separate from the itemCreatedWorkout field. The goal is left unset
                // when there is no note.
                TrainingPlan itemCreatedWorkout = new TrainingPlan();
                if (!TextUtils.isEmpty(mNote)) {
                    itemCreatedWorkout.setGoal(mNote);
                }
                itemCreatedWorkout.setHardly(mHardly);
                itemCreatedWorkout.setDateWorkout(calendarWorkout.getTimeInMillis());
                // The checkbox already reflects the settings switch, since onCreate unchecks it
                // when notifications are off.
                itemCreatedWorkout.setNotification(checkBox.isChecked());

                // find which radioButton is checked by id
                int selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();
                // The checked id is -1 when nothing is selected, which matches neither case.
                switch (selectedRadioButtonID) {
                    case R.id.radioButtonFromWorkout: {
                        Intent intent = new Intent(CreateWorkoutProcessActivity.this,
                                CreateWorkoutProcessChooseWorkoutActivity.class);
                        intent.putExtra("item_workout", itemCreatedWorkout);
                        // This screen is not finished, so Back from the next screen returns here
                        // with the fields intact.
                        startActivity(intent);
                    }
                    break;
                    case R.id.radioButtonFromExercise: {
                        Intent intent = new Intent(CreateWorkoutProcessActivity.this,
                                CreateWorkoutProcessChooseExercisesActivity.class);
                        intent.putExtra("item_workout", itemCreatedWorkout);
                        startActivity(intent);
                    }
                    break;
                }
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
        // Runs on every pause, so the reverse slide is set whichever way this screen is left.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    // create Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add and update get different menus; any other type leaves the menu empty but still shows
        // it.
        if (mType.equals("add")) {
            getMenuInflater().inflate(R.menu.menu_create_workout_process, menu);
        } else if (mType.equals("update")) {
            getMenuInflater().inflate(R.menu.menu_update_workout_process, menu);
        }
        return true;
    }

    // response for select Menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // The toolbar Up arrow acts exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return true;

            // Menu twin of btnNext.
            case R.id.itemNext:
                showDialogTypeWorkout();
                return true;

            // Menu twin of btnDone.
            case R.id.itemDone:
                updateWorkout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the edited workout and returns it to the calling activity.
     */
    private void updateWorkout() {
        // Builds a fresh plan from the current fields instead of changing the passed one. Only
        // goal, hardly, date and notification are set on it, and this plan is what the caller
        // receives.
        TrainingPlan updateCreatedWorkout = new TrainingPlan();
        if (!TextUtils.isEmpty(mNote)) {
            updateCreatedWorkout.setGoal(mNote);
        }
        updateCreatedWorkout.setHardly(mHardly);
        updateCreatedWorkout.setDateWorkout(calendarWorkout.getTimeInMillis());
        updateCreatedWorkout.setNotification(checkBox.isChecked());

        // The checkbox state, kept through setNotification, is written as the notification column: 1
        // when checked, 0 otherwise.
        int notificationState = 0;
        if (updateCreatedWorkout.isNotification()) {
            // enabled
            notificationState = 1;
        } else {
            // disabled
            notificationState = 0;
        }

        // open dataBase
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // Also stores db in the field, which the notification helpers called below depend on.
        db = dbHelper.getWritableDatabase();
        // update the row in the table
        ContentValues contentValues = new ContentValues();
        contentValues.put("date_workout", updateCreatedWorkout.getDateWorkout());
        // Stores a readable copy of the same moment, so both date columns always describe one
        // time.
        contentValues.put("date_workout_text", getDateTimeText(updateCreatedWorkout.getDateWorkout()));
        // An empty note clears the note column.
        contentValues.put("note", updateCreatedWorkout.getGoal());
        contentValues.put("notification", notificationState);
        contentValues.put("hardly", updateCreatedWorkout.getHardly());
        // Updates the row whose _id is the id of the workout passed in with the "update"
        // intent.
        String where = "_id=" + itemCreatedWorkout.getId();
        // Updates the row whose _id matches the edited workout; other rows are untouched.
        db.update("WorkoutProcessListTable", contentValues, where, null);

        // The helpers read the date from the field object, so it must get the new time first or
        // the alarms would follow the old one.
        itemCreatedWorkout.setDateWorkout(updateCreatedWorkout.getDateWorkout());
        // Cancelling first removes the old alarms and notification rows for this id, so a save
        // never leaves two sets. The else path still cancels, because the old workout may have had
        // alarms.
        if (updateCreatedWorkout.isNotification()) {
            // create notification

            // get the old notifications, and if there are such, cancel them
            cancelNotificationForWorkout();
            // set a new one
            setNotificationForWorkout();
        } else {
            // old workout can be notified so cancel it
            cancelNotificationForWorkout();
        }

        // The caller gets the new plan plus the original position to replace its list item.
        Intent data = new Intent();
        data.putExtra("workout", updateCreatedWorkout);
        data.putExtra("position", mPosition);

        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Formats epoch millis as 24-hour year-month-day hour:minute:second in the default locale, for
     * the date_workout_text column.
     */
    private String getDateTimeText(long time) {
        SimpleDateFormat dateFormatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormatDateTime.format(new Date(time));
    }

    /**
     * Schedules notifications two hours and one hour before the workout,
     * if the first of them is still in the future.
     */
    private void setNotificationForWorkout() {
        // Both alarms depend on the two-hour mark. For a workout at 18:00, at 15:30 the mark 16:00
        // is ahead, so both are set. At 16:30 neither is set, even though the 17:00 alarm would
        // still be ahead.
        Calendar calendarNotification = Calendar.getInstance();
        calendarNotification.setTimeInMillis(itemCreatedWorkout.getDateWorkout());
        calendarNotification.add(Calendar.HOUR_OF_DAY, -2);
        if (calendarNotification.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
            setNotificationBefore2Hour();
            setNotificationBefore1Hour();
        }
    }

    /**
     * Two hours before the workout with seconds zeroed; milliseconds are kept from the stored
     * time.
     */
    private void setNotificationBefore2Hour() {
        Calendar calendarNotification = Calendar.getInstance();
        calendarNotification.setTimeInMillis(itemCreatedWorkout.getDateWorkout());
        calendarNotification.add(Calendar.HOUR_OF_DAY, -2);
        calendarNotification.set(Calendar.SECOND, 0);

        Intent intent = new Intent(this, NotificationWorkoutReceiver.class);
        // The receiver gets a Label "two" marshalled to bytes under the "parce" key.
        intent.putExtra("parce", ParcelConverter.marshall(new Label("two")));
        // The request code is the trigger millis cast to int. cancelNotificationForWorkout
        // rebuilds it from id_notification the same way, so both casts must stay identical for
        // cancelling to reach this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                (int) calendarNotification.getTimeInMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        registerExactAlarm(pendingIntent, calendarNotification.getTimeInMillis());

        Log.d("myLogs", "Create workout notification: " + calendarNotification.getTimeInMillis());

        ContentValues contentValues = new ContentValues();
        // id_notification and time_notification both hold the full trigger millis; only
        // id_notification is read back when cancelling.
        contentValues.put("id_notification", calendarNotification.getTimeInMillis());
        contentValues.put("id_workout", itemCreatedWorkout.getId());
        contentValues.put("time_notification", calendarNotification.getTimeInMillis());
        contentValues.put("type_notification", "two");
        // Uses db opened in updateWorkout; the row ties this alarm to the workout id for later
        // cancelling.
        db.insert("NotificationsTable", null, contentValues);
    }

    /**
     * Same as the two-hour alarm but one hour before, labelled "one".
     */
    private void setNotificationBefore1Hour() {
        Calendar calendarNotification = Calendar.getInstance();
        calendarNotification.setTimeInMillis(itemCreatedWorkout.getDateWorkout());
        calendarNotification.add(Calendar.HOUR_OF_DAY, -1);
        calendarNotification.set(Calendar.SECOND, 0);

        Intent intent = new Intent(this, NotificationWorkoutReceiver.class);
        intent.putExtra("parce", ParcelConverter.marshall(new Label("one")));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                (int) calendarNotification.getTimeInMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        registerExactAlarm(pendingIntent, calendarNotification.getTimeInMillis());

        ContentValues contentValues = new ContentValues();
        contentValues.put("id_notification", calendarNotification.getTimeInMillis());
        contentValues.put("id_workout", itemCreatedWorkout.getId());
        contentValues.put("time_notification", calendarNotification.getTimeInMillis());
        contentValues.put("type_notification", "one");
        db.insert("NotificationsTable", null, contentValues);
    }


    /**
     * Method that sets the alarm depending on the version Android.
     */
    @SuppressLint("NewApi")
    private void registerExactAlarm(PendingIntent pendingIntent, long triggerMillis) {
        // Below KitKat, set fires exactly. From KitKat, set may be delayed, so setExact is used.
        // From Marshmallow, setExactAndAllowWhileIdle also fires during Doze. The SDK checks make
        // the lint suppression above hold at runtime.
        int sdkVersion = Build.VERSION.SDK_INT;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        }
    }

    /**
     * Cancels the notifications set for this workout and removes them from the table.
     */
    private void cancelNotificationForWorkout() {
        // Reads every stored alarm for this workout, whatever its type.
        String SQL_READ_NOTES_DATA_FILTER = "SELECT * FROM NotificationsTable WHERE id_workout=" +
                itemCreatedWorkout.getId();
        Cursor cursor = db.rawQuery(SQL_READ_NOTES_DATA_FILTER, null);
        if (cursor.moveToFirst()) {
            do {
                long idNotification = cursor.getLong(cursor.getColumnIndex("id_notification"));
                Intent intent = new Intent(this, NotificationWorkoutReceiver.class);
                // Rebuilds an intent with the same receiver but no extras. PendingIntent matching
                // ignores extras, so the same int request code used when scheduling identifies the
                // alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                        (int) idNotification, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                // Cancels the alarm that matches that component and request code.
                am.cancel(pendingIntent);

                Log.d("myLogs", "Notification: " + idNotification);
            } while (cursor.moveToNext());
        }

        // The rows are deleted even when the query found none, so after this call the table holds
        // nothing for the workout.
        cursor.close();
        String where = "id_workout=" + itemCreatedWorkout.getId();
        db.delete("NotificationsTable", where, null);
    }
}
