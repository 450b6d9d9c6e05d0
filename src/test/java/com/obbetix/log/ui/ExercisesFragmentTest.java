/*
 * Drives the exercise list inside MainActivity under Robolectric: each test opens the list from
 * the drawer menu, then taps rows, row menus and the add button and checks the activities they
 * start, the toasts and dialogs they show, and the rows left in the database. The helpers share
 * the main and list fields, so openList must run first in every test. row scrolls before reading a
 * holder because RecyclerView binds only rows on screen. Edits and deletes reach the database,
 * which resetDb resets after each test.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.Workout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exercise list of the drawer: its rows, the description a row opens, a row's menu (edit, delete,
 * history, chart) and the add button that hides while the list scrolls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExercisesFragmentTest {

    /**
     * Set by openList; each test builds its own activity, so this field is only usable after that
     * call.
     */
    private MainActivity main;
    private RecyclerView list;

    /**
     * Runs after every test, even a failing one, because the tests below rename and delete rows
     * whose counts other tests assert.
     */
    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    /**
     * Builds MainActivity through create, start and resume, then fires the drawer's exercises
     * item. Idling the main looper runs the work that switch queued, so the RecyclerView exists
     * before it is looked up.
     */
    private void openList() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exercises, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.recyclerView);
    }

    /**
     * Scrolling to the position and idling makes RecyclerView lay out and bind that row.
     * findViewHolderForAdapterPosition returns null for an unbound row, and reading itemView would
     * then throw. Example: row(24) scrolls to the last of the 25 seeded rows.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs a one-value query such as select count(*) and narrows the long result to int. It passes
     * null as the context, and it is called here only after openList has built the activity.
     */
    private static int count(String sql) {
        return (int) FitnessDatabaseHelper.getInstance(null).getReadableDatabase()
                .compileStatement(sql).simpleQueryForLong();
    }

    @Test
    public void showsSeededExercisesWithImages() throws Exception {
        openList();
        // The seeded list holds 25 exercises. Crunches is at 0 and Running at 24, the positions
        // the steps below use.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Crunches", ((TextView) row(0).findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageView).getVisibility());
        Screens.save(main, "exercises");

        // Running has no image and no description: a letter, and a tap explains why nothing opens
        View running = row(24);
        // A row without an image shows textForNonImage in place of the picture; for Running it
        // must read "R".
        assertEquals("R", ((TextView) running.findViewById(R.id.textForNonImage)).getText().toString());
        running.performClick();
        // ShadowToast keeps the latest toast, so this checks the message shown when the row has
        // nothing to open.
        assertEquals(main.getString(R.string.exercise_not_image_or_description), ShadowToast.getTextOfLatestToast());

        // A row opens its description: picture, muscle group, text; the picture opens full screen
        row(0).performClick();
        // Robolectric records started intents rather than launching them; the intent is taken from
        // the shadow and the screen is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ExerciseDescriptionActivity description = Robolectric.buildActivity(ExerciseDescriptionActivity.class, intent).setup().get();
        assertEquals("Muscle group: Abs", ((TextView) description.findViewById(R.id.textMuscle)).getText().toString());
        assertTrue(((TextView) description.findViewById(R.id.textDescription)).getText().toString().startsWith("Lie on your back"));
        ImageView image = description.findViewById(R.id.imageView);
        // A drawable with a positive intrinsic width shows that an image was really decoded, which
        // relies on the NATIVE graphics mode set on the class.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        Screens.save(description, "exercise_description");
        image.performClick();
        // The full-screen photo is opened the same way, from the intent the description screen
        // started.
        ExerciseFullPhoto photo = Robolectric.buildActivity(ExerciseFullPhoto.class,
                shadowOf(description).getNextStartedActivity()).setup().get();
        assertTrue(((ImageView) photo.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth() > 0);
        Screens.save(photo, "exercise_full_photo");
    }

    /**
     * Uses each of the row menu's four items in turn and reopens the menu before every item. The
     * position extra picks the page of the history screen: 0 for the list of sets and 1 for the
     * chart, the values ExercisesHistoryActivityTest opens with.
     */
    @Test
    public void rowMenuEditsDeletesAndOpensHistory() throws Exception {
        openList();
        // imageBtnMore opens the row's popup in a window of its own, which Popups.click searches.
        row(0).findViewById(R.id.imageBtnMore).performClick();
        Popups.click(R.id.itemHistory);
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(ExercisesHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(0, history.getIntExtra("position", -1));
        row(0).findViewById(R.id.imageBtnMore).performClick();
        Popups.click(R.id.itemGraphic);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));

        // Edit: AddExerciseActivity in "change" mode; saving reloads the list
        row(1).findViewById(R.id.imageBtnMore).performClick();
        Popups.click(R.id.itemEdit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("change", edit.getStringExtra("type"));
        // Row 1 of the seeded list is Deadlift; the edit intent carries it as a Workout
        // parcelable.
        assertEquals("Deadlift", ((Workout) edit.getParcelableExtra("exercise")).getTitle());
        // Built from the captured intent, the edit screen fills its group and results fields from
        // the passed exercise.
        AddExerciseActivity add = Robolectric.buildActivity(AddExerciseActivity.class, edit).setup().get();
        assertEquals("Back", ((TextView) add.findViewById(R.id.textGroupMuscle)).getText().toString());
        assertEquals("Weight, Reps", ((TextView) add.findViewById(R.id.textResults)).getText().toString());
        Screens.save(add, "edit_exercise");
        ((EditText) add.findViewById(R.id.editTitle)).setText("Squat");
        // A title another exercise already has is rejected: the title's TextInputLayout shows the
        // same-name error and the screen stays open.
        add.findViewById(R.id.btnChange).performClick();
        assertEquals(add.getString(R.string.exercise_same_name_error),
                ((android.support.design.widget.TextInputLayout) add.findViewById(R.id.textInputLayoutTitle)).getError().toString());
        ((EditText) add.findViewById(R.id.editTitle)).setText("Romanian deadlift");
        ((EditText) add.findViewById(R.id.editDescription)).setText("");
        // A new title with an empty description is accepted: the screen finishes and the stored
        // description is empty rather than the old text.
        add.findViewById(R.id.btnChange).performClick();
        assertTrue(add.isFinishing());
        // ProcessData.text reads column 0 of the first result row.
        assertEquals("", ProcessData.text("select description from ExercisesListTable where title = 'Romanian deadlift'"));
        // Activities built separately are not linked, so the edit screen's result code and intent
        // are handed to MainActivity by hand; row 1 then shows the new title.
        shadowOf(main).receiveResult(edit, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("Romanian deadlift", ((TextView) row(1).findViewById(R.id.textTitle)).getText().toString());

        // Delete after confirming: the row and its measurement links go
        row(1).findViewById(R.id.imageBtnMore).performClick();
        // Delete asks first. The confirmation is the latest framework AlertDialog, and its
        // positive button performs the delete.
        Popups.click(R.id.itemDelete);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 25 seeded rows less the deleted one leave 24.
        assertEquals(24, list.getAdapter().getItemCount());
        // The exercise deleted from row 1 has _id 2. Both its own row and its links in
        // MeasurementsExercisesTable must be gone.
        assertEquals(0, count("select count(*) from ExercisesListTable where _id = 2"));
        assertEquals(0, count("select count(*) from MeasurementsExercisesTable where id_exercise = 2"));
    }

    /**
     * The fab's intent carries type "add", the counterpart of the "change" mode used for editing.
     */
    @Test
    public void addButtonHidesWhileScrollingDownAndComesBack() {
        openList();
        FloatingActionButton fab = main.findViewById(R.id.fab);
        fab.performClick();
        assertEquals("add", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        // A plain scrollBy dispatches no nested-scroll events unless a vertical nested scroll has
        // been started, and the hide and show checks depend on those events.
        list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        list.scrollBy(0, 300);
        // Idling one second of clock time lets the button's animation finish before its visibility
        // is read; scrolling back up 100 pixels shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.getVisibility() != View.VISIBLE);
        list.scrollBy(0, -100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
