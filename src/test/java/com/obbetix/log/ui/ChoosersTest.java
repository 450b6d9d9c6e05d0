/*
 * Tests the two pick-list screens, one for a single muscle group and one for several measurements.
 * Rows are reached through row, which scrolls the list and idles the looper first. Popup menu
 * actions and the dialogs they open go through menu, and count reads the database back. Each test
 * checks the choice preselected from the intent, a refused duplicate name, a refused delete of a
 * row in use, a delete that works, and the result returned on Done.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The muscle group and measurement choosers: what they return, and adding, changing and deleting
 * their rows as the code allows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoosersTest {

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    private static View row(Activity activity, int position) {
        // Idling before and after the scroll lets pending adapter updates and the scroll itself
        // finish. A position that is not laid out has no view holder, so scrolling to it first is
        // required.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog menu(Activity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.imageBtnMore).performClick();
        // Picks the menu item with that id and returns whichever dialog Robolectric saw last.
        Popups.click(itemId);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static long count(String sql) {
        // Runs a query that returns one number, such as a count(*).
        return FitnessDatabaseHelper.getInstance(null).getReadableDatabase().compileStatement(sql).simpleQueryForLong();
    }

    @Test
    public void muscleChooserRenamesDeletesUnusedAndReturnsChoice() throws Exception {
        // Adds a twelfth group, Neck, at position_index 11; the test later reaches it as row 11.
        FitnessDatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into MusclesTable (title, position_index) values ('Neck', 11)");
        ChooseListMusclesActivity chooser = Robolectric.buildActivity(ChooseListMusclesActivity.class,
                new Intent().putExtra("group_muscle", 3)).setup().get();
        // group_muscle 3 must preselect the group with _id 3, shown at row 2.
        assertTrue(((CompoundButton) row(chooser, 2).findViewById(R.id.radioButton)).isChecked());
        Screens.save(chooser, "choose_muscles");

        AlertDialog rename = menu(chooser, 2, R.id.itemRename);
        ((EditText) rename.findViewById(R.id.editTitle)).setText("Back");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back is another group's name (row 1, the one returned at the end), so the rename is
        // refused and the dialog stays open with an error on the field.
        assertEquals(chooser.getString(R.string.muscle_same_name),
                ((TextInputLayout) rename.findViewById(R.id.textInputLayout)).getError().toString());
        ((EditText) rename.findViewById(R.id.editTitle)).setText("Biceps brachii");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(rename.isShowing());
        assertEquals(1, count("select count(*) from MusclesTable where _id = 3 and title = 'Biceps brachii'"));

        // Crunches use Abs: it stays
        menu(chooser, 0, R.id.itemDelete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(chooser.getString(R.string.delete_muscle_unavailable), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves all 12 groups.
        assertEquals(12, count("select count(*) from MusclesTable"));

        // Choosing the unused group, then deleting it, leaves no stale choice behind
        row(chooser, 11).findViewById(R.id.radioButton).performClick();
        // Deleting the chosen group drops the count to 11. Choosing row 1 and pressing Done must
        // then return Back, not the deleted group.
        menu(chooser, 11, R.id.itemDelete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(11, count("select count(*) from MusclesTable"));
        row(chooser, 1).findViewById(R.id.radioButton).performClick();
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        MuscleGroup chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("muscle");
        assertEquals("Back", chosen.getTitle());
    }

    @Test
    public void measurementChooserAddsChangesDeletesAndNeedsOneChosen() throws Exception {
        Measurement weight = new Measurement();
        weight.setId(1);
        ArrayList<Measurement> chosen = new ArrayList<>();
        chosen.add(weight);
        ChooseListMeasurementsActivity chooser = Robolectric.buildActivity(ChooseListMeasurementsActivity.class,
                new Intent().putExtra("array_list_measurements", chosen)).setup().get();
        // The measurement with id 1 passed in must show checked at row 0.
        assertTrue(((CompoundButton) row(chooser, 0).findViewById(R.id.checkBox)).isChecked());

        chooser.findViewById(R.id.fab).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTitle)).setText("Weight");
        ((EditText) add.findViewById(R.id.editUnit)).setText("kg");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Weight clashes with an existing name. Time is new and must be stored with the highest
        // position_index.
        assertEquals(chooser.getString(R.string.measure_nav_same_name),
                ((TextInputLayout) add.findViewById(R.id.textInputLayout)).getError().toString());
        ((EditText) add.findViewById(R.id.editTitle)).setText("Time");
        ((EditText) add.findViewById(R.id.editUnit)).setText("min");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, count("select count(*) from MeasurementsTable where title = 'Time' and position_index = "
                + "(select max(position_index) from MeasurementsTable)"));
        // Advances the looper clock by a second so that delayed UI work has run before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.save(chooser, "choose_measurements");

        // Row 6 is the new Time entry; six rows remain after it is deleted below. Only its unit
        // changes here, from min to s.
        AlertDialog change = menu(chooser, 6, R.id.itemRename);
        ((EditText) change.findViewById(R.id.editUnit)).setText("s");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, count("select count(*) from MeasurementsTable where title = 'Time' and unit = 's'"));

        menu(chooser, 0, R.id.itemDelete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0, the measurement with id 1, is refused for deletion.
        assertEquals(chooser.getString(R.string.delete_measure_unavailable), ShadowToast.getTextOfLatestToast());
        menu(chooser, 6, R.id.itemDelete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(6, count("select count(*) from MeasurementsTable"));

        // Unchecking the only checked row leaves nothing chosen, so Done shows an error and the
        // screen stays open. Checking row 1 then returns just that measurement, id 2.
        row(chooser, 0).findViewById(R.id.checkBox).performClick();
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        assertEquals(chooser.getString(R.string.measure_error_at_least_once), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        row(chooser, 1).findViewById(R.id.checkBox).performClick();
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        ArrayList<Measurement> result = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("measurements");
        assertEquals(1, result.size());
        assertEquals(2, result.get(0).getId());
    }
}
