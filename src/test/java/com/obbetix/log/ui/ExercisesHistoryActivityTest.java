/*
 * Tests ExercisesHistoryActivity for one exercise, Bench press with id 11. Its weight and reps
 * sets are written straight into the database before each test. The activity is opened with the
 * exercise and a position extra that picks the page: 0 for the expandable list of days and 1 for
 * the chart. The tests check the day groups, the note dialog, the list after its view is rebuilt,
 * the premium gate on the chart, and chart entries after changes of range and measurement.
 * PaidStore and the database are reset after each test.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.github.mikephil.charting.charts.LineChart;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An exercise's history: its sets by day (with a set's note) in the first tab, its chart in the
 * second, which only premium users see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExercisesHistoryActivityTest {

    /**
     * One hour in milliseconds. Set times are offsets from now, so each set falls inside or
     * outside the week range on whatever day the test runs.
     */
    private static final long HOUR = 3600000L;
    /**
     * The exercise passed in the intent. Its id must equal the id_exercise, 11, under which logSet
     * stores the sets.
     */
    private final Workout bench = new Workout();

    @Before
    public void logSets() {
        bench.setId(11);
        bench.setTitle("Bench press");
        bench.setMuscleGroup(new MuscleGroup());
        ArrayList<Measurement> measurements = new ArrayList<>();
        // Builds measurement 1, Weight in kg, and measurement 2, Reps in reps; these ids match the
        // id_measure values that logSet writes.
        for (int id = 1; id <= 2; id++) {
            measurements.add(new Measurement());
            measurements.get(id - 1).setId(id);
            measurements.get(id - 1).setTitle(id == 1 ? "Weight" : "Reps");
            measurements.get(id - 1).setUnit(id == 1 ? "kg" : "reps");
        }
        bench.setMeasurements(measurements);

        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Logs one set on each of three days: two hours ago with a note (80 kg, 8 reps), three
        // days ago (75, 10) and sixty days ago (70, 10). Only the first two fall within a week.
        long now = System.currentTimeMillis();
        logSet(db, now - 2 * HOUR, "Felt strong", 80, 8);
        logSet(db, now - 72 * HOUR, null, 75, 10);
        logSet(db, now - 60 * 24 * HOUR, null, 70, 10);
    }

    /**
     * Writes one set of exercise 11 with hardly stored as 2, then its two values. The second
     * insert takes max(_id) from SetsTable, so it must follow the first on the same database; it
     * ties measure 1 to the weight and measure 2 to the reps of the set just added.
     */
    private static void logSet(SQLiteDatabase db, long time, String note, float weight, float reps) {
        db.execSQL("insert into SetsTable (date_time_set, id_exercise, hardly, note) values (?, 11, 2, ?)",
                new Object[]{time, note});
        db.execSQL("insert into SubSetsTable (id_set, id_measure, value) select max(_id), 1, ? from SetsTable"
                + " union all select max(_id), 2, ? from SetsTable", new Object[]{weight, reps});
    }

    /**
     * Runs after every test. It clears the payment set by the chart test and then resets the
     * database, so the next test starts unpaid with no logged sets.
     */
    @After
    public void resetDb() throws Exception {
        PaidStore.clear();
        TestDb.reset();
    }

    /**
     * Opens bench at the given page and idles the main looper, so work queued during setup has run
     * before the views are read.
     */
    private ExercisesHistoryActivity open(int position) {
        Intent intent = new Intent().putExtra("exercise", bench).putExtra("position", position);
        ExercisesHistoryActivity activity = Robolectric.buildActivity(ExercisesHistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstTabShowsSetsByDayAndASetsNote() throws Exception {
        ExercisesHistoryActivity activity = open(0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // Three days with sets give three groups.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Screens.save(activity, "exercise_history");

        // newest day first; its set shows weight and reps, and its note opens from the button
        View set = list.getChildAt(1);
        // getChildAt counts the visible views, headers and values alike. View 0 is the newest
        // day's header and view 1 its first value, the 80 kg weight of the set that has a note.
        assertEquals("80", ((TextView) set.findViewById(R.id.textValue)).getText().toString());
        // The title is the measurement title in lower case with its unit in brackets: Weight and
        // kg give "weight (kg)".
        assertEquals("weight (kg)", ((TextView) set.findViewById(R.id.textTitle)).getText().toString());
        set.findViewById(R.id.imageButtonNote).performClick();
        // The note opens in a framework AlertDialog, and its message is read back through the
        // shadow.
        AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Felt strong", shadowOf(note).getMessage().toString());
        // The view at index 3 lies past the noted set's values and shows no note button.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.imageButtonNote).getVisibility());

        // its view made again, as after a detach, shows each day once
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The first fragment is the day page. Detaching and attaching it destroys and rebuilds its
        // view, and the three days must not be added a second time.
        ExerciseHistoryFragment days = (ExerciseHistoryFragment) fragments.getFragments().get(0);
        fragments.beginTransaction().detach(days).commitNow();
        fragments.beginTransaction().attach(days).commitNow();
        list = activity.findViewById(R.id.expandableListView);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void chartTabShowsLearnMoreWithoutPremium() throws Exception {
        // Page 1 without payment hides the chart and shows the learn-more panel in its place.
        ExercisesHistoryActivity activity = open(1);
        assertEquals(View.GONE, activity.findViewById(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linNoPremium).getVisibility());
        Screens.save(activity, "exercise_chart_locked");
        activity.findViewById(R.id.btnLearnMorePremium).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Learn more opens MainActivity with position 7, the premium screen that PremiumTest
        // checks.
        assertEquals(7, next.getIntExtra("position", -1));
    }

    @Test
    public void chartShowsChosenMeasurementOverChosenRange() {
        // Paid before the activity opens, so the chart is shown.
        PaidStore.pay();
        // a second set a minute after the recent one, as in a workout
        logSet(FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase(),
                System.currentTimeMillis() - 2 * HOUR + 60_000, null, 80, 6);
        ExercisesHistoryActivity activity = open(1);
        LineChart chart = activity.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linNoPremium).getVisibility());
        // a week: the three recent sets, oldest first
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Entries run oldest first. Entry 0 is the set from three days ago at 75 kg, and the other
        // two are the 80 kg sets a minute apart.
        assertEquals(75f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        // All time adds the sixty-day-old set, giving four entries.
        activity.findViewById(R.id.btnAllTime).performClick();
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        ((Spinner) activity.findViewById(R.id.spinnerMeasurements)).setSelection(1);
        // Spinner item 1 is Reps; idling runs the redraw. In all-time order, entry 2 is the set
        // from two hours ago with 8 reps, and entry 3 is the 6-rep set a minute later.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        // the sets a minute apart stand a minute apart on the time axis
        assertEquals(60_000f, chart.getData().getDataSetByIndex(0).getEntryForIndex(3).getX()
                - chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getX(), 1_000f);
        // Back on the week range, the sixty-day-old set drops out and three entries remain.
        activity.findViewById(R.id.btnWeek).performClick();
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() == 3);
    }
}
