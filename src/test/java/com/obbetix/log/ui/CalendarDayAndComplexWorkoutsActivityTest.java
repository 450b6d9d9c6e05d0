package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
    private final long noon = day(20).getTimeInMillis();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /** On day 20: planned (1), done (2, template "Legs day", two sets), in progress (3); one on day 21. */
    private CalendarDayAndComplexWorkoutsActivity openDay() throws Exception {
        insert(db, "WorkoutListTable", "_id", 5, "title", "Legs day");
        insert(db, "WorkoutProcessListTable", "_id", 1, "date_workout", noon, "is_done", 0, "hardly", 1);
        insert(db, "WorkoutProcessListTable", "_id", 2, "date_workout", noon + 60000, "is_done", 1, "hardly", 2,
                "id_workout_template", 5, "date_start", 0, "date_end", 90061000, "rest_time", 61000);
        insert(db, "WorkoutProcessListTable", "_id", 3, "date_workout", noon + 120000, "is_done", 2, "hardly", 3);
        insert(db, "WorkoutProcessListTable", "_id", 4, "date_workout", day(21).getTimeInMillis(), "id_workout_template", 5);
        insert(db, "SetsTable", "id_workout", 2);
        insert(db, "SetsTable", "id_workout", 2);
        Intent intent = new Intent(app, CalendarDayAndComplexWorkoutsActivity.class)
                .putExtra("type", "history_day").putExtra("date", CalendarDay.from(day(20)));
        return layOut(Robolectric.buildActivity(CalendarDayAndComplexWorkoutsActivity.class, intent).setup().get(), "calendar_day");
    }

    private static <T extends android.app.Activity> T layOut(T activity, String screen) throws Exception {
        Screens.save(activity, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int count(String sql) {
        android.database.Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static View row(CalendarDayAndComplexWorkoutsActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's action menu and returns the list the popup shows. */
    @SuppressWarnings("unchecked")
    private static ListView menu(CalendarDayAndComplexWorkoutsActivity activity, int position) throws Exception {
        row(activity, position).findViewById(R.id.imageBtnMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        View popup = roots.get(roots.size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        return (ListView) popup;
    }

    private static String titles(ListView menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }

    private static void choose(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dayShowsItsWorkoutsAndAddsOneOnThatDay() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = openDay();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.textWorkoutTemplate).getVisibility());
        assertEquals("Legs day", text(row(activity, 1), R.id.textWorkoutTemplate));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.textWorkoutNotEnd).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));
        assertEquals(CalendarDay.from(day(20)), add.getParcelableExtra("date"));
    }

    @Test
    public void eachStateOffersItsActions() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = openDay();
        ShadowActivity shadow = shadowOf(activity);

        // planned: change it, then the edit screen's result updates the row
        ListView menu = menu(activity, 0);
        assertEquals("Open, Edit, Note, Delete", titles(menu));
        choose(menu, "Edit");
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("type"));
        TrainingPlan changed = edit.getParcelableExtra("workout");
        assertEquals(1, changed.getId());
        changed.setDateWorkout(noon + 3600000);
        shadow.receiveResult(edit, RESULT_OK, new Intent().putExtra("workout", changed).putExtra("position", 0));
        layOut(activity, "calendar_day_changed");
        assertTrue(text(row(activity, 0), R.id.textTitle).contains("13:00"));

        // in progress: open it, and the workout screen's result ends it
        menu = menu(activity, 2);
        assertEquals("Open, Note, Delete", titles(menu));
        choose(menu, "Open");
        Intent open = shadow.getNextStartedActivity();
        assertEquals(ItemWorkoutProcessListExercisesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(106, shadow.getNextStartedActivityForResult().requestCode);
        TrainingPlan ended = open.getParcelableExtra("workout");
        ended.setDone(1);
        shadow.receiveResult(open, RESULT_OK, new Intent().putExtra("workout", ended).putExtra("position", 2));
        layOut(activity, "calendar_day_ended");
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.textWorkoutNotEnd).getVisibility());

        // done: its info
        menu = menu(activity, 1);
        assertEquals("Note, Info, Delete", titles(menu));
        choose(menu, "Info");
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View dialog = info.getWindow().getDecorView();
        assertEquals("25:01:01", text(dialog, R.id.textTimeWorkout));
        assertEquals("00:01:01", text(dialog, R.id.textTimeRest));
        assertEquals("2", text(dialog, R.id.textAllSets));
    }

    @Test
    public void noteIsStoredAndDeleteRemovesRowSetsAndReminder() throws Exception {
        CalendarDayAndComplexWorkoutsActivity activity = openDay();
        choose(menu(activity, 0), "Note");
        AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.editNote)).setText("Heavy");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, count("SELECT * FROM WorkoutProcessListTable WHERE _id=1 AND note='Heavy'"));
        choose(menu(activity, 0), "Note");
        assertEquals("Heavy", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editNote))
                .getText().toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(2, new Notification());
        choose(menu(activity, 1), "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, count("SELECT * FROM WorkoutProcessListTable WHERE _id=2"));
        assertEquals(0, count("SELECT * FROM SetsTable WHERE id_workout=2"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        choose(menu(activity, 0), "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        layOut(activity, "calendar_day_after_delete");
        choose(menu(activity, 0), "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void templateShowsItsWorkoutsOfAnyDayWithoutAdding() throws Exception {
        openDay();
        TrainingPlan template = new TrainingPlan();
        template.setId(5);
        template.setTitle("Legs day");
        Intent intent = new Intent(app, CalendarDayAndComplexWorkoutsActivity.class)
                .putExtra("type", "history_workout").putExtra("workout", template);
        CalendarDayAndComplexWorkoutsActivity activity = layOut(Robolectric.buildActivity(
                CalendarDayAndComplexWorkoutsActivity.class, intent).setup().get(), "calendar_template");
        assertEquals("Legs day", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        template.setId(6);
        intent.putExtra("workout", template);
        activity = layOut(Robolectric.buildActivity(CalendarDayAndComplexWorkoutsActivity.class, intent).setup().get(),
                "calendar_template_empty");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linEmptyView).getVisibility());
        assertEquals(activity.getString(R.string.no_data_for_workouts_done), text(activity.findViewById(R.id.linEmptyView),
                R.id.textEmptyView));
    }
}
