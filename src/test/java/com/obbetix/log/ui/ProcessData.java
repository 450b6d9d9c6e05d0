package com.obbetix.log.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.model.TrainingPlan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A planned workout in the seeded database, and the screens of doing a workout opened as the app opens them.
 */
final class ProcessData {

    /** 12 March 2026 18:30 local time. */
    static final long DATE = new java.util.GregorianCalendar(2026, 2, 12, 18, 30).getTimeInMillis();

    private ProcessData() {
    }

    static SQLiteDatabase db() {
        return FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** A planned workout (state 0) with the given seeded exercises; ids given negative are marked done. */
    static TrainingPlan workout(int... exercises) {
        ContentValues cv = new ContentValues();
        cv.put("date_workout", DATE);
        cv.put("rest_time", 0);
        int id = (int) db().insert("WorkoutProcessListTable", null, cv);
        for (int i = 0; i < exercises.length; i++) {
            cv = new ContentValues();
            cv.put("id_workout_process", id);
            cv.put("id_exercise", Math.abs(exercises[i]));
            cv.put("is_done", exercises[i] < 0 ? 1 : 0);
            cv.put("position_index", i + 1);
            db().insert("WorkoutProcessExerciseListTable", null, cv);
        }
        TrainingPlan workout = new TrainingPlan();
        workout.setId(id);
        workout.setDateWorkout(DATE);
        return workout;
    }

    /** The workout screen as the workout list opens it (for a result, at list position 4). */
    static ActivityController<ItemWorkoutProcessListExercisesActivity> open(TrainingPlan workout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemWorkoutProcessListExercisesActivity.class)
                .putExtra("workout", workout).putExtra("position", 4);
        return Robolectric.buildActivity(ItemWorkoutProcessListExercisesActivity.class, intent).setup();
    }

    /** The list of a screen once its item animations are over. */
    static RecyclerView list(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(R.id.recyclerView);
    }

    /** Taps row `row` of the workout screen and opens the exercise screen it asks for. */
    static ProcessExerciseActivity doExercise(ItemWorkoutProcessListExercisesActivity workoutScreen, int row) {
        list(workoutScreen).getChildAt(row).performClick();
        Intent next = shadowOf(workoutScreen).getNextStartedActivity();
        assertEquals(ProcessExerciseActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProcessExerciseActivity.class, next).setup().get();
    }

    /** Taps the item of the support popup menu shown last (it draws in a window of its own). */
    static void popup(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = find(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Writes what a dialog shows to target/screens/NAME.png, as Screens.save does for activities. */
    static void save(Dialog dialog, String name) throws IOException {
        View view = dialog.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 440, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(440, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String text(String sql) {
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }
}
