/*
 * Tests the exercise screen under Robolectric against the app's database. Each test builds a
 * workout through ProcessData, puts sets straight into SetsTable and SubSetsTable, opens the
 * screen, then taps views, menu items, popups and dialogs, and checks both the rows shown and the
 * table contents. Robolectric only records the screens this one starts, so AddSetActivity and the
 * history screens are built by hand from the recorded Intent. Results come back through
 * receiveResult, and resetDb clears the data after every test.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obbetix.log.ui.ProcessData.list;
import static com.obbetix.log.ui.ProcessData.popup;
import static com.obbetix.log.ui.ProcessData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exercise screen: its sets in this workout, adding and changing them, the exercise's history,
 * chart and description, and the Facebook login stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessExerciseTest {

    @After
    public void resetDb() throws Exception {
        // Later tests look rows up by _id and id_set 1, which assumes each test begins on the
        // emptied tables this call leaves.
        TestDb.reset();
    }

    /** Opens the screen of exercise 2 with sets given as {time, weight} or {time}, as the workout screen does. */
    private static ProcessExerciseActivity deadlift(long[]... sets) {
        // Exercise 2 is the one the screen titles "Deadlift".
        TrainingPlan plan = ProcessData.workout(2);
        for (long[] set : sets) {
            // Every set gets hardness 2 and an empty note; its id_exercise 2 matches the plan
            // built above.
            ProcessData.db().execSQL("insert into SetsTable (date_time_set, id_workout, id_exercise, hardly, note)"
                    + " values (?, ?, 2, 2, '')", new Object[]{set[0], plan.getId()});
            // A one-element array makes a set with no SubSetsTable row, that is, a set without any
            // value.
            if (set.length > 1) {
                // last_insert_rowid() ties the value row to the set inserted just before, so this
                // statement must follow its set insert directly; measure 1 is the first value the
                // set rows show.
                ProcessData.db().execSQL("insert into SubSetsTable (id_set, id_measure, value)"
                        + " values (last_insert_rowid(), 1, ?)", new Object[]{set[1]});
            }
        }
        // The sets are inserted before the workout screen opens, so the exercise screen at
        // position 0 loads them when it starts.
        return ProcessData.doExercise(ProcessData.open(plan).get(), 0);
    }

    /**
     * Reads the value text of the row-th child the list has laid out, so only rows on screen can
     * be read.
     */
    private static String values(Activity activity, int row) {
        TextView value = list(activity).getChildAt(row).findViewById(R.id.textValue);
        return value.getText().toString();
    }

    /** AddSetActivity as the exercise screen opens it, with plus tapped on its first value. */
    private static Activity addSet(Intent intent, int plusOnFirst) {
        // setup() takes the screen through create, start and resume, so its list rows exist when
        // plus is tapped.
        Activity addSet = Robolectric.buildActivity(AddSetActivity.class, intent).setup().get();
        for (int i = 0; i < plusOnFirst; i++) {
            list(addSet).getChildAt(0).findViewById(R.id.btnPlus).performClick();
        }
        return addSet;
    }

    private static void answer(int button) {
        // Taps one button, such as DialogInterface.BUTTON_POSITIVE, on the newest alert dialog;
        // the popups of the set rows open these.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void addSetsAndMarkTheExerciseDone() throws Exception {
        // The workout holds exercises 3 and 2, and position 1 is Deadlift, so the result checked
        // at the end carries position 1.
        ProcessExerciseActivity activity = ProcessData.doExercise(ProcessData.open(ProcessData.workout(3, 2)).get(), 1);
        assertEquals("Deadlift", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // With no set yet the empty view shows instead of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("add", add.getStringExtra("type"));
        // Eighty-one plus taps followed by one minus tap leave the first value at 80, the figure
        // the checks below expect.
        Activity addSet = addSet(add, 81);
        list(addSet).getChildAt(0).findViewById(R.id.btnMinus).performClick();
        // reps: minus stops at 0, typing past 500 is refused, an empty field counts as 0
        EditText reps = list(addSet).getChildAt(1).findViewById(R.id.editMeasure);
        // Reps start at 0, so this minus tap leaves them at 0.
        list(addSet).getChildAt(1).findViewById(R.id.btnMinus).performClick();
        reps.setText("600");
        assertEquals("", reps.getText().toString());
        // typing over the selected number puts the new one in its place
        reps.setText("95");
        reps.getText().replace(0, 2, "7");
        assertEquals("7", reps.getText().toString());
        reps.setText("");
        // a row bound again to the other value shows that value, and what is typed reaches it alone
        RecyclerView rows = list(addSet);
        // Row 0's holder is bound to position 1 (reps) and then back to 0, to show that the field
        // follows the position it is bound to, not the holder.
        RecyclerView.ViewHolder first = rows.getChildViewHolder(rows.getChildAt(0));
        rows.getAdapter().bindViewHolder(first, 1);
        EditText rebound = first.itemView.findViewById(R.id.editMeasure);
        assertEquals("", rebound.getText().toString());
        rebound.setText("3");
        rows.getAdapter().bindViewHolder(first, 0);
        assertEquals("80", rebound.getText().toString());
        // Clearing reps again undoes the 3 typed through the rebound row, so reps are saved as 0.
        reps.setText("");
        Screens.save(addSet, "add_set");
        addSet.findViewById(R.id.btnDone).performClick();
        // Robolectric does not return results by itself; this hands AddSetActivity's result to the
        // screen as the system would.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(addSet).getResultIntent());
        assertEquals("80", values(activity, 0));
        // Storing a set marks the exercise done in the workout's exercise list.
        assertEquals("1", text("select is_done from WorkoutProcessExerciseListTable where id_exercise = 2"));
        // One set with two value rows: weight 80 and reps 0, the emptied field counting as 0, and
        // each row joined with the set's hardness 2.
        assertEquals("2,80.0,2,0.0", text("select group_concat(s.hardly || ',' || v.value) from SetsTable s"
                + " join SubSetsTable v on v.id_set = s._id"));
        Screens.save(activity, "process_exercise");

        // Done finishes the screen and returns the exercise's position and its done state to the
        // workout screen.
        shadowOf(activity).clickMenuItem(R.id.itemDone);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("position_exercise", -1));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_done", false));
    }

    @Test
    public void doneNeedsASetAndUpReportsWhetherThereIsOne() throws Exception {
        ProcessExerciseActivity activity = deadlift();
        shadowOf(activity).clickMenuItem(R.id.itemDone);
        // With no set, done only shows a toast and the screen stays.
        assertEquals(activity.getString(R.string.sets_exercise_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up also sets a result, with is_done false while there is no set.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("is_done", true));
    }

    @Test
    public void changeASetItsHardnessNoteDateAndTimeThenDeleteIt() throws Exception {
        // The third set has no value row; rows are in time order, so row 0 is the set with 40.
        ProcessExerciseActivity activity = deadlift(new long[]{1735000000000L, 40}, new long[]{1735100000000L, 50},
                new long[]{1737000000000L});
        assertEquals("40", values(activity, 0));

        list(activity).getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
        popup(R.id.itemEdit);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals("change", change.getStringExtra("type"));
        // "change" opens AddSetActivity holding the set's values, so two plus taps turn 40 into
        // 42.
        Activity addSet = addSet(change, 2);
        // Here the menu's done item is used rather than btnDone.
        shadowOf(addSet).clickMenuItem(R.id.itemDone);
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, shadowOf(addSet).getResultIntent());
        assertEquals("42", values(activity, 0));
        // The first set inserted has id 1, and its one value row now holds 42.
        assertEquals(42f, Float.parseFloat(text("select value from SubSetsTable where id_set = 1")), 0f);

        list(activity).getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
        popup(R.id.itemHardly);
        RadioGroup hardness = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        // The third radio button, at index 2, is stored as hardness 3.
        hardness.check(hardness.getChildAt(2).getId());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", text("select hardly from SetsTable where _id = 1"));

        list(activity).getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
        popup(R.id.itemNote);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editNote)).setText("Slow");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Slow", text("select note from SetsTable where _id = 1"));

        // a later date moves the set after the other one
        list(activity).getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
        popup(R.id.itemDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is stored as month 01.
        date.updateDate(2025, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(activity);
        // date_time_set holds milliseconds, hence the division by 1000 before SQLite reads it as
        // Unix time in local time.
        assertEquals("2025-01-05", text("select date(date_time_set / 1000, 'unixepoch', 'localtime') from SetsTable where _id = 1"));
        // Set 1's new date puts it after set 2, so the first row now shows set 2's 50.
        assertEquals("50", values(activity, 0));
        assertEquals(activity.getString(R.string.set_update_date), ShadowToast.getTextOfLatestToast());

        // Set 1 is now the second row.
        list(activity).getChildAt(1).findViewById(R.id.imageBtnMore).performClick();
        popup(R.id.itemTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(activity);
        assertEquals("06:15", text("select strftime('%H:%M', date_time_set / 1000, 'unixepoch', 'localtime') from SetsTable where _id = 1"));

        // deleting the last set, one without values too, marks the exercise not done again
        ProcessData.db().execSQL("update WorkoutProcessExerciseListTable set is_done = 1");
        // Each deletion takes the current first row, so three passes remove all three sets,
        // including the one without values.
        for (int i = 0; i < 3; i++) {
            list(activity).getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
            popup(R.id.itemDelete);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("0", text("select count(*) from SetsTable"));
        // Deleting a set removes its value rows as well.
        assertEquals("0", text("select count(*) from SubSetsTable"));
        assertEquals("0", text("select is_done from WorkoutProcessExerciseListTable "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());
    }

    @Test
    public void historyChartAndDescriptionOpenTheirScreens() throws Exception {
        ProcessExerciseActivity activity = deadlift(new long[]{1735000000000L, 40});
        // History, chart and description each start a screen carrying the exercise; history and
        // chart both open ExercisesHistoryActivity and differ only in position 0 or 1.
        int[] items = {R.id.itemHistory, R.id.itemGraphic, R.id.itemInfo};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            opened[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals("Deadlift", ((Workout) opened[i].getParcelableExtra("exercise")).getTitle());
        }
        assertEquals(ExercisesHistoryActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(0, opened[0].getIntExtra("position", -1));
        assertEquals(1, opened[1].getIntExtra("position", -1));
        assertEquals(ExerciseDescriptionActivity.class.getName(), opened[2].getComponent().getClassName());
        // The history screens are built from the recorded Intents only to save their screenshots.
        Screens.save(Robolectric.buildActivity(ExercisesHistoryActivity.class, opened[0]).setup().get(),
                "process_history");
        Screens.save(Robolectric.buildActivity(ExercisesHistoryActivity.class, opened[1]).setup().get(),
                "process_chart");
    }

    @Test
    public void facebookLoginFailsAndTheScreenGoesOn() throws Exception {
        ProcessExerciseActivity activity = deadlift();
        // The share button and ad view start hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.share_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The login tap must neither close the screen nor store a user id in the app's
        // preferences.
        activity.findViewById(R.id.login_button).performClick();
        assertFalse(activity.isFinishing());
        assertNull(activity.getSharedPreferences(activity.getString(R.string.pref_name), 0)
                .getString(activity.getString(R.string.pref_fb_user_id), null));
        // After the failed login the add button still starts AddSetActivity.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(AddSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
