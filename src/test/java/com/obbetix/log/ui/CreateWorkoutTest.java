/*
 * Walks through creating and editing a workout. firstScreen fills in the first screen for a
 * calendar day: hardness, note and the reminder box. It then presses Next, picks the template or
 * the exercises branch in the dialog, and returns the intent Robolectric recorded. The tests build
 * each next screen from such recorded intents, hand results back with receiveResult, and read back
 * the stored workout, its exercises, its NotificationsTable rows and the alarms set in
 * AlarmManager. The edit tests open the first screen in update mode on rows inserted directly, and
 * the last test covers refused choices and a reminder asked for close to the workout.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetix.log.ParcelConverter;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.Label;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.notification.NotificationEveryDayReceiver;
import com.obbetix.log.notification.NotificationWorkoutReceiver;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.obbetix.log.ui.TemplatesTest.clickRows;
import static com.obbetix.log.ui.TemplatesTest.db;
import static com.obbetix.log.ui.TemplatesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a workout: its date, hardness, note and reminder, then a template or exercises.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateWorkoutTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The app's start set the daily quote's alarm: the alarms counted here are the reminders. */
    @Before
    public void noDailyAlarm() {
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(app, 11111,
                new Intent(app, NotificationEveryDayReceiver.class), PendingIntent.FLAG_NO_CREATE));
    }

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The first screen, as the calendar opens it for a day; returns the "item_workout" intent it sends on. */
    private Intent firstScreen(Calendar day, boolean remind, int choice) throws Exception {
        // Type add with a CalendarDay is what the day list's add button sends, as its own test
        // checks.
        Intent add = new Intent(app, CreateWorkoutProcessActivity.class).putExtra("type", "add")
                .putExtra("date", CalendarDay.from(day));
        Activity screen = Robolectric.buildActivity(CreateWorkoutProcessActivity.class, add).setup().get();
        // The option at index 2 is labelled hardly_hard and is stored as hardly 3, as the later
        // row checks show.
        screen.findViewById(R.id.linHardly).performClick();
        ((RadioButton) ((RadioGroup) latestDialog().findViewById(R.id.radioGroup)).getChildAt(2)).setChecked(true);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.linNote).performClick();
        ((EditText) latestDialog().findViewById(R.id.editNote)).setText("Heavy day");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(remind);
        assertEquals(screen.getString(R.string.hardly_hard), ((TextView) screen.findViewById(R.id.textHardly)).getText());
        Screens.save(screen, "create_workout");

        // Next asks for a template or for exercises; the radio id passed in picks the branch and
        // so the activity started.
        screen.findViewById(R.id.btnNext).performClick();
        ((RadioButton) latestDialog().findViewById(choice)).setChecked(true);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String row(String sql) {
        // Reads only the first result row and joins its columns as strings with "|". The query
        // must return a row, because reading after a failed moveToFirst throws.
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            s.append(i == 0 ? "" : "|").append(c.getString(i));
        }
        c.close();
        return s.toString();
    }

    @Test
    public void aWorkoutFromATemplateWithItsReminder() throws Exception {
        // A template named Arms exists before the new one is made.
        ChooseExercisesForWorkoutActivity.insertTemplate(db(), "Arms");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Intent next = firstScreen(tomorrow, true, R.id.radioButtonFromWorkout);
        assertEquals(CreateWorkoutProcessChooseWorkoutActivity.class.getName(), next.getComponent().getClassName());
        Activity choose = Robolectric.buildActivity(CreateWorkoutProcessChooseWorkoutActivity.class, next).setup().get();
        // a new template made on the way, with two exercises, comes first
        choose.findViewById(R.id.fab).performClick();
        // The exercise chooser is started for result in create mode, and its result intent is
        // handed back to the choose screen by hand.
        ShadowActivity.IntentForResult toChooser = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals("create", toChooser.intent.getStringExtra("type"));
        Activity chooser = Robolectric.buildActivity(ChooseExercisesForWorkoutActivity.class, toChooser.intent).setup().get();
        ((EditText) chooser.findViewById(R.id.editTitle)).setText("Legs");
        // The new template is titled Legs and has rows 1 and 2 checked; the stored workout later
        // lists Bench press, then Bent-over row.
        clickRows(chooser, 1, 2);
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        shadowOf(choose).receiveResult(toChooser.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        clickRows(choose, 0);
        Screens.save(choose, "create_workout_choose_template");
        shadowOf(choose).clickMenuItem(R.id.itemDone);

        // One joined row must hold the note, hardness 3, reminder on and the template Legs.
        assertEquals("Heavy day|3|1|Legs", row("select p.note, p.hardly, p.notification, w.title from"
                + " WorkoutProcessListTable p join WorkoutListTable w on w._id = p.id_workout_template"));
        long when = Long.parseLong(row("select date_workout from WorkoutProcessListTable"));
        // Both sides are whole minutes since the epoch, so the stored date must lie in the same
        // minute as the time picked for tomorrow.
        assertEquals(tomorrow.getTimeInMillis() / 60000, when / 60000);
        assertEquals("Bench press,Bent-over row", titles("select e.title from WorkoutProcessExerciseListTable w"
                + " join ExercisesListTable e on e._id = w.id_exercise order by w.position_index"));

        // two reminders, 2 hours and 1 hour before, each stored and each telling the receiver which one it is
        assertEquals("two,one", titles("select type_notification from NotificationsTable order by time_notification"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<String> labels = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationWorkoutReceiver.class.getName(), fired.getComponent().getClassName());
            // Each alarm's intent carries a parcelled Label. Its text is joined to the hours
            // between the alarm and the workout, (when - triggerAtTime) / 3600000, giving two2 for
            // the alarm two hours before and one1 for the one an hour before.
            labels.add(ParcelConverter.unmarshall(fired.getByteArrayExtra("parce"), Label.CREATOR).getText()
                    + (when - alarm.triggerAtTime) / 3600000);
        }
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("two2", "one1")));

        // Finishing returns to the main screen at position 0 with FLAG_ACTIVITY_CLEAR_TOP set.
        Intent home = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("position", -1));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aWorkoutFromChosenExercises() throws Exception {
        // No reminder this time, the exercises branch, and today's date.
        Intent next = firstScreen(Calendar.getInstance(), false, R.id.radioButtonFromExercise);
        assertEquals(CreateWorkoutProcessChooseExercisesActivity.class.getName(), next.getComponent().getClassName());
        Activity choose = Robolectric.buildActivity(CreateWorkoutProcessChooseExercisesActivity.class, next).setup().get();
        clickRows(choose, 1, 0);
        Screens.save(choose, "create_workout_choose_exercises");
        shadowOf(choose).clickMenuItem(R.id.itemDone);

        // Note and hardness 3 are kept, notification is 0, and id_workout_template stays 0 because
        // the workout was built from exercises.
        assertEquals("Heavy day|3|0|0", row("select note, hardly, notification, id_workout_template from WorkoutProcessListTable"));
        assertEquals("Barbell curl,Bench press", titles("select e.title from WorkoutProcessExerciseListTable w"
                + " join ExercisesListTable e on e._id = w.id_exercise order by w.position_index"));
        assertEquals("0", row("select count(*) from NotificationsTable"));
        assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingAWorkoutReplacesItsReminders() {
        ContentValues cv = new ContentValues();
        cv.put("notification", 1);
        // The workout starts with its reminder on and one older NotificationsTable row whose
        // id_notification is 12345.
        int id = (int) db().insert("WorkoutProcessListTable", null, cv);
        cv = new ContentValues();
        cv.put("id_workout", id);
        cv.put("id_notification", 12345);
        db().insert("NotificationsTable", null, cv);
        TrainingPlan workout = new TrainingPlan();
        workout.setId(id);
        // The workout is a day ahead, so both reminders, two hours and one hour before, lie in the
        // future.
        workout.setDateWorkout(System.currentTimeMillis() + 24 * 3600000L);
        workout.setNotification(true);
        workout.setHardly(1);
        Intent edit = new Intent(app, CreateWorkoutProcessActivity.class).putExtra("type", "update")
                .putExtra("workout", workout).putExtra("position", 4);

        Activity screen = Robolectric.buildActivity(CreateWorkoutProcessActivity.class, edit).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
        screen.findViewById(R.id.btnDone).performClick();
        // After Done only the two new reminder rows exist, two alarms are set, and position 4
        // comes back in the result.
        assertEquals("1|two,one", row("select hardly from WorkoutProcessListTable") + "|"
                + titles("select type_notification from NotificationsTable order by time_notification"));
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("position", -1));

        // without the reminder its rows and alarms go
        screen = Robolectric.buildActivity(CreateWorkoutProcessActivity.class, edit).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(false);
        // Reopening the same edit with the box cleared must set notification 0, delete the
        // reminder rows and leave no alarm.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("0|0", row("select notification from WorkoutProcessListTable") + "|"
                + row("select count(*) from NotificationsTable"));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void editingWithRemindersOffInSettingsAndAClearedNote() {
        // With reminders turned off in settings, the box starts unchecked even though the workout
        // has its reminder on, and saving stores notification 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_notification_schedule), false).commit();
        ContentValues cv = new ContentValues();
        cv.put("notification", 1);
        cv.put("note", "Heavy day");
        int id = (int) db().insert("WorkoutProcessListTable", null, cv);
        TrainingPlan workout = new TrainingPlan();
        workout.setId(id);
        workout.setDateWorkout(System.currentTimeMillis() + 24 * 3600000L);
        workout.setNotification(true);
        workout.setGoal("Heavy day");
        workout.setHardly(2);
        Activity screen = Robolectric.buildActivity(CreateWorkoutProcessActivity.class, new Intent(app,
                CreateWorkoutProcessActivity.class).putExtra("type", "update").putExtra("workout", workout)).setup().get();
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
        // A note emptied in the dialog must be stored as NULL, not as an empty string.
        screen.findViewById(R.id.linNote).performClick();
        ((EditText) latestDialog().findViewById(R.id.editNote)).setText("");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("0|0|1", row("select notification from WorkoutProcessListTable") + "|"
                + row("select count(*) from NotificationsTable") + "|"
                + row("select count(*) from WorkoutProcessListTable where note is null"));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void refusalsAndAReminderTooLate() throws Exception {
        // An empty TrainingPlan is the item_workout for both refusals; new Intent(item) copies its
        // extras and setClass points the copy at each screen.
        Intent item = new Intent().putExtra("item_workout", new TrainingPlan());
        // no template checked: refused as the screen says, nothing stored
        Activity choose = Robolectric.buildActivity(CreateWorkoutProcessChooseWorkoutActivity.class,
                new Intent(item).setClass(app, CreateWorkoutProcessChooseWorkoutActivity.class)).setup().get();
        shadowOf(choose).clickMenuItem(R.id.itemDone);
        // This toast is compared to a literal text rather than to a string resource.
        assertEquals("Необходимо выбрать тренировку", ShadowToast.getTextOfLatestToast());
        // no exercise checked
        choose = Robolectric.buildActivity(CreateWorkoutProcessChooseExercisesActivity.class,
                new Intent(item).setClass(app, CreateWorkoutProcessChooseExercisesActivity.class)).setup().get();
        shadowOf(choose).clickMenuItem(R.id.itemDone);
        assertEquals(app.getString(R.string.create_workout_template_must_be_chosen_exercises),
                ShadowToast.getTextOfLatestToast());
        // Neither refused Done stored a workout.
        assertEquals("0", row("select count(*) from WorkoutProcessListTable"));

        // a reminder asked for a workout 90 minutes ahead: stored, but no alarm at all
        TrainingPlan soon = new TrainingPlan();
        // The workout is 90 minutes ahead. Its reminder flag is kept, yet no reminder row and no
        // alarm are made.
        soon.setDateWorkout(System.currentTimeMillis() + 90 * 60000);
        soon.setNotification(true);
        choose = Robolectric.buildActivity(CreateWorkoutProcessChooseExercisesActivity.class,
                new Intent(app, CreateWorkoutProcessChooseExercisesActivity.class).putExtra("item_workout", soon))
                .setup().get();
        clickRows(choose, 0);
        shadowOf(choose).clickMenuItem(R.id.itemDone);
        assertEquals("1", row("select notification from WorkoutProcessListTable"));
        assertEquals("0", row("select count(*) from NotificationsTable"));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
