/*
 * Drives the all-exercises chart screen of MainActivity under Robolectric with native graphics.
 * openChart starts the activity on drawer position 6, settle lets the main looper run so spinner
 * selections reach the chart, and entries reads how many points the first line data set holds.
 * Rows are written straight into the shared SQLite database before the activity opens, and
 * PaidStore decides whether the chart or the premium prompt shows. tearDown resets the paid state
 * and the database so each test starts from the seeded data alone.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.obbetix.log.ui.AchievementsFragmentTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chart of all exercises (drawer item 6): muscle group, exercise, measurement and period pick
 * the set values drawn. The chart is premium.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllExercisesHistoryGraphicFragmentTest {

    /**
     * Milliseconds in a day, held as a long so that ages such as 400 days (over 34 billion ms) do
     * not overflow int arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Writable handle from the helper for the application. Fixture rows go in through it before
     * openChart, so the screen reads them on its first load.
     */
    private final SQLiteDatabase db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
            .getWritableDatabase();

    /**
     * Runs after each test so the paid state from PaidStore.pay and the inserted sets, subsets and
     * muscle group are not left for the next test.
     */
    @After
    public void tearDown() throws Exception {
        PaidStore.clear();
        TestDb.reset();
    }

    private static MainActivity openChart(String screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Position 6 selects the all-exercises chart among the drawer items. setup() then takes
        // the activity through create, start and resume.
        intent.putExtra("position", 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(main, screen);
        return main;
    }

    /** Lays the screen out (spinners report selections then) and saves it. */
    private static void settle(MainActivity main, String screen) throws Exception {
        Screens.save(main, screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int entries(MainActivity main) {
        LineChart chart = main.findViewById(R.id.chart);
        // Returns zero when the chart has no data object, as after picking a group without
        // exercises. Otherwise it returns the point count of the first data set, the only one
        // these tests read.
        return chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    @Test
    public void drawerShowsSpinnersAndLearnMoreToNonPremium() throws Exception {
        MainActivity main = openChart("all_exercises_chart");
        // Without payment the chart is hidden and the premium prompt is shown, yet the spinners
        // below are still filled.
        assertEquals(View.GONE, main.findViewById(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linNoPremium).getVisibility());
        Spinner muscles = main.findViewById(R.id.spinnerMuscles);
        // "all muscle groups" and the 11 seeded ones; all 25 exercises, ordered by title
        assertEquals(12, muscles.getAdapter().getCount());
        assertEquals("All muscle groups", ((MuscleGroup) muscles.getAdapter().getItem(0)).getTitle());
        Spinner exercises = main.findViewById(R.id.spinnerExercises);
        assertEquals(25, exercises.getAdapter().getCount());
        assertEquals("Barbell curl", ((Workout) exercises.getAdapter().getItem(0)).getTitle());
        Spinner measures = main.findViewById(R.id.spinnerMeasurements);
        assertEquals("Weight", ((Measurement) measures.getAdapter().getItem(0)).getTitle());

        // Learn more asks MainActivity for drawer position 7, which is read back from the next
        // started intent.
        main.findViewById(R.id.btnLearnMorePremium).performClick();
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("position", 0));
    }

    @Test
    public void periodsMuscleGroupsAndEmptyGroup() throws Exception {
        long now = System.currentTimeMillis();
        // exercise 3 (Barbell curl) with measurement 1 (Weight): 2, 20, 100 and 400 days ago
        long[] ages = {2, 20, 100, 400};
        for (int i = 0; i < ages.length; i++) {
            // Set ids 1 to 4 are given explicitly so each subset row can point at its set. The
            // values run 50, 51, 52 and 53 from newest to oldest.
            insert(db, "SetsTable", "_id", i + 1, "id_exercise", 3, "date_time_set", now - ages[i] * DAY);
            insert(db, "SubSetsTable", "id_set", i + 1, "id_measure", 1, "value", 50 + i);
        }
        // another measurement of the same set is not drawn
        insert(db, "SubSetsTable", "id_set", 1, "id_measure", 2, "value", 10);
        // A group with no exercises. With _id 12 and this title it comes after the 11 seeded
        // groups, so selecting the last spinner item below picks it.
        insert(db, "MusclesTable", "_id", 12, "title", "Zzz");

        // Pays before the activity is built, so the chart is shown instead of the premium prompt.
        PaidStore.pay();
        MainActivity main = openChart("all_exercises_chart_periods");
        assertEquals(View.VISIBLE, main.findViewById(R.id.chart).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linNoPremium).getVisibility());
        int[] buttons = {R.id.btnWeek, R.id.btn1Month, R.id.btn3Month, R.id.btn6Month, R.id.btnYear, R.id.btnAllTime};
        // Traced with ages of 2, 20, 100 and 400 days: a week holds 2, a month adds 20, three
        // months still stop short of 100, six months reach it, a year stops short of 400, and all
        // time takes all four. The value 10 under measurement 2 on set 1 never adds an entry, as
        // the week count of 1 shows.
        int[] expected = {1, 2, 2, 3, 3, 4};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], entries(main));
        }
        LineChart chart = main.findViewById(R.id.chart);
        // oldest first, x in milliseconds before the chart was drawn
        assertEquals(-400 * DAY, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 1e6f);
        // 53 is the value of the set with i = 3, the oldest at 400 days.
        assertEquals(53f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);

        // the cardio group holds one exercise with four measurements
        Spinner muscles = main.findViewById(R.id.spinnerMuscles);
        Spinner exercises = main.findViewById(R.id.spinnerExercises);
        Spinner measures = main.findViewById(R.id.spinnerMeasurements);
        for (int i = 0; i < muscles.getAdapter().getCount(); i++) {
            if ("Cardio".equals(((MuscleGroup) muscles.getAdapter().getItem(i)).getTitle())) {
                // Cardio is found by title rather than by position, so the test does not depend on
                // where the group sorts.
                muscles.setSelection(i);
            }
        }
        settle(main, "all_exercises_chart_cardio");
        assertEquals(1, exercises.getAdapter().getCount());
        assertEquals(4, measures.getAdapter().getCount());
        // No point comes from the inserted sets, which belong to exercise 3, outside this group.
        assertEquals(0, entries(main));

        // a group with no exercises empties the spinners and the chart
        muscles.setSelection(muscles.getAdapter().getCount() - 1);
        settle(main, "all_exercises_chart_empty");
        assertEquals(0, exercises.getAdapter().getCount());
        assertEquals(0, measures.getAdapter().getCount());
        // Here the chart has no data object at all rather than an empty data set, which is why
        // entries checks for null first.
        assertNull(chart.getData());
    }
}
