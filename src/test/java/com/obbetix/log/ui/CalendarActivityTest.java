/*
 * Checks under Robolectric that the calendar drawer item starts the calendar screen. That screen
 * must put a dot span on each day of the current month that holds a workout and on no other day,
 * and a click on a marked day must start that day's workout list. Workout rows are inserted into
 * the database before the screens start, and tearDown resets the database after each test.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.Calendar;

import static com.obbetix.log.ui.AchievementsFragmentTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar (drawer item 4) marks the days that have workouts; a tap on a day opens its
 * workouts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the rows inserted here do not reach the next test.
        TestDb.reset();
    }

    /** Noon of the given day of the current month. */
    static Calendar day(int dayOfMonth) {
        // Starts from the current time, so every date built here falls in the current month. Days
        // 10, 15, 20 and 21, the ones these tests use, exist in every month, so setting them never
        // rolls over into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Pinning the time to 12:00:00.000 makes two calls for one day return equal millis. It
        // also leaves room to add an hour or some minutes without leaving the day.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The day cell of the month shown that stands for the given date. */
    private static CheckedTextView dayView(View view, CalendarDay date) throws Exception {
        // Searches the view tree depth-first and returns the first matching cell, or null when no
        // cell matches.
        if (view instanceof CheckedTextView) {
            // The cell's date is read by calling its getDate method through reflection.
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            // A cell that is not VISIBLE is skipped even when its date matches.
            return date.equals(getDate.invoke(view)) && view.getVisibility() == View.VISIBLE
                    ? (CheckedTextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = dayView(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean marked(CheckedTextView dayView) {
        CharSequence text = dayView.getText();
        // A day counts as marked when its text is a Spanned with at least one DotSpan anywhere in
        // it. Plain text counts as unmarked, and a null cell from dayView makes this throw, which
        // fails the test.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
    }

    @Test
    public void drawerOpensCalendarThatMarksWorkoutDaysAndOpensADay() throws Exception {
        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        // Two workouts fall on day 10, the second an hour later at 13:00, and one falls on day 20.
        // Day 10 must still show as a single marked day, and day 15 has no workout.
        insert(db, "WorkoutProcessListTable", "date_workout", day(10).getTimeInMillis());
        insert(db, "WorkoutProcessListTable", "date_workout", day(10).getTimeInMillis() + 3600000);
        insert(db, "WorkoutProcessListTable", "date_workout", day(20).getTimeInMillis());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer's selection handler directly. Robolectric only records the activity it
        // starts, so the next lines build the calendar from the recorded intent.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_calendar));
        Intent started = shadowOf(main).getNextStartedActivity();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        Screens.save(calendar, "calendar");
        // Runs the tasks posted to the main looper, so the calendar has applied its marks before
        // the cells are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = calendar.getWindow().getDecorView();
        assertTrue(marked(dayView(root, CalendarDay.from(day(10)))));
        assertTrue(marked(dayView(root, CalendarDay.from(day(20)))));
        assertFalse(marked(dayView(root, CalendarDay.from(day(15)))));

        // The click must start the day list with type history_day and the same CalendarDay as a
        // parcelable extra.
        dayView(root, CalendarDay.from(day(20))).performClick();
        Intent dayIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarDayAndComplexWorkoutsActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals("history_day", dayIntent.getStringExtra("type"));
        assertEquals(CalendarDay.from(day(20)), dayIntent.getParcelableExtra("date"));
    }
}
