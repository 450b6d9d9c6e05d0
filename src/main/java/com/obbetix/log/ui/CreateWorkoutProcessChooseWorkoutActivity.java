/*
 * Lets the user pick a saved workout template for a planned workout, then stores the result as a
 * workout process. The planned workout (date, goal, difficulty, reminder flag) arrives as the
 * "item_workout" extra, and the templates are read from WorkoutListTable. The floating button
 * opens ChooseExercisesForWorkoutActivity to make a new template, which comes back through
 * onActivityResult and is placed at the top of the list. The Done menu item runs createWorkout. It
 * inserts the WorkoutProcessListTable row, copies the template's exercises into
 * WorkoutProcessExerciseListTable, schedules reminder alarms if asked, and returns to
 * MainActivity. All queries share the one writable database opened in onCreate.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.ParcelConverter;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListChooseWorkoutAdapter;
import com.obbetix.log.model.Label;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.notification.NotificationWorkoutReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateWorkoutProcessChooseWorkoutActivity extends AppCompatActivity {

  private final String LOG_TAG = "myLogs";
  private FitnessDatabaseHelper dbHelper;
  private SQLiteDatabase database;
  private ContentValues contentValues;
  private Toolbar mToolbar;
  private FloatingActionButton fab;
  private LinearLayout linEmptyView;
  private RecyclerView mRecyclerView;
  private LinearLayoutManager linearLayoutManager;
  private ListChooseWorkoutAdapter mAdapter;
  /**
   * The same list instance is handed to the adapter, so rows must be added to this list, followed
   * by a notify call, for the adapter to show them.
   */
  private ArrayList<TrainingPlan> workoutTemplates;
  private com.facebook.appevents.AppEventsLogger logger;
  private com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;
  /**
   * The workout being created. createWorkout sets its id to the new WorkoutProcessListTable row id
   * before the notification methods read it as id_workout.
   */
  private TrainingPlan itemWorkout;
  /**
   * Sent with startActivityForResult from the floating button and checked again in
   * onActivityResult, so only results from that screen are added to the list.
   */
  private final int REQUEST_CODE_ADD_WORKOUT_FROM_CHOOSE_WORKOUT_ACTIVITY = 101;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The language comes from default preferences, falling back to the default-language string. It
    // is applied before setContentView so the layout inflates with that locale's strings.
    // Locale.setDefault also changes the locale that getDateTimeText formats with.
    String lang =
        PreferenceManager.getDefaultSharedPreferences(CreateWorkoutProcessChooseWorkoutActivity.this)
            .getString(getString(R.string.pref_language),
                getString(R.string.pref_default_language));
    Locale locale = new Locale(lang);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    setContentView(R.layout.activity_create_choose_workout);

    logger = com.facebook.appevents.AppEventsLogger.newLogger(CreateWorkoutProcessChooseWorkoutActivity.this);
    firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(CreateWorkoutProcessChooseWorkoutActivity.this);
    // The launching intent must carry a TrainingPlan under "item_workout", because it is
    // dereferenced right away and used again by createWorkout and the notification methods.
    itemWorkout = getIntent().getParcelableExtra("item_workout");
    Log.d(LOG_TAG, "Workout note: " + itemWorkout.getGoal());
    Log.d(LOG_TAG, "Workout setHardly: " + itemWorkout.getHardly());
    Log.d(LOG_TAG, "Workout date: " + itemWorkout.getDateWorkout());
    Log.d(LOG_TAG, "Workout notification: " + itemWorkout.isNotification());
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setTitle(getString(R.string.choose_workout_for_workout));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    dbHelper = FitnessDatabaseHelper.getInstance(CreateWorkoutProcessChooseWorkoutActivity.this);
    database = dbHelper.getWritableDatabase();
    contentValues = new ContentValues();

    workoutTemplates = new ArrayList<>();
    fab = (FloatingActionButton) findViewById(R.id.fab);
    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);
    linearLayoutManager =
        new LinearLayoutManager(CreateWorkoutProcessChooseWorkoutActivity.this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    // The adapter gets this activity and the shared template list. createWorkout later asks it for
    // the checked item.
    mAdapter = new ListChooseWorkoutAdapter(CreateWorkoutProcessChooseWorkoutActivity.this,
        workoutTemplates, CreateWorkoutProcessChooseWorkoutActivity.this);
    mRecyclerView.setAdapter(mAdapter);
    // Runs after the adapter is attached, because getWorkoutsList notifies the adapter and reads
    // its item count to choose between the list and the empty view.
    getWorkoutsList();

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(CreateWorkoutProcessChooseWorkoutActivity.this,
            ChooseExercisesForWorkoutActivity.class);
        intent.putExtra("type", "create");
        startActivityForResult(intent, REQUEST_CODE_ADD_WORKOUT_FROM_CHOOSE_WORKOUT_ACTIVITY);
      }
    });
  }

  private void getWorkoutsList() {
    // Newest templates come first by descending _id, which is why onActivityResult inserts new
    // ones at position 0. Only _id and title are kept from each row.
    Cursor cursor = database.rawQuery("SELECT * FROM WorkoutListTable ORDER BY _id DESC", null);
    if (cursor.moveToFirst()) {
      int idColumn;
      int titleColumn;
      do {
        idColumn = cursor.getColumnIndex("_id");
        titleColumn = cursor.getColumnIndex("title");
        int id = cursor.getInt(idColumn);
        String title = cursor.getString(titleColumn);
        Log.d(LOG_TAG, "Workout id: " + id);

        TrainingPlan workout = new TrainingPlan();
        workout.setId(id);
        workout.setTitle(title);
        workoutTemplates.add(workout);
      } while (cursor.moveToNext());
    } else {
      Log.d(LOG_TAG, "No result data");
    }
    cursor.close();
    mAdapter.notifyDataSetChanged();
    // Shows the empty-state layout in place of the list when no templates were loaded.
    if (mAdapter.getItemCount() == 0) {
      mRecyclerView.setVisibility(View.GONE);
      linEmptyView.setVisibility(View.VISIBLE);
    } else {
      mRecyclerView.setVisibility(View.VISIBLE);
      linEmptyView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
  }

  @Override
  protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_create_workout_done, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation acts like back, Done runs createWorkout, and any other item goes to the
    // superclass. The return value tells the framework whether the item was handled.
    boolean isResult = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        isResult = true;
        onBackPressed();
        break;
      case R.id.itemDone:
        isResult = true;
        createWorkout();
        break;
      default: {
        isResult = super.onOptionsItemSelected(item);
      }
      break;
    }
    return isResult;
  }

  //На экране выбираем WorkoutListTable
  //Получаем ее id
  //Сохраняем WorkoutProcessListTable
  //Получаем ее id
  //Получаем список сохраненный WorkoutListTable
  //Сохраняем с двумя полями id и index
  //Отправляемся на MainActivity
  private void createWorkout() {
    // With nothing checked in the adapter, only a short toast asking for a choice is shown, and
    // nothing is written to the database.
    TrainingPlan template = mAdapter.getCheckedItem();

    if (template == null) {
      Toast.makeText(CreateWorkoutProcessChooseWorkoutActivity.this, "Необходимо выбрать тренировку",
          Toast.LENGTH_SHORT).show();
    } else {

      // The reminder flag is stored as the integer 1 or 0 in the notification column.
      int notification = 0;
      if (itemWorkout.isNotification()) {
        notification = 1;
      } else {
        notification = 0;
      }

      ContentValues contentValues = new ContentValues();
      // Both the raw milliseconds and a "yyyy-MM-dd HH:mm:ss" text form of the same moment are
      // stored.
      contentValues.put("date_workout", itemWorkout.getDateWorkout());
      contentValues.put("date_workout_text", getDateTimeText(itemWorkout.getDateWorkout()));
      // The note column is left out when the goal is null or empty, so the row gets that column's
      // default.
      if (!TextUtils.isEmpty(itemWorkout.getGoal())) {
        contentValues.put("note", itemWorkout.getGoal());
      }
      contentValues.put("notification", notification);
      contentValues.put("hardly", itemWorkout.getHardly());
      contentValues.put("id_workout_template", template.getId());
      // insertOrThrow raises SQLException on failure instead of returning -1, so a failed insert
      // ends the method before any exercise rows or alarms are made. The new row id is narrowed to
      // int.
      int idWorkoutProcess =
          (int) database.insertOrThrow("WorkoutProcessListTable", null, contentValues);

      // The id must be set before setNotificationForWorkout, whose rows store itemWorkout.getId()
      // as id_workout.
      itemWorkout.setId(idWorkoutProcess);
      ArrayList<Workout> array = getArrayListExercises(template.getId());
      for (int i = 0; i < array.size(); i++) {
        Workout exercise = array.get(i);
        // Each exercise gets one above the current maximum for this process. Three template
        // exercises therefore get 1, 2 and 3, in the order the join query returned them.
        int index = getLastPositionIndexForExercises(idWorkoutProcess);
        index++;
        ContentValues values = new ContentValues();
        values.put("id_workout_process", idWorkoutProcess);
        values.put("id_exercise", exercise.getId());
        values.put("position_index", index);
        database.insert("WorkoutProcessExerciseListTable", null, values);
      }

      // Alarms are only considered when the planned workout asked for a reminder.
      if (itemWorkout.isNotification()) {
        setNotificationForWorkout();
      }
      Intent intent =
          new Intent(CreateWorkoutProcessChooseWorkoutActivity.this, MainActivity.class);
      // CLEAR_TOP finishes the activities above an existing MainActivity in the task, this one
      // included, so back does not return to this screen. "position" 0 goes along as an extra.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("position", 0);
      startActivity(intent);
    }
  }

  private int getLastPositionIndexForExercises(int idWorkoutProcess) {
    // The aggregate query always yields exactly one row. For a process with no exercises yet, that
    // value is NULL, which getInt on the SQLite cursor reads as 0, so numbering starts at 1.
    int index = 0;
    String selectQuery = "SELECT MAX(position_index) FROM WorkoutProcessExerciseListTable" +
        " WHERE id_workout_process=" + idWorkoutProcess;
    Cursor maxIndex = database.rawQuery(selectQuery, null);
    if (maxIndex.moveToFirst()) {
      do {
        index = maxIndex.getInt(0);
      } while (maxIndex.moveToNext());
    }
    maxIndex.close();
    return index;
  }

  /**
   * Both reminders are scheduled only if the two-hour mark is still in the future. For a workout
   * at 18:00 created at 16:30, 16:00 has passed, so neither the two-hour nor the one-hour alarm is
   * set.
   */
  private void setNotificationForWorkout() {
    Calendar calculationCalendar = Calendar.getInstance();
    calculationCalendar.setTimeInMillis(itemWorkout.getDateWorkout());
    calculationCalendar.add(Calendar.HOUR_OF_DAY, -2);
    Calendar currentCalendar = Calendar.getInstance();
    if (calculationCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
      setNotificationBefore2Hour();
      setNotificationBefore1Hour();
    }
  }

  // уведомление за 2 часа до тренировки
  private void setNotificationBefore2Hour() {
    // The trigger is the workout time minus two hours, with seconds zeroed and milliseconds kept.
    // The (int) cast keeps the low 32 bits of that value as the PendingIntent request code, so
    // alarms at different times normally get distinct PendingIntents. FLAG_UPDATE_CURRENT replaces
    // the extras of one that already matches.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(itemWorkout.getDateWorkout());
    calendar.add(Calendar.HOUR_OF_DAY, -2);
    calendar.set(Calendar.SECOND, 0);
    Intent intent =
        new Intent(CreateWorkoutProcessChooseWorkoutActivity.this, NotificationWorkoutReceiver.class);
    // The receiver gets a marshalled Label "two" under "parce", which tells it which reminder
    // fired.
    intent.putExtra("parce", ParcelConverter.marshall(new Label("two")));
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        CreateWorkoutProcessChooseWorkoutActivity.this,
        (int) calendar.getTimeInMillis(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    registerExactAlarm(pendingIntent, calendar.getTimeInMillis());
    ContentValues contentValues = new ContentValues();
    // The trigger time doubles as the notification id, and the row ties the alarm to the workout
    // process through id_workout.
    contentValues.put("id_notification", calendar.getTimeInMillis());
    contentValues.put("id_workout", itemWorkout.getId());
    contentValues.put("time_notification", calendar.getTimeInMillis());
    contentValues.put("type_notification", "two");
    database.insert("NotificationsTable", null, contentValues);
  }

  // уведомление за 1 час до тренировки
  private void setNotificationBefore1Hour() {
    // Same steps as the two-hour reminder but one hour before, with the Label and type "one". The
    // different trigger time gives a different request code, so this alarm does not replace the
    // two-hour one.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(itemWorkout.getDateWorkout());
    calendar.add(Calendar.HOUR_OF_DAY, -1);
    calendar.set(Calendar.SECOND, 0);
    Intent intent =
        new Intent(CreateWorkoutProcessChooseWorkoutActivity.this, NotificationWorkoutReceiver.class);
    intent.putExtra("parce", ParcelConverter.marshall(new Label("one")));
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        CreateWorkoutProcessChooseWorkoutActivity.this,
        (int) calendar.getTimeInMillis(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    registerExactAlarm(pendingIntent, calendar.getTimeInMillis());
    ContentValues contentValues = new ContentValues();
    contentValues.put("id_notification", calendar.getTimeInMillis());
    contentValues.put("id_workout", itemWorkout.getId());
    contentValues.put("time_notification", calendar.getTimeInMillis());
    contentValues.put("type_notification", "one");
    database.insert("NotificationsTable", null, contentValues);
  }

  /**
   * Builds the full exercise list of a template by joining ExercisesListTable with
   * WorkoutExerciseListTable. For each exercise it runs one query for its muscle group and one for
   * its measurements. There is no ORDER BY, so results keep the order SQLite returns the join
   * rows. Every object is marked with type "CONTENT".
   */
  private ArrayList<Workout> getArrayListExercises(int id_workout_template) {
    ArrayList<Workout> array2 = new ArrayList<>();
    String selectQuery = "SELECT * FROM ExercisesListTable, WorkoutExerciseListTable " +
        "WHERE ExercisesListTable._id=WorkoutExerciseListTable.id_exercise " +
        "AND WorkoutExerciseListTable.id_workout=" + id_workout_template;
    Cursor cursor = database.rawQuery(selectQuery, null);
    if (cursor.moveToFirst()) {
      do {
        // columns of ExercisesListTable are read by position
        int id = cursor.getInt(0);
        String title = cursor.getString(1);
        String description = cursor.getString(2);
        int type = cursor.getInt(3);
        String imageName = cursor.getString(4);
        byte[] imageBytes = cursor.getBlob(5);
        int muscleId = cursor.getInt(6);
        int timerSeconds = cursor.getInt(7);
        int timerAuto = cursor.getInt(8);

        Workout workout = new Workout();
        workout.setType("CONTENT");
        workout.setId(id);
        workout.setTitle(title);
        workout.setDescription(description);
        workout.setImageType(type);
        workout.setImageName(imageName);
        // The blob is kept only when it is non-null and non-empty, so an empty blob leaves the
        // workout's image blob unset.
        if (imageBytes != null) {
          if (imageBytes.length != 0) {
            Log.d("myLogs", "Blob != 0");
            workout.setImageBlob(imageBytes);
          } else {
            Log.d("myLogs", "Blob == 0");
          }
        }
        workout.setIdGroupMuscles(muscleId);
        workout.setTimerSeconds(timerSeconds);
        workout.setTimerAuto(timerAuto);

        // If the muscle id matches no row, the muscle group stays unset. If several rows match,
        // the last one read wins.
        String query = "SELECT * FROM MusclesTable WHERE _id=" + muscleId;
        Cursor cursor2 = database.rawQuery(query, null);
        if (cursor2.moveToFirst()) {
          do {
            int columnIndex = cursor2.getColumnIndex("_id");
            int nameIndex = cursor2.getColumnIndex("title");
            int muscleId2 = cursor2.getInt(columnIndex);
            String muscleName = cursor2.getString(nameIndex);
            MuscleGroup muscleGroup = new MuscleGroup();
            muscleGroup.setId(muscleId2);
            muscleGroup.setTitle(muscleName);
            workout.setMuscleGroup(muscleGroup);
          } while (cursor2.moveToNext());
        }
        cursor2.close();

        ArrayList<Measurement> list = new ArrayList<>();
        // Columns 0 to 2 belong to MeasurementsTable because it is listed first in FROM. An
        // exercise with no measurements gets an empty list, not null.
        String selectQuery2 = "SELECT * FROM MeasurementsTable, MeasurementsExercisesTable " +
            "WHERE MeasurementsExercisesTable.id_exercise=" + id +
            " AND MeasurementsTable._id=MeasurementsExercisesTable.id_measure";
        Cursor cursor2_2 = database.rawQuery(selectQuery2, null);
        if (cursor2_2.moveToFirst()) {
          do {
            int idMeasure = cursor2_2.getInt(0);
            String name = cursor2_2.getString(1);
            String dimension = cursor2_2.getString(2);
            Measurement measurement = new Measurement();
            measurement.setId(idMeasure);
            measurement.setTitle(name);
            measurement.setUnit(dimension);
            list.add(measurement);
          } while (cursor2_2.moveToNext());
        }
        cursor2_2.close();
        workout.setMeasurements(list);
        array2.add(workout);
      } while (cursor.moveToNext());
    }
    mAdapter.notifyDataSetChanged();
    cursor.close();
    Log.d("myLogs", "Array2: " + array2.toString());
    return array2;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only RESULT_OK for the create-template request is acted on. The returned intent must carry
    // the new TrainingPlan under "item".
    switch (resultCode) {
      case Activity.RESULT_OK:
        if (requestCode == REQUEST_CODE_ADD_WORKOUT_FROM_CHOOSE_WORKOUT_ACTIVITY) {
          TrainingPlan workout = intent.getParcelableExtra("item");
          // Inserting at index 0 keeps the newest-first order that getWorkoutsList loads, and
          // scrolling to 0 makes the new row visible. The count check then shows the list even if
          // it was empty before.
          workoutTemplates.add(0, workout);
          mAdapter.notifyItemInserted(0);
          linearLayoutManager.scrollToPosition(0);
          if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
          } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
          }
        }
        break;
      case Activity.RESULT_CANCELED:
        break;
    }
  }

  private String getDateTimeText(long time) {
    // Locale.getDefault here is the language locale set in onCreate.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date date = new Date(time);
    return format.format(date);
  }

  /**
   * Picks the alarm call by API level: set before KitKat, setExact from KitKat up to M, and
   * setExactAndAllowWhileIdle from M so the alarm can also fire in Doze. RTC_WAKEUP uses
   * wall-clock time and wakes the device.
   */
  private void registerExactAlarm(PendingIntent pendingIntent, long triggerAtMillis) {
    int sdkVersion = Build.VERSION.SDK_INT;
    AlarmManager alarmManager =
        (AlarmManager) getSystemService(ALARM_SERVICE);
    if (sdkVersion < Build.VERSION_CODES.KITKAT) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    } else if (sdkVersion >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
          pendingIntent);
    }
  }
}
