/*
 * Tests MainActivity's workout list against a test database, with each test inserting rows
 * straight into WorkoutProcessListTable and SetsTable before it builds the activity. The database
 * handle, the layout call and query results returned as text all come from TemplatesTest's static
 * helpers. The tests read bound row views, the options in each row's popup menu, dialogs and
 * started intents. Results from other screens are handed back through receiveResult, and the list
 * is laid out again before its rows are read. TestDb.reset runs after each test.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.TrainingPlan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.obbetix.log.ui.TemplatesTest.db;
import static com.obbetix.log.ui.TemplatesTest.layout;
import static com.obbetix.log.ui.TemplatesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workout list, MainActivity's first drawer item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutHistoryTest {

    /**
     * One hour in milliseconds, used to place workouts whole days before or after the current
     * time.
     */
    private static final long HOUR = 3600000;

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    /**
     * Inserts one workout row and returns its id cast to int. The tests use done 0 for planned, 2
     * for started but not ended and 1 for ended, and template 0 for none.
     */
    private static int workout(long date, int done, int template, int hardly, String note, long start, long end) {
        ContentValues cv = new ContentValues();
        cv.put("date_workout", date);
        cv.put("is_done", done);
        cv.put("id_workout_template", template);
        cv.put("hardly", hardly);
        cv.put("note", note);
        cv.put("date_start", start);
        cv.put("date_end", end);
        // A fixed rest of 600000 ms, which is ten minutes, so the info dialog always shows
        // 00:10:00 for rest.
        cv.put("rest_time", 600000);
        return (int) db().insert("WorkoutProcessListTable", null, cv);
    }

    /**
     * A hidden view reads as "-", so one joined string can check which fields a row shows as well
     * as their text.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** Opens a row's menu and taps the item with that title; returns the titles it showed. */
    private static String menu(RecyclerView list, int position, int title) {
        // The holder at that position must already be bound, which is why callers run layout
        // first; otherwise this dereferences null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageBtnMore).performClick();
        // The row's menu is read as the most recent popup window the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The item list may sit under android.R.id.list inside the popup or be its whole content
        // view, so both cases are tried.
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list);
        if (items == null) {
            items = (ListView) popup.getContentView();
        }
        StringBuilder shown = new StringBuilder();
        int tap = -1;
        // Collects every item title, comma-separated, and keeps the index of the last title that
        // matches the requested string.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String t = items.getAdapter().getItem(i).toString();
            shown.append(i == 0 ? "" : ",").append(t);
            if (t.equals(list.getContext().getString(title))) {
                tap = i;
            }
        }
        // If no title matches, nothing is tapped and the call only reports what the menu offered.
        if (tap >= 0) {
            items.performItemClick(null, tap, tap);
        }
        // The popup is closed after the tap so it does not stay open beneath the next menu or
        // dialog.
        popup.dismiss();
        return shown.toString();
    }

    @Test
    public void seeOpenNoteShowAndDeleteWorkouts() throws Exception {
        // The template id is stored on the finished workout, so its row should show "Legs".
        int legs = ChooseExercisesForWorkoutActivity.insertTemplate(db(), "Legs");
        long now = System.currentTimeMillis();
        // Two days ago, lasting from 48 to 47 hours back, so the info dialog should show a
        // duration of 01:00:00.
        int done = workout(now - 48 * HOUR, 1, legs, 3, "Felt good", now - 48 * HOUR, now - 47 * HOUR);
        // Started yesterday with no end time and state 2, so its row should show "Not finished".
        workout(now - 24 * HOUR, 2, 0, 2, null, now - 24 * HOUR, 0);
        // Planned for tomorrow with no start or end, which makes it the newest row and the one
        // that can be opened and edited.
        int planned = workout(now + 24 * HOUR, 0, 0, 1, null, 0, 0);
        // Two set rows tied to the finished workout give the info dialog its count of 2 and are
        // expected to go when that workout is deleted.
        for (int i = 0; i < 2; i++) {
            ContentValues set = new ContentValues();
            set.put("id_workout", done);
            db().insert("SetsTable", null, set);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Three workouts give three rows, ordered by date from newest to oldest.
        assertEquals(3, list.getAdapter().getItemCount());
        // newest first: the planned one, the unfinished one, the done one with its template and note
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("-|-|Not finished", text(row, R.id.textWorkoutTemplate) + "|" + text(row, R.id.textNote)
                + "|" + text(row, R.id.textWorkoutNotEnd));
        row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Legs|Felt good|-", text(row, R.id.textWorkoutTemplate) + "|" + text(row, R.id.textNote)
                + "|" + text(row, R.id.textWorkoutNotEnd));
        // Writes a screenshot of the list under this name.
        Screens.save(main, "workout_list");

        // the menu offers what the state allows; the done workout's info
        assertEquals("Note,Info,Delete", menu(list, 2, R.string.workout_info));
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // 01:00:00 is end minus start, 00:10:00 is rest_time, and 2 is the number of SetsTable
        // rows with this workout's id.
        assertEquals("01:00:00|00:10:00|2", ((TextView) info.findViewById(R.id.textTimeWorkout)).getText() + "|"
                + ((TextView) info.findViewById(R.id.textTimeRest)).getText() + "|"
                + ((TextView) info.findViewById(R.id.textAllSets)).getText());
        info.dismiss();

        // a note for the planned one
        assertEquals("Open,Edit,Note,Delete", menu(list, 0, R.string.set_note));
        AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editNote)).setText("Early");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the saved note is in the database before it is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Early", titles("select note from WorkoutProcessListTable where _id = ?", String.valueOf(planned)));
        // A second layout rebinds the row, so the new note appears in its view.
        layout(main);
        assertEquals("Early", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textNote));

        // open it; the workout screen sends back its new state
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts the workout screen and passes it the workout and the row position
        // as extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemWorkoutProcessListExercisesActivity.class.getName(), open.getComponent().getClassName());
        TrainingPlan sent = open.getParcelableExtra("workout");
        assertEquals(planned, sent.getId());
        // Sets the workout to state 2, started, as if the workout screen had begun it.
        sent.setDone(2);
        // The position extra goes back unchanged, which is how the list knows which row to update.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("workout", sent)
                .putExtra("position", open.getIntExtra("position", -1)));
        layout(main);
        assertEquals("Not finished", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textWorkoutNotEnd));

        // delete the done one and its sets
        menu(list, 2, R.string.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the delete leaves two rows. The count of 0 shows both sets went with the
        // workout, and an empty result shows its row is gone.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0", titles("select count(*) from SetsTable"));
        assertEquals("", titles("select _id from WorkoutProcessListTable where _id = ?", String.valueOf(done)));

        // the button starts a new workout
        main.findViewById(R.id.fab).performClick();
        // The floating button starts the create screen in "add" mode.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));
    }

    @Test
    public void editAPlannedWorkoutFromTheList() throws Exception {
        long now = System.currentTimeMillis();
        // Tomorrow, so at position 1 behind the workout two days ahead, until the edit moves it.
        int planned = workout(now + 24 * HOUR, 0, 0, 1, null, 0, 0);
        workout(now + 48 * HOUR, 0, 0, 1, null, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // the older one is second; its Edit opens the edit screen
        menu(list, 1, R.string.workout_edit);
        // Edit starts the same create screen as adding, but in "update" mode with this workout in
        // the intent.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateWorkoutProcessActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("type"));
        // The edit screen is built from the very intent the list started, so it loads the planned
        // workout.
        CreateWorkoutProcessActivity screen = Robolectric.buildActivity(CreateWorkoutProcessActivity.class, edit)
                .setup().get();

        // three days on at 07:30, hard, with a note
        Calendar day = Calendar.getInstance();
        // Three days from today, which is later than the other workout's two days, so after saving
        // this row becomes the newest.
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Tapping the date row opens a date picker. Once the main looper runs after its
        // confirmation, a time picker follows.
        screen.findViewById(R.id.linDateTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hardness dialog offers radio buttons. Checking the third, at index 2, is expected to
        // store hardly 3 and show the hard icon.
        screen.findViewById(R.id.linHardly).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getChildAt(2)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.linNote).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editNote)).setText("Moved");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        // The edit screen's result intent goes back to the list the same way a real return would
        // deliver it.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        layout(main);
        Screens.save(main, "workout_list_edited");

        // stored, and the row is now the newest
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The row title is expected in this pattern, in the default locale, such as day, month
        // name, year, 24-hour time and weekday.
        String shown = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault())
                .format(day.getTime());
        // Both sides are divided by 60000, the length of one minute, so the stored date is
        // compared to the minute. SQLite's integer division drops any remainder.
        assertEquals(day.getTimeInMillis() / 60000 + "|Moved|3", titles("select (date_workout / 60000) || '|' || note"
                + " || '|' || hardly from WorkoutProcessListTable where _id = ?", String.valueOf(planned)));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shown + "|Moved", text(row, R.id.textTitle) + "|" + text(row, R.id.textNote));
        assertEquals(R.drawable.ic_workout_hardly_hard, shadowOf(((ImageView)
                row.findViewById(R.id.imageViewHardly)).getDrawable()).getCreatedFromResId());
    }
}
