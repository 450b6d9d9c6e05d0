/*
 * Seeds workouts, exercises and set values straight into the database, opens MainActivity at
 * drawer position 5, and reads the achievements screen's text views, pie chart and measurement
 * list. One test runs without premium and expects dashes, an all-zero chart and a button that
 * reopens MainActivity at position 7. The other calls PaidStore.pay first and checks totals worked
 * out from the seeded rows. tearDown clears PaidStore and the database, since both outlive a
 * single test.
 */
package com.obbetix.log.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Achievements (drawer item 5): workout counts, times and per-measurement statistics, which only
 * premium users get.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementsFragmentTest {

    @After
    public void tearDown() throws Exception {
        PaidStore.clear();
        TestDb.reset();
    }

    /**
     * Takes columns and values in alternating order. Every value is stored as its String form, so
     * 60.5f becomes "60.5" and any conversion is left to SQLite. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insert(table, null, cv);
    }

    /** Two done workouts (1 h and 25:01:01), one planned, one in progress; sets, exercises, values. */
    private static void seed() {
        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        // Workout one runs from 0 to 3,600,000 ms, which is 1 h, with 600,000 ms (10 min) of rest.
        insert(db, "WorkoutProcessListTable", "is_done", 1, "date_start", 0, "date_end", 3600000, "rest_time", 600000);
        // 90,061,000 ms is 25 h 1 min 1 s, used for both time and rest. Totals are 1 h + 25:01:01
        // = 26:01:01 of time and 10 min + 25:01:01 = 25:11:01 of rest.
        insert(db, "WorkoutProcessListTable", "is_done", 1, "date_start", 0, "date_end", 90061000, "rest_time", 90061000);
        // The rows with is_done 0 and 2 are not counted as done workouts.
        insert(db, "WorkoutProcessListTable", "is_done", 0);
        insert(db, "WorkoutProcessListTable", "is_done", 2);
        insert(db, "WorkoutProcessExerciseListTable", "is_done", 1);
        insert(db, "WorkoutProcessExerciseListTable", "is_done", 1);
        insert(db, "WorkoutProcessExerciseListTable", "is_done", 0);
        // Each value gets its own set for exercise 1 and a subset for measure 1. That gives max
        // 100, min 60.5 and average (80 + 100 + 60.5) / 3 = 80.1666…, shown as 80.17.
        for (float value : new float[]{80f, 100f, 60.5f}) {
            insert(db, "SetsTable", "id_exercise", 1);
            insert(db, "SubSetsTable", "id_measure", 1, "value", value);
        }
    }

    private static MainActivity openAchievements() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Position 5 selects the achievements item. The assertion then checks which fragment fills
        // content_frame.
        intent.putExtra("position", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(AchievementsFragment.class,
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first three entries of the chart's first data set, in the order the premium test
     * expects: done, planned, in progress.
     */
    private static float[] slices(MainActivity main) {
        PieDataSet set = ((PieChart) main.findViewById(R.id.chartPie1)).getData().getDataSetByIndex(0);
        return new float[]{set.getEntryForIndex(0).getY(), set.getEntryForIndex(1).getY(),
                set.getEntryForIndex(2).getY()};
    }

    @Test
    public void nonPremiumSeesLearnMoreAndNoFigures() throws Exception {
        seed();
        MainActivity main = openAchievements();
        Screens.save(main, "achievements");

        assertEquals(View.VISIBLE, main.findViewById(R.id.linNoPremium).getVisibility());
        // The placeholder is an en dash, so a plain hyphen would not match.
        assertEquals("–", text(main.getWindow().getDecorView(), R.id.textAllWorkouts));
        assertEquals("–", text(main.getWindow().getDecorView(), R.id.textGeneralTimeWorkouts));
        // With a delta of 0, the three slices must add up to exactly zero.
        assertEquals(0f, slices(main)[0] + slices(main)[1] + slices(main)[2], 0f);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Six measurement rows are listed even without premium, and the first one is titled
        // "Weight (kg)".
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("Weight (kg)", text(rows.getChildAt(0), R.id.textTitle));
        assertEquals("–", text(rows.getChildAt(0), R.id.textValueMax));

        // The click is only recorded on the shadow. The recorded intent must reopen MainActivity
        // at position 7.
        main.findViewById(R.id.btnLearnMorePremium).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("position", 0));
    }

    @Test
    public void premiumSeesCountsTimesAndMeasurementStatistics() throws Exception {
        PaidStore.pay();
        seed();
        MainActivity main = openAchievements();
        Screens.save(main, "achievements_premium");

        assertEquals(View.GONE, main.findViewById(R.id.linNoPremium).getVisibility());
        // Only the two rows with is_done 1 are counted.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.textAllWorkouts));
        // whole days are carried into the hours
        assertEquals("26:01:01", text(main.getWindow().getDecorView(), R.id.textGeneralTimeWorkouts));
        assertEquals("25:11:01", text(main.getWindow().getDecorView(), R.id.textGeneralRestTimeWorkouts));
        // The quickest workout is the 1-hour one and the slowest is the 25:01:01 one.
        assertEquals("01:00:00", text(main.getWindow().getDecorView(), R.id.textQuickWorkout));
        assertEquals("25:01:01", text(main.getWindow().getDecorView(), R.id.textSlowWorkout));
        // Exercises count only the is_done 1 rows, 2 of 3. Sets count all three SetsTable rows.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.textAllExercises));
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.textAllSets));
        // done, planned, in progress
        float[] slices = slices(main);
        assertEquals(2f, slices[0], 0f);
        assertEquals(1f, slices[1], 0f);
        assertEquals(1f, slices[2], 0f);

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        View weight = rows.getChildAt(0);
        // The maximum is shown without decimals as "100", while average and minimum show two
        // places, so 60.5 becomes "60.50".
        assertEquals("100", text(weight, R.id.textValueMax));
        assertEquals("80.17", text(weight, R.id.textValueAvg));
        assertEquals("60.50", text(weight, R.id.textValueMin));
        // a measurement with no values shows zeros
        assertEquals("0", text(rows.getChildAt(1), R.id.textValueMax));
    }
}
