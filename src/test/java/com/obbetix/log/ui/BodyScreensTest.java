/*
 * Exercises the body measurement screens end to end. value inserts history rows dated relative to
 * now, openList builds MainActivity on drawer position 3 and keeps its RecyclerView, and the other
 * helpers bind rows, open row menus, answer dialogs and read counts back from SQLite. Each test
 * seeds history, acts through the UI, then checks both the views and the tables.
 * AddValueBodyActivity and BodyHistoryActivity are built from the intents MainActivity starts, and
 * their results are fed back with receiveResult so the list refreshes.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The body measurement list (drawer item 3), adding a value, one measurement's history
 * and its chart. Seeded list: Calf (_id 1), Thigh, Forearm, [ad], Upper arm, ..., Body weight (_id 9).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyScreensTest {

    /**
     * Milliseconds in a day as a long, so daysAgo * DAY cannot overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private SQLiteDatabase db;
    private MainActivity main;
    /**
     * Set by openList and read by every test; a second openList replaces both main and list.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Writes one BodyHistoryTable row for measurement idBody, dated daysAgo whole days before now.
     * A null note goes into ContentValues as SQL NULL.
     */
    private void value(int idBody, float value, long daysAgo, String note) {
        ContentValues cv = new ContentValues();
        cv.put("id_body", idBody);
        cv.put("value", value);
        cv.put("note", note);
        cv.put("date_value", System.currentTimeMillis() - daysAgo * DAY);
        db.insert("BodyHistoryTable", null, cv);
    }

    private void openList() {
        // Position 3 opens the body measurement list. idle lets posted work run before the
        // RecyclerView is looked up.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 3)).setup().get();
        idle();
        list = main.findViewById(R.id.recyclerView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView recyclerView, int position) {
        // Scrolling and idling first make sure the holder at that position is laid out.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and that
        // would throw on the next access.
        recyclerView.scrollToPosition(position);
        idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens a row's "more" popup and clicks the menu item. */
    private static void menu(View row, int itemId) {
        row.findViewById(R.id.imageBtnMore).performClick();
        // Popups.click picks the item from the popup that the button just opened, so it must
        // follow the click.
        Popups.click(itemId);
    }

    private static AlertDialog clickDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Measurement rename dialogs carry editTitle and note dialogs carry editNote, so the text
        // goes into whichever one this dialog has. A null text leaves the fields alone, as the
        // delete confirmations in these tests need.
        if (text != null) {
            ((EditText) dialog.findViewById(dialog.findViewById(R.id.editTitle) != null
                    ? R.id.editTitle : R.id.editNote)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the adapter refresh before the caller reads rows. The dialog
        // is returned so callers can check whether it stayed open.
        idle();
        return dialog;
    }

    private int count(String sql, String... args) {
        // Reads column 0 of the first row as an int. Every query passed here returns one row,
        // either a count(*) or a single position_index.
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void listShowsLatestValuesAndUnits() throws Exception {
        value(1, 30f, 3, null);
        value(1, 32.5f, 1, null);
        value(2, 55f, 1, null);
        value(3, 27f, 2, null);
        value(3, 26f, 1, null);
        openList();

        assertEquals("Body measurements", ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // Calf has 30 from three days ago and 32.5 from one day ago. The newest value is the
        // current one, 32.50, and the progress is 32.5 - 30 = 2.50.
        View calf = row(list, 0);
        assertEquals("Calf", text(calf, R.id.textTitle));
        assertEquals("(cm)", text(calf, R.id.textMeasure));
        assertEquals("32.50", text(calf, R.id.textCurrentValue));
        assertEquals("2.50", text(calf, R.id.textProgressValue));
        assertEquals("0", text(row(list, 1), R.id.textProgressValue));   // one value only
        // Forearm goes from 27 two days ago to 26 one day ago, so its progress is 26 - 27 = -1.00.
        assertEquals("-1.00", text(row(list, 2), R.id.textProgressValue));
        // the ad row: no ad comes, so neither the card nor the ad takes room
        View ad = row(list, 3);
        assertEquals(View.GONE, ad.findViewById(R.id.cardView).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.adView).getVisibility());
        row(list, 0);
        Screens.save(main, "body_list");
        // a recycled row keeps no colour of the row it showed before
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        for (int[] rows : new int[][]{{0, 1}, {2, 4}}) {   // green, then one value; red, then none
            list.getAdapter().bindViewHolder(holder, rows[0]);
            list.getAdapter().bindViewHolder(holder, rows[1]);
            // The same grey is expected after the second binding in both pairs, whatever colour
            // the first binding set.
            assertEquals(Color.parseColor("#808080"),
                    ((TextView) holder.itemView.findViewById(R.id.textProgressValue)).getCurrentTextColor());
        }
        // Position 9, because the ad row at 3 pushes Body weight (_id 9) down by one from 8.
        View weight = row(list, 9);
        assertEquals("Body weight", text(weight, R.id.textTitle));
        assertEquals("(kg)", text(weight, R.id.textMeasure));
        // A measurement with no history shows 0 as its current value.
        assertEquals("0", text(weight, R.id.textCurrentValue));
    }

    @Test
    public void addValueRefusesEmptyAndShowsTheNewValue() throws Exception {
        value(1, 30f, 1, null);
        openList();
        // itemAdd starts AddValueBodyActivity rather than a dialog; the started intent carries the
        // measurement's id and title.
        menu(row(list, 0), R.id.itemAdd);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(AddValueBodyActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("id_body", 0));
        assertEquals("Calf", request.getStringExtra("title"));

        AddValueBodyActivity add = Robolectric.buildActivity(AddValueBodyActivity.class, request).setup().get();
        TextInputLayout layout = add.findViewById(R.id.textInputLayoutBodyValue);
        // Neither the empty string nor a lone point parses as a number. Both leave the activity
        // open with an error and the table at its one seeded row.
        for (String refused : new String[]{"", "."}) {
            ((EditText) add.findViewById(R.id.editValue)).setText(refused);
            add.findViewById(R.id.btnAdd).performClick();
            assertEquals("Fill in this field", layout.getError());
            assertFalse(add.isFinishing());
        }
        Screens.save(add, "body_add_value_empty");
        assertEquals(1, count("select count(*) from BodyHistoryTable"));

        ((EditText) add.findViewById(R.id.editValue)).setText("31.4");
        ((EditText) add.findViewById(R.id.editNote)).setText("morning");
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The value is compared within a range because the float 31.4 is not stored exactly.
        assertEquals(1, count("select count(*) from BodyHistoryTable where id_body = 1 and value > 31.39"
                + " and value < 31.41 and note = 'morning'"));

        // MainActivity sees the new value only once the result is delivered to it. The progress of
        // 1.40 is 31.4 - 30.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals("31.40", text(row(list, 0), R.id.textCurrentValue));
        assertEquals("1.40", text(row(list, 0), R.id.textProgressValue));
        Screens.save(main, "body_list_added");

        // a value dated before the current one is kept but does not become the current one
        add = Robolectric.buildActivity(AddValueBodyActivity.class, request).setup().get();
        add.findViewById(R.id.linDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Three days back, the chosen date is older than both the 30 from one day ago and the 31.4
        // just added.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) add.findViewById(R.id.editValue)).setText("29");
        add.findViewById(R.id.btnAdd).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        // The row is saved with its chosen date, which is earlier than two days ago.
        assertEquals(1, count("select count(*) from BodyHistoryTable where value = 29 and date_value < ?",
                String.valueOf(System.currentTimeMillis() - 2 * DAY)));
        // The current value still comes from the newest date, 31.4, and the progress still
        // compares it with 30.
        assertEquals("31.40", text(row(list, 0), R.id.textCurrentValue));
        assertEquals("1.40", text(row(list, 0), R.id.textProgressValue));
    }

    @Test
    public void renameDeleteAndReorderMeasurements() throws Exception {
        value(2, 55f, 1, null);
        openList();

        menu(row(list, 0), R.id.itemRename);
        // A valid new title closes the dialog and updates both the row and BodyListTable.
        assertFalse(clickDialog("Calves").isShowing());
        assertEquals("Calves", text(row(list, 0), R.id.textTitle));
        assertEquals(1, count("select count(*) from BodyListTable where _id = 1 and title = 'Calves'"));

        // an empty name and a name another measurement has are refused
        menu(row(list, 1), R.id.itemRename);
        for (String refused : new String[]{" ", "Calves"}) {
            AlertDialog dialog = clickDialog(refused);
            // A refused name leaves the dialog open with an error on the title field, and Thigh
            // keeps its title in the table.
            assertTrue(dialog.isShowing());
            assertTrue(((EditText) dialog.findViewById(R.id.editTitle)).getError() != null);
        }
        assertEquals(1, count("select count(*) from BodyListTable where _id = 2 and title = 'Thigh'"));
        // The dialog is still open after the refused names, so it is closed by hand before the
        // next menu.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Deleting Thigh removes its list row and its history, so Forearm moves up to position 1.
        menu(row(list, 1), R.id.itemDelete);
        clickDialog(null);
        assertEquals(0, count("select count(*) from BodyListTable where _id = 2"));
        assertEquals(0, count("select count(*) from BodyHistoryTable where id_body = 2"));
        assertEquals("Forearm", text(row(list, 1), R.id.textTitle));

        // a drag of Calves below Forearm is kept; the ad row is not dragged
        BodyListFragment fragment = (BodyListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // After the delete the ad row sits at position 2, and its zero movement flags keep it from
        // being dragged.
        assertEquals(0, fragment.touchCallback.getMovementFlags(list, list.findViewHolderForAdapterPosition(2)));
        // onMove is called directly with Calves at 0 and Forearm at 1. The new order is written to
        // position_index, which count reads as column 0.
        fragment.touchCallback.onMove(list, list.findViewHolderForAdapterPosition(0),
                list.findViewHolderForAdapterPosition(1));
        assertEquals(0, count("select position_index from BodyListTable where _id = 3"));
        assertEquals(1, count("select position_index from BodyListTable where _id = 1"));

        // A fresh activity reads the order back from the table, which shows that the swap was
        // stored.
        openList();
        assertEquals("Forearm", text(row(list, 0), R.id.textTitle));
        assertEquals("Calves", text(row(list, 1), R.id.textTitle));
        Screens.save(main, "body_list_reordered");
    }

    @Test
    public void historyShowsValuesAndEditsNotesAndDeletes() throws Exception {
        value(1, 30f, 3, "before");
        value(1, 32.5f, 1, null);
        value(1, 31f, 2, "mid");
        openList();
        row(list, 0).findViewById(R.id.btnHistory).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // The history button asks for page 0 of the history pager, the list of values; the chart
        // button in the last test asks for page 1.
        assertEquals(0, request.getIntExtra("position", -1));

        BodyHistoryActivity history = Robolectric.buildActivity(BodyHistoryActivity.class, request).setup().get();
        idle();
        assertEquals("Calf", history.getSupportActionBar().getTitle());
        assertEquals(0, ((ViewPager) history.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView values = history.findViewById(R.id.recyclerView);
        View header = row(values, 0);
        // The average of 30, 32.5 and 31 is 93.5 / 3 = 31.1666..., shown as 31.17. The minimum and
        // maximum are 30 and 32.5.
        assertEquals("31.17", text(header, R.id.textValueAverage));
        assertEquals("30.00", text(header, R.id.textValueMinimum));
        assertEquals("32.50", text(header, R.id.textValueMaximum));
        assertEquals("32.50", text(row(values, 1), R.id.textValue));   // newest first
        assertEquals("cm", text(row(values, 1), R.id.textMeasure));
        // Row 2 holds the value 31 from two days ago, which falls between 32.5 and 30 in date
        // order and carries the note mid.
        assertEquals("mid", text(row(values, 2), R.id.textNote));
        assertTrue(text(row(values, 2), R.id.textDate).length() > 0);
        Screens.save(history, "body_history");

        // adapter positions count the header row
        menu(row(values, 2), R.id.itemRename);
        // The note dialog opens already filled with the current note.
        assertEquals("mid", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editNote))
                .getText().toString());
        clickDialog("after lunch");
        assertEquals("after lunch", text(row(values, 2), R.id.textNote));
        assertEquals(1, count("select count(*) from BodyHistoryTable where value = 31 and note = 'after lunch'"));

        // Row 3 holds the value 30. Once it is gone the minimum becomes 31, and the adapter holds
        // the header plus two values.
        menu(row(values, 3), R.id.itemDelete);
        clickDialog(null);
        assertEquals(0, count("select count(*) from BodyHistoryTable where value = 30"));
        assertEquals("31.00", text(row(values, 0), R.id.textValueMinimum));
        assertEquals(3, values.getAdapter().getItemCount());

        menu(row(values, 1), R.id.itemDelete);
        clickDialog(null);
        menu(row(values, 1), R.id.itemDelete);
        clickDialog(null);
        // After the last value is gone the adapter reports no items at all, header included, and
        // the empty view shows.
        assertEquals(0, values.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.linEmptyView).getVisibility());

        // back on the list, the deleted values are gone from the row
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("0", text(row(list, 0), R.id.textCurrentValue));
    }

    @Test
    public void chartIsPremiumOnlyAndLearnMoreOpensPremium() throws Exception {
        value(1, 30f, 10, null);
        value(1, 32.5f, 1, null);
        value(1, 31f, 2, null);
        openList();
        row(list, 0).findViewById(R.id.btnGraphic).performClick();
        idle();   // the interstitial stand-in loads nothing, so the chart opens straight on
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(BodyHistoryActivity.class.getName(), request.getComponent().getClassName());
        // The chart button asks for page 1 of the same pager.
        assertEquals(1, request.getIntExtra("position", -1));

        BodyHistoryActivity history = Robolectric.buildActivity(BodyHistoryActivity.class, request).setup().get();
        idle();
        assertEquals(1, ((ViewPager) history.findViewById(R.id.viewPager)).getCurrentItem());
        Screens.save(history, "body_chart");
        LineChart chart = history.findViewById(R.id.chart);
        // Without premium the chart stays hidden, but its data is still built, and the entry
        // counts below read that data.
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.linNoPremium).getVisibility());
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());   // the last week
        history.findViewById(R.id.btnAllTime).performClick();
        // All time adds the value from ten days ago, giving 3.
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());

        history.findViewById(R.id.btnLearnMorePremium).performClick();
        Intent premium = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(7, premium.getIntExtra("position", -1));
        // Only one activity start is queued, so nothing but the premium screen was launched.
        assertNull(shadowOf(history).getNextStartedActivity());
    }
}
