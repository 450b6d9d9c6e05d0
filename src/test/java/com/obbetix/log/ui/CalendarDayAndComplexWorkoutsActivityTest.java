/*
 * Drives the screen that lists workouts either for one calendar day (type history_day) or for one
 * template (type history_workout). Each test seeds the same rows through open and starts the
 * activity with a type, a date and a template. It then reads the RecyclerView, picks actions from
 * each row's popup menu through act, answers the dialogs, and checks both the screen and the
 * database. Results from the edit and workout screens are fed back with receiveResult, and the
 * database is reset after each test.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.TrainingPlan;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static com.obbetix.log.ui.AchievementsFragmentTest.insert;
import static com.obbetix.log.ui.CalendarActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A day's workouts ("history_day", from the calendar) and a template's workouts
 * ("history_workout"): the rows, their actions by state, adding, changing, notes, info, delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarDayAndComplexWorkoutsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = FitnessDatabaseHelper.getInstance(app).getWritableDatabase();
    /**
     * Noon on day 20 of the current month, the day the day list is opened for.
     */
    private final long noon = day(20).getTimeInMillis();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /** On day 20: planned (1), done (2, template "Legs day", two sets), in progress (3); one on day 21. */
    private CalendarDayAndComplexWorkoutsActivity open(String type, String screen, TrainingPlan template) throws Exception {
        // Template 5 is linked to workouts 2 and 4. Workout 4 lies on day 21, so the day list
        // leaves it out while the template list counts it.
        insert(db, "WorkoutListTable", "_id", 5, "title", "Legs day");
        insert(db, "WorkoutProcessListTable", "_id", 1, "date_workout", noon, "is_done", 0, "hardly", 1);
        // Workout 2 is the only done one. With date_start 0, date_end 90061000 and rest_time
        // 61000, its info dialog shows the times asserted later, and the two SetsTable rows below
        // make its set count 2.
        insert(db, "WorkoutProcessListTable", "_id", 2, "date_workout", noon + 60000, "is_done", 1, "hardly", 2,
                "id_workout_template", 5, "date_start", 0, "date_end", 90061000, "rest_time", 61000);
        insert(db, "WorkoutProcessListTable", "_id", 3, "date_workout", noon + 120000, "is_done", 2, "hardly", 3);
        insert(db, "WorkoutProcessListTable", "_id", 4, "date_workout", day(21).getTimeInMillis(), "id_workout_template", 5);
        insert(db, "SetsTable", "id_workout", 2);
        insert(db, "SetsTable", "id_workout", 2);
        // Both extras are always sent; day tests pass null for the template.
        Intent intent = new Intent(app, CalendarDayAndComplexWorkoutsActivity.class).putExtra("type", type)
                .putExtra("date", CalendarDay.from(day(20))).putExtra("workout", template);
        return layOut(Robolectric.buildActivity(CalendarDayAndComplexWorkoutsActivity.class, intent).setup().get(), screen);
    }

    private static CalendarDayAndComplexWorkoutsActivity layOut(CalendarDayAndComplexWorkoutsActivity activity,
                                                               String screen) throws Exception {
        Screens.save(activity, screen);
        // Idling the main looper lets posted layout and adapter work finish before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int count(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static int rows(CalendarDayAndComplexWorkoutsActivity activity) {
        // Counts adapter items rather than laid-out children.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String text(CalendarDayAndComplexWorkoutsActivity activity, int row, int id) {
        // Takes the row-th laid-out child of the list. A view that is not VISIBLE reads as the
        // text GONE, so hidden fields can be asserted.
        View view = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "GONE";
    }

    /** Opens the row's action menu, picks the action of that title and returns the titles shown. */
    @SuppressWarnings("unchecked")
    private static String act(CalendarDayAndComplexWorkoutsActivity activity, int row, String action) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.imageBtnMore)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is the last root view in WindowManagerGlobal's mViews list, read through
        // reflection. Its first children are followed down until the ListView of items is reached.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        View popup = roots.get(roots.size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        ListView menu = (ListView) popup;
        StringBuilder titles = new StringBuilder();
        int chosen = -1;
        // All titles are joined with ", " in menu order. The last title equal to action is the one
        // clicked; if no title matches, chosen stays -1 and that position is passed to
        // performItemClick.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String title = ((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString();
            titles.append(i == 0 ? "" : ", ").append(title);
            chosen = title.equals(action) ? i : chosen;
        }
        menu.performItemClick(null, chosen, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return titles.toString();
    }

    /**
     * Returns the AlertDialog Robolectric saw last, so after act opens a new dialog each call
     * returns that new one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dayShowsItsWorkoutsAndAddsOneOnThatDay() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = open("history_day", "calendar_day", null);
        // Three rows: workouts 1, 2 and 3 of day 20, in the order of their minute offsets 0, 1 and
        // 2.
        assertEquals(3, rows(activity));
        assertEquals("GONE", text(activity, 0, R.id.textWorkoutTemplate));
        assertEquals("Legs day", text(activity, 1, R.id.textWorkoutTemplate));
        assertEquals("Not finished", text(activity, 2, R.id.textWorkoutNotEnd));

        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));
        assertEquals(CalendarDay.from(day(20)), add.getParcelableExtra("date"));
        // the workout that screen stores is in the list on coming back
        insert(db, "WorkoutProcessListTable", "date_workout", noon + 180000, "hardly", 2);
        // The pause and resume make the activity read its rows again, so the row inserted above
        // raises the count from 3 to 4.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(4, rows(activity));
    }

    @Test
    public void eachStateOffersItsActions() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = open("history_day", "calendar_day", null);
        ShadowActivity shadow = shadowOf(activity);

        // planned: change it, and the edit screen's result updates the row
        assertEquals("Open, Edit, Note, Delete", act(activity, 0, "Edit"));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("type"));
        TrainingPlan changed = edit.getParcelableExtra("workout");
        assertEquals(1, changed.getId());
        // Moves the planned workout from 12:00 to 13:00 on day 20. The result carries the changed
        // workout and position 0, and that row's title must then show 13:00.
        changed.setDateWorkout(noon + 3600000);
        shadow.receiveResult(edit, RESULT_OK, new Intent().putExtra("workout", changed).putExtra("position", 0));
        layOut(activity, "calendar_day_changed");
        assertTrue(text(activity, 0, R.id.textTitle).contains("13:00"));

        // in progress: open it, and the workout screen's result ends it
        assertEquals("Open, Note, Delete", act(activity, 2, "Open"));
        Intent open = shadow.getNextStartedActivity();
        assertEquals(ItemWorkoutProcessListExercisesActivity.class.getName(), open.getComponent().getClassName());
        // The workout screen must have been started for result with request code 106.
        assertEquals(106, shadow.getNextStartedActivityForResult().requestCode);
        TrainingPlan ended = open.getParcelableExtra("workout");
        // Returning the workout as done (1) for position 2 must hide that row's not-finished
        // label.
        ended.setDone(1);
        shadow.receiveResult(open, RESULT_OK, new Intent().putExtra("workout", ended).putExtra("position", 2));
        layOut(activity, "calendar_day_ended");
        assertEquals("GONE", text(activity, 2, R.id.textWorkoutNotEnd));

        // done: its info
        assertEquals("Note, Info, Delete", act(activity, 1, "Info"));
        // The workout took 90061000 ms, which is 25 h, 1 min and 1 s, so the hours go past 24
        // rather than wrapping. Rest time 61000 ms shows as 00:01:01.
        assertEquals("25:01:01", ((TextView) dialog().findViewById(R.id.textTimeWorkout)).getText().toString());
        assertEquals("00:01:01", ((TextView) dialog().findViewById(R.id.textTimeRest)).getText().toString());
        assertEquals("2", ((TextView) dialog().findViewById(R.id.textAllSets)).getText().toString());
    }

    @Test
    public void noteIsStoredAndDeleteRemovesRowSetsAndReminder() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = open("history_day", "calendar_day", null);
        // The saved note must reach the database, and opening Note again must show it in the
        // field.
        act(activity, 0, "Note");
        ((EditText) dialog().findViewById(R.id.editNote)).setText("Heavy");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, count("SELECT * FROM WorkoutProcessListTable WHERE _id=1 AND note='Heavy'"));
        act(activity, 0, "Note");
        assertEquals("Heavy", ((EditText) dialog().findViewById(R.id.editNote)).getText().toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 2, the same number as the workout deleted next.
        // After the delete none may remain.
        notifications.notify(2, new Notification());
        act(activity, 1, "Delete");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes the workout row and its sets, and the list drops to two
        // rows.
        assertEquals(0, count("SELECT * FROM WorkoutProcessListTable WHERE _id=2"));
        assertEquals(0, count("SELECT * FROM SetsTable WHERE id_workout=2"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, rows(activity));

        // Deletes the two remaining rows one at a time, each from the top row after a fresh
        // layout. When nothing is left, the empty view replaces the list.
        for (int i = 0; i < 2; i++) {
            layOut(activity, "calendar_day_after_delete");
            act(activity, 0, "Delete");
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void templateShowsItsWorkoutsOfAnyDayWithoutAdding() throws Exception {
        TrainingPlan template = new TrainingPlan();
        template.setId(5);
        template.setTitle("Legs day");
        CalendarDayAndComplexWorkoutsActivity activity = open("history_workout", "calendar_template", template);
        // In template mode the bar shows the template title, the add button is gone, and the list
        // holds both workouts of template 5 whatever their day.
        assertEquals("Legs day", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(2, rows(activity));

        // the rows are there already (the inserts fail on their ids); template 6 has none
        template.setId(6);
        activity = open("history_workout", "calendar_template_empty", template);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());
        // An empty template list shows the no_data_for_workouts_done text.
        assertEquals(activity.getString(R.string.no_data_for_workouts_done),
                ((TextView) activity.findViewById(R.id.textEmptyView)).getText().toString());
    }
}
