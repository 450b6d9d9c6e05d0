/*
 * Tests the rest timer and the stopwatch on exercise 2's screen, with time moved by hand on
 * Robolectric's main looper and SystemClock. Two shadows are installed through @Config. One
 * returns a bare Ringtone from RingtoneManager, and the other counts that ringtone's play calls in
 * a static field which openDeadlift zeroes. openDeadlift also pauses the Choreographer, so only
 * idle and runStopwatch move the clock. idle steps 10 ms at a time and runs whatever falls due,
 * while runStopwatch jumps the clock once and runs a fixed number of tasks.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import static com.obbetix.log.ui.ProcessData.list;
import static com.obbetix.log.ui.ProcessData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rest timer (with its auto repeat buttons and auto start) and the stopwatch, on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ProcessTimersTest.CountingRingtone.class, ProcessTimersTest.DefaultRingtone.class})
public class ProcessTimersTest {

    /** Counts the alert sounds played. */
    @Implements(Ringtone.class)
    public static class CountingRingtone {
        /**
         * Static because Robolectric makes a separate shadow for each Ringtone; zeroed in
         * openDeadlift so counts don't carry over between tests.
         */
        static int plays;

        @Implementation
        protected void play() {
            plays++;
        }
    }

    /** Robolectric has no notification sound to give: this gives a ringtone that only counts. */
    @Implements(RingtoneManager.class)
    public static class DefaultRingtone {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            // Shadow.newInstanceOf builds a Ringtone without running its constructor; its play()
            // then goes to CountingRingtone.
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    // The activity under test, replaced in the last test by one whose controller can destroy it.
    private ProcessExerciseActivity activity;
    // The dialog last opened by openTimer or a stopwatch tap, which shown and tap read from.
    private Dialog dialog;

    @Before
    public void openDeadlift() {
        // Zeroed before the screen opens, so only sounds in this test are counted.
        CountingRingtone.plays = 0;
        // Deadlift rests 60 s
        activity = ProcessData.doExercise(ProcessData.open(ProcessData.workout(2)).get(), 0);
        // no UI frames from here on: each one would move the clock on by itself
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    /**
     * Moves the clock on 10 ms at a time, running what falls due. Something posted by a tap first
     * runs 20 ms after it, so a timer started then shows 59.98 s as 59.
     */
    private static void idle(long millis) {
        // For example idle(10_000) runs 1000 steps of idle then 10 ms sleep, so a one-second tick
        // posted at any point fires close to its due time.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        // Runs what falls due at the final instant.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        // textTimerRest is on the screen; every other id is looked up in the open dialog.
        return ((TextView) (id == R.id.textTimerRest ? activity.findViewById(id) : dialog.findViewById(id)))
                .getText().toString();
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
    }

    private ShadowVibrator vibrator() {
        // The shadow records the duration of the last vibration asked for.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** A running stopwatch posts itself without delay, so idling would never end: run task by task. */
    private static void runStopwatch(long millis) {
        // The clock jumps once, so the first update reads the whole elapsed time; e.g. 65_432 ms
        // is shown as 01:05: and 432.
        SystemClock.sleep(millis);
        // Twenty tasks are enough for the reposting stopwatch to update its text, without looping
        // forever as idle would.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void openTimer() {
        // Tapping the screen's rest area opens the timer dialog.
        activity.findViewById(R.id.linTimerRest).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void restTimerCountsDownSavesTheRestAndAlerts() throws Exception {
        openTimer();
        // Deadlift's rest is 60 s; plus adds a second and each minus takes one away, so 60 + 1 - 2
        // = 59.
        assertEquals("60", shown(R.id.textTimerRestDialog));
        tap(R.id.btnPlusTimerDialog);
        tap(R.id.btnMinusTimerDialog);
        tap(R.id.btnMinusTimerDialog);
        assertEquals("59 sec", shown(R.id.textTimerRest));

        // The start and pause button starts the countdown from 59.
        tap(R.id.imageViewStartPause);
        idle(10_000);
        assertEquals("49 sec", shown(R.id.textTimerRest));
        // While counting, the one-second buttons give way to the ten-second ones.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnPlusTimerDialog).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnPlusTimerDialog10sec).getVisibility());
        Screens.save(activity, "process_timer");
        ProcessData.save(dialog, "process_timer_dialog");
        // The ten-second minus takes 10 s off the running count.
        tap(R.id.btnMinusTimerDialog10sec);
        idle(1_000);
        assertEquals("39", shown(R.id.textTimerRestDialog));

        // pausing saves the rest counted so far (a second a tick), playing goes on from there
        tap(R.id.imageViewStartPause);
        // Eleven one-second ticks were counted before the pause, stored as 11000 ms.
        assertEquals("11000", text("select rest_time from WorkoutProcessListTable"));
        idle(5_000);
        // Paused, 5 s more leave the display unchanged.
        assertEquals("39", shown(R.id.textTimerRestDialog));
        tap(R.id.imageViewStartPause);
        idle(60_000);
        // Once the count runs out, the display goes back to the 59 s set before.
        assertEquals("59 sec", shown(R.id.textTimerRest));
        // The end alert vibrates for 750 ms and plays one sound.
        assertEquals(750, vibrator().getMilliseconds());
        assertEquals(1, CountingRingtone.plays);
        // 51000 is the 11000 ms saved at the pause plus 40 s counted after it.
        assertEquals("51000", text("select rest_time from WorkoutProcessListTable"));
    }

    @Test
    public void noVibrationOrSoundWhenThePreferencesSayNo() {
        // Both preferences are written before the timer opens, so the alert reads them off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_rest_timer_vibration), false)
                .putBoolean(activity.getString(R.string.pref_rest_timer_sound), false).commit();
        openTimer();
        // Stop first puts the timer back at the exercise's 60 s.
        tap(R.id.imageViewStop);
        tap(R.id.imageViewStartPause);
        idle(3_000);
        // Stop also stores the three seconds counted, as 3000 ms.
        tap(R.id.imageViewStop);
        assertEquals("60", shown(R.id.textTimerRestDialog));
        assertFalse(vibrator().isVibrating());
        assertEquals(0, CountingRingtone.plays);
        assertEquals("3000", text("select rest_time from WorkoutProcessListTable"));
    }

    @Test
    public void heldButtonsRepeatAndTheTimerStartsAfterANewSet() {
        openTimer();
        View plus = dialog.findViewById(R.id.btnPlusTimerDialog);
        // A long click starts the auto repeat, and the ACTION_UP below ends it.
        plus.performLongClick();
        idle(300);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The extra idle shows that nothing is added after release.
        idle(300);
        // Holding plus for 300 ms raised 60 to 70.
        assertEquals("70", shown(R.id.textTimerRestDialog));
        // held minus stops at one second
        View minus = dialog.findViewById(R.id.btnMinusTimerDialog);
        minus.performLongClick();
        idle(5_000);
        // Five seconds of held minus would pass zero, but the count stays at 1.
        assertEquals("1 sec", shown(R.id.textTimerRest));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // auto start: a new set starts the rest and shows its dialog
        tap(R.id.checkBoxTimer);
        dialog.dismiss();
        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        Activity addSet = Robolectric.buildActivity(AddSetActivity.class, add).setup().get();
        // A set stored unchanged is enough to trigger auto start.
        addSet.findViewById(R.id.btnDone).performClick();
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(addSet).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1_500);
        // The 1 s rest has run out, so the display is back at 1 sec after the alert.
        assertEquals("1 sec", shown(R.id.textTimerRest));
        assertEquals(750, vibrator().getMilliseconds());
    }

    @Test
    public void stopwatchCountsPausesAndStops() throws Exception {
        // Tapping the stopwatch area opens its dialog.
        activity.findViewById(R.id.linStopwatch).performClick();
        dialog = ShadowDialog.getLatestDialog();
        list(activity);
        tap(R.id.imageViewStartPause);
        runStopwatch(65_432);
        assertEquals("01:05:", shown(R.id.textStopwatchDialog1));
        assertEquals("432", shown(R.id.textStopwatchDialog2));
        // Pausing copies the time to the screen's two text fields.
        tap(R.id.imageViewStartPause);
        list(activity);
        assertEquals("01:05:432", ((TextView) activity.findViewById(R.id.textStopwatch1)).getText().toString()
                + ((TextView) activity.findViewById(R.id.textStopwatch2)).getText());
        Screens.save(activity, "process_stopwatch");
        ProcessData.save(dialog, "process_stopwatch_dialog");

        // going on after the pause adds to the time counted so far
        tap(R.id.imageViewStartPause);
        // The second run adds 1 s to the 65.432 s kept from before, hence 01:06.
        runStopwatch(1_000);
        tap(R.id.imageViewStartPause);
        assertEquals("01:06:", shown(R.id.textStopwatchDialog1));
        // Stop sets both fields back to zero.
        tap(R.id.imageViewStop);
        assertEquals("00:00:", shown(R.id.textStopwatchDialog1));
        assertEquals("000", shown(R.id.textStopwatchDialog2));
    }

    @Test
    public void leavingTheScreenStopsTheStopwatchAndTheTimer() {
        // A fresh screen from the same Intent, built through a controller so it can be taken
        // through pause, stop and destroy.
        ActivityController<ProcessExerciseActivity> left = Robolectric.buildActivity(ProcessExerciseActivity.class,
                activity.getIntent()).setup();
        activity = left.get();
        activity.findViewById(R.id.linStopwatch).performClick();
        dialog = ShadowDialog.getLatestDialog();
        tap(R.id.imageViewStartPause);
        dialog.dismiss();
        openTimer();
        tap(R.id.imageViewStartPause);
        runStopwatch(2_000);
        // Leaving the screen must stop both the stopwatch and the timer posting updates.
        left.pause().stop().destroy();
        String shownWhenLeft = ((TextView) activity.findViewById(R.id.textStopwatch1)).getText() + shown(R.id.textTimerRest);
        // Three seconds more must leave both displays as they were when the screen was left.
        runStopwatch(3_000);
        assertEquals(shownWhenLeft, ((TextView) activity.findViewById(R.id.textStopwatch1)).getText()
                + shown(R.id.textTimerRest));
    }
}
