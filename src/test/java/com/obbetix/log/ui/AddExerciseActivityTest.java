/*
 * Drives the add-exercise screen with real clicks. Each chooser screen it starts for a result is
 * built from the recorded intent, tapped and finished, and its result is handed back to the
 * caller. Dialogs are reached through ShadowAlertDialog. The first test fills every field and
 * reads the saved row back with one SQL query. The second steps through each refusal in turn until
 * only the duplicate title is left, and TestDb.reset drops the shared database helper after each
 * test.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding an exercise: its title, description, picture, muscle group and measurements (chosen in
 * their own screens), rest timer; and the inputs the screen refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddExerciseActivityTest {

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    private static AddExerciseActivity open() {
        return Robolectric.buildActivity(AddExerciseActivity.class, new Intent().putExtra("type", "add")).setup().get();
    }

    /** Starts the screen the click asked for, lets the given taps run in it, and hands its answer back. */
    static void choose(Activity caller, int rowView, int position, int menuItem) throws Exception {
        // Takes the most recent startActivityForResult request, so the click that asked for the
        // chooser must come just before this call. Its component names the chooser class to build.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
                .asSubclass(Activity.class), request).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        // The row must already be bound, or findViewHolderForAdapterPosition returns null and the
        // click throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowView).performClick();
        // The menu item is expected to finish the chooser. Asserting isFinishing catches a chooser
        // that never set its result.
        shadowOf(chooser).clickMenuItem(menuItem);
        assertTrue(chooser.isFinishing());
        // Passes the chooser's result code and intent to the caller's onActivityResult for the
        // original request.
        shadowOf(caller).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void addsExerciseWithPictureMuscleMeasurementsAndTimer() throws Exception {
        AddExerciseActivity add = open();
        ((EditText) add.findViewById(R.id.editTitle)).setText("Goblet squat");
        ((EditText) add.findViewById(R.id.editDescription)).setText("Hold a dumbbell at the chest");

        add.findViewById(R.id.linGroupMuscles).performClick();
        // Row 4 of the muscle list gives "Legs". Further down, row 0 of the measurement list gives
        // "Weight".
        choose(add, R.id.radioButton, 4, R.id.itemDone);
        assertEquals("Legs", ((TextView) add.findViewById(R.id.textGroupMuscle)).getText().toString());
        add.findViewById(R.id.linListResult).performClick();
        choose(add, R.id.checkBox, 0, R.id.itemDone);
        assertEquals("Weight", ((TextView) add.findViewById(R.id.textResults)).getText().toString());

        // A picture from the gallery
        add.findViewById(R.id.fabCamera).performClick();
        // The latest dialog is the one the camera button opened. Its pick button then starts an
        // ACTION_PICK request for a result.
        AlertDialog imageDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        imageDialog.findViewById(R.id.btnPickImage).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 8×8 PNG on disk gives the screen a URI it can decode. After the result comes
        // back, the preview in the dialog becomes visible.
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(android.view.View.VISIBLE, imageDialog.findViewById(R.id.imageViewExercise).getVisibility());
        imageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Rest timer of 90 s, started by itself
        add.findViewById(R.id.linTimerSeconds).performClick();
        AlertDialog timerDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) timerDialog.findViewById(R.id.numberPicker)).setValue(90);
        timerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This checkBox belongs to the activity's own layout, not to a chooser. Checking it is
        // what makes timer_auto 1 in the saved row.
        add.findViewById(R.id.checkBox).performClick();
        // Runs one second of main-looper time so posted work finishes before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.save(add, "add_exercise");

        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The expected fields, in query order: the description, muscle group 5, timer 90, auto 1,
        // image type 2, a non-empty blob (1), position_index 25 and the measure ids "1".
        assertEquals("Hold a dumbbell at the chest|5|90|1|2|1|25|1", text("select description || '|' || id_group_muscles"
                + " || '|' || timer_seconds || '|' || timer_auto || '|' || image_type || '|' || (length(image_blob) > 0)"
                + " || '|' || position_index || '|' || (select group_concat(id_measure) from MeasurementsExercisesTable"
                + " where id_exercise = e._id) from ExercisesListTable e where title = 'Goblet squat'"));
    }

    private static String text(String sql) {
        // simpleQueryForString returns the first column of the first row and throws when the query
        // returns no rows.
        return FitnessDatabaseHelper.getInstance(null).getReadableDatabase().compileStatement(sql).simpleQueryForString();
    }

    @Test
    public void refusesEmptyOrExistingTitleAndMissingChoices() throws Exception {
        AddExerciseActivity add = open();
        TextInputLayout titleLayout = add.findViewById(R.id.textInputLayoutTitle);
        // An empty title stops the save, and the error is shown on the title layout.
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(add.getString(R.string.empty_field), titleLayout.getError().toString());

        ((EditText) add.findViewById(R.id.editTitle)).setText("Squat");
        add.findViewById(R.id.btnAdd).performClick();
        // With a title but no choices, the toast first names the muscle. After a muscle is chosen,
        // the next click asks for the group instead.
        assertEquals(add.getString(R.string.muscle_must_be_chosen), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.linGroupMuscles).performClick();
        choose(add, R.id.radioButton, 4, R.id.itemDone);
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(add.getString(R.string.group_muscle_must_be_chosen), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.linListResult).performClick();
        // This test picks row 1 of the measurement list.
        choose(add, R.id.checkBox, 1, R.id.itemDone);

        // "Squat" is a seeded title: the unique title refuses it and nothing is written
        add.findViewById(R.id.btnAdd).performClick();
        // The screen stays open and shows the same-name error on the title field.
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.exercise_same_name_error), titleLayout.getError().toString());
        // The counts stay at the seeded 25 exercises and 48 measurement links, so the refused save
        // wrote no rows.
        assertEquals("25 48", text("select (select count(*) from ExercisesListTable) || ' '"
                + " || (select count(*) from MeasurementsExercisesTable)"));
    }
}
