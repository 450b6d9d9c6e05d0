/*
 * Steps the rest length of ProcessExerciseActivity once per run and reposts itself after
 * REPEAT_DELAY while the activity's autoIncrement or autoDecrement flag holds. Clearing the flag,
 * or reaching 1 second while decreasing, ends the chain.
 */
package com.obbetix.log.ui;

import android.os.Handler;

import com.obbetix.log.R;

// Repeats the rest timer step while a plus or minus button is held down
class TimerAutoRepeatTask implements Runnable {

    final Handler handler;
    final ProcessExerciseActivity activity;

    TimerAutoRepeatTask(ProcessExerciseActivity activity, Handler handlerAutoRepeat) {
        this.activity = activity;
        this.handler = handlerAutoRepeat;
    }

    @Override
    public void run() {
        // Increment is checked first, so if both flags were set, only the increase runs.
        if (activity.autoIncrement) {
            activity.mSecondsRestTimer++;
            activity.millisUntilFinishedTimer = activity.mSecondsRestTimer * 1000;
            activity.textTimerRestDialog.setText(String.valueOf(activity.mSecondsRestTimer));
            activity.textTimerRest.setText(activity.mSecondsRestTimer + " " +
                    activity.getString(R.string.timer_process_seconds));
            handler.postDelayed( new TimerAutoRepeatTask(activity, handler), activity.REPEAT_DELAY);
        } else if (activity.autoDecrement) {
            // At 1 second the task neither steps nor reposts.
            if (activity.mSecondsRestTimer > 1) {
                activity.mSecondsRestTimer--;
                activity.millisUntilFinishedTimer = activity.mSecondsRestTimer * 1000;
                activity.textTimerRestDialog.setText(String.valueOf(activity.mSecondsRestTimer));
                activity.textTimerRest.setText(activity.mSecondsRestTimer + " " +
                        activity.getString(R.string.timer_process_seconds));
                handler.postDelayed( new TimerAutoRepeatTask(activity, handler), activity.REPEAT_DELAY);
            }
        }
    }
}
