/*
 * Tests workout templates: creating one from the main screen's template list, choosing its
 * exercises, editing its exercise list, seeing workouts made from it, and refusing empty or taken
 * titles. The helpers open the app's own database instance, join query results into comma strings,
 * and lay the window out at a fixed size so RecyclerView rows exist to click. Screens that the
 * code under test starts are built from the recorded Intents, and their results are returned
 * through receiveResult. TestDb.reset clears the data after each test.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbetix.log.FitnessDatabaseHelper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout templates: the exercise chooser, a template's exercises.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    /**
     * The same helper instance the screens use, so rows written here are seen by them and the
     * other way round.
     */
    static SQLiteDatabase db() {
        return FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Joins column 0 of every row with commas, e.g. two rows give "Legs,Arms"; no rows give "".
     */
    static String titles(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(s.length() == 0 ? "" : ",").append(c.getString(0));
        }
        // Closed once all rows are read, so cursors don't pile up over a test.
        c.close();
        return s.toString();
    }

    /**
     * Measures and lays out the whole window at 480 by 800 and then runs pending tasks, so the
     * lists have bound view holders; without this findViewHolderForAdapterPosition can return
     * null.
     */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the rows' first view (a checkbox or radio button) at the given list positions. */
    static void clickRows(Activity activity, int... positions) {
        // Layout comes first so that each asked position has a view holder.
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int p : positions) {
            ((ViewGroup) list.findViewHolderForAdapterPosition(p).itemView).getChildAt(0).performClick();
        }
    }

    /**
     * Stores a template through the chooser's own insert and returns it with the new id and title.
     */
    private static TrainingPlan template(String title) {
        TrainingPlan t = new TrainingPlan();
        t.setId(ChooseExercisesForWorkoutActivity.insertTemplate(db(), title));
        t.setTitle(title);
        return t;
    }

    @Test
    public void makeATemplateAddAndRemoveItsExercisesSeeItsWorkouts() throws Exception {
        // The controller is kept to pause and resume the main screen later, which makes its list
        // load again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The navigation handler is called directly to show the template list.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_templates));
        shadowOf(Looper.getMainLooper()).idle();
        // With no template yet the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linEmptyView).getVisibility());

        // the list's button asks for a title, stores the template and opens it with "add"
        main.findViewById(R.id.fab).performClick();
        // The title dialog's view is the EditText that the title is typed into.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Legs");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("add", open.getStringExtra("type"));
        // The started screen gets the new template as its "workout" extra.
        TrainingPlan legs = open.getParcelableExtra("workout");
        assertEquals("Legs", titles("select title from WorkoutListTable where _id = ?", String.valueOf(legs.getId())));
        // Built through a controller so the screen can be recreated below.
        ActivityController<ItemWorkoutListExercisesActivity> opened =
                Robolectric.buildActivity(ItemWorkoutListExercisesActivity.class, open).setup();

        // "add" opens the chooser at once, and not again when the screen is made anew; two
        // exercises are checked there
        ShadowActivity.IntentForResult toChooser = shadowOf(opened.get()).getNextStartedActivityForResult();
        // In "add" mode the screen starts the chooser for a result as soon as it is created.
        assertEquals(ChooseExercisesForWorkoutActivity.class.getName(), toChooser.intent.getComponent().getClassName());
        // A recreated screen must not start the chooser a second time.
        Activity screen = opened.recreate().get();
        // Robolectric lists the recreation as a start of this screen; no chooser follows it
        assertEquals(ItemWorkoutListExercisesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        Activity chooser = Robolectric.buildActivity(ChooseExercisesForWorkoutActivity.class, toChooser.intent)
                .setup().get();
        // Rows 0 and 2 of the exercise list are checked, which are Barbell curl and Bent-over row.
        clickRows(chooser, 0, 2);
        Screens.save(chooser, "template_choose_exercises");
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertTrue(chooser.isFinishing());
        // The chosen exercises come back in order, each carrying its measurements.
        ArrayList<Workout> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("exercises");
        assertEquals(2, chosen.size());
        assertEquals("Bent-over row", chosen.get(1).getTitle());
        assertFalse(chosen.get(1).getMeasurements().isEmpty());
        // a chooser started for a template or a workout makes no template and stores nothing itself
        assertNull(shadowOf(chooser).getResultIntent().getParcelableExtra("item"));
        assertEquals("", titles("select id_exercise from WorkoutExerciseListTable"));

        // Only the template screen stores the chosen exercises, after it receives the chooser's
        // result.
        shadowOf(screen).receiveResult(toChooser.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Ordering by position_index checks that the stored order matches the order of the choice.
        String sql = "select e.title from WorkoutExerciseListTable w join ExercisesListTable e on e._id = w.id_exercise"
                + " where w.id_workout = ? order by w.position_index";
        assertEquals("Barbell curl,Bent-over row", titles(sql, String.valueOf(legs.getId())));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        Screens.save(screen, "template_exercises");

        // remove the first one
        layout(screen);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageBtnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deletion happens only after the confirm dialog's positive button.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Bent-over row", titles(sql, String.valueOf(legs.getId())));
        assertEquals(1, list.getAdapter().getItemCount());

        // back in the list it shows; a tap opens it, its button shows the workouts made from it
        ContentValues workout = new ContentValues();
        workout.put("id_workout_template", legs.getId());
        workout.put("date_workout", System.currentTimeMillis());
        workout.put("hardly", 2);
        db().insert("WorkoutProcessListTable", null, workout);
        // Pausing and resuming makes the main screen load its list again, now with the template.
        controller.pause().resume();
        layout(main);
        RecyclerView templates = main.findViewById(R.id.recyclerView);
        assertEquals(1, templates.getAdapter().getItemCount());
        Screens.save(main, "template_list");
        View row = templates.findViewHolderForAdapterPosition(0).itemView;
        // A tap on the title opens the template's exercise screen, with the one exercise left.
        row.findViewById(R.id.textTitle).performClick();
        screen = Robolectric.buildActivity(ItemWorkoutListExercisesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The history button opens the day and workouts screen in "history_workout" mode, listing
        // the one workout.
        row.findViewById(R.id.btnHistory).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals("history_workout", history.getStringExtra("type"));
        Activity workouts = Robolectric.buildActivity(CalendarDayAndComplexWorkoutsActivity.class, history).setup().get();
        assertEquals(1, ((RecyclerView) workouts.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Screens.save(workouts, "template_workouts");
    }

    @Test
    public void noExerciseAnEmptyOrTakenTitleAreRefused() {
        // The existing "Legs" makes that title taken.
        template("Legs");
        // the template list's button
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_templates));
        shadowOf(Looper.getMainLooper()).idle();
        // A blank title gets the empty-field toast and a taken one the exists toast; neither
        // starts a screen.
        for (String taken : new String[]{" ", "Legs"}) {
            main.findViewById(R.id.fab).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(taken);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(taken.equals(" ") ? R.string.empty_field : R.string.workout_template_exists),
                    ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(main).getNextStartedActivity());

        // the chooser making a template
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ChooseExercisesForWorkoutActivity.class)
                .putExtra("type", "create");
        Activity chooser = Robolectric.buildActivity(ChooseExercisesForWorkoutActivity.class, create).setup().get();
        EditText title = chooser.findViewById(R.id.editTitle);
        assertEquals(View.VISIBLE, title.getVisibility());

        // Done without a checked exercise shows a toast and keeps the chooser open.
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertEquals(chooser.getString(R.string.create_workout_template_must_be_chosen_exercises),
                ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        // With one exercise checked, done goes on to check the title and marks an empty one on the
        // field.
        clickRows(chooser, 1);
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertEquals(chooser.getString(R.string.empty_field), title.getError().toString());
        title.setText("Legs");
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertEquals(chooser.getString(R.string.workout_template_exists), title.getError().toString());
        assertFalse(chooser.isFinishing());
        // The refused titles stored nothing: only the first template exists.
        assertEquals("Legs", titles("select title from WorkoutListTable"));

        // The title is trimmed before it is checked and stored, so " Arms " is saved as Arms.
        title.setText(" Arms ");
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertTrue(chooser.isFinishing());
        TrainingPlan made = shadowOf(chooser).getResultIntent().getParcelableExtra("item");
        assertEquals("Arms", made.getTitle());
        assertEquals("Legs,Arms", titles("select title from WorkoutListTable order by _id"));
        // Row 1's exercise, Bench press, is stored for the new template.
        assertEquals("Bench press", titles("select e.title from WorkoutExerciseListTable w join ExercisesListTable e"
                + " on e._id = w.id_exercise where w.id_workout = ?", String.valueOf(made.getId())));
    }
}
