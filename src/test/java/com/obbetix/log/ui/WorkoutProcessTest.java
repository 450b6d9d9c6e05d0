/*
 * Tests the screen of one workout, ItemWorkoutProcessListExercisesActivity, built and opened
 * through ProcessData helpers. The database is read with ProcessData's text query. Clicking an
 * exercise starts the workout, setting is_done to 2 and posting an ongoing notification keyed by
 * the workout id. Ending through the toolbar item asks for confirmation, then sets is_done to 1
 * and removes the notification. The notification's actions either dismiss it or ask to end the
 * workout, even on a new screen instance. Exercises are added through
 * ChooseExercisesForWorkoutActivity's result and removed together with their sets. TestDb.reset
 * runs after each test.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.obbetix.log.ui.ProcessData.list;
import static com.obbetix.log.ui.ProcessData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workout screen: its exercises, starting and ending the workout, its notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutProcessTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A shadow of the system notification manager, used to look up posted notifications by id and
     * count them.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    /**
     * Rows are picked with getChildAt, so the index counts laid-out children, not adapter
     * positions.
     */
    private static int visibility(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id).getVisibility();
    }

    /**
     * The finish action lives in the toolbar's own menu, so it is looked up there rather than in
     * the options menu.
     */
    private static MenuItem finishItem(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemDone);
    }

    /**
     * Taps a button of whichever alert dialog was shown most recently.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void startAndEndAWorkout() throws Exception {
        TrainingPlan workout = ProcessData.workout(2, -3);
        ItemWorkoutProcessListExercisesActivity activity = ProcessData.open(workout).get();
        RecyclerView list = list(activity);
        // The workout holds two exercises. The first is shown as done and the second as not done.
        assertEquals(2, list.getChildCount());
        assertEquals("Barbell curl", ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText());
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.imageViewDone));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.imageViewNotDone));
        // Before the workout is started, the finish item is hidden.
        assertFalse(finishItem(activity).isVisible());
        Screens.save(activity, "workout_process");
        // nobody is signed in: login ends in its error path, the screen goes on
        assertEquals(View.GONE, activity.findViewById(R.id.share_button).getVisibility());
        activity.findViewById(R.id.login_button).performClick();
        assertFalse(activity.isFinishing());

        // doing the first exercise starts the workout
        list.getChildAt(1).performClick();
        // Clicking the row at index 1 passes that index and the Deadlift exercise to the exercise
        // screen.
        Intent exercise = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, exercise.getIntExtra("position_exercise", -1));
        assertEquals("Deadlift", ((Workout) exercise.getParcelableExtra("exercise")).getTitle());
        // Opening an exercise moves the workout from planned to started, which is stored as 2.
        assertEquals("2", text("select is_done from WorkoutProcessListTable"));
        Notification ongoing = notifications.getNotification(workout.getId());
        // The notification must carry the ongoing flag, so it cannot be swiped away.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Two actions: index 0 is the stop action and index 1 dismisses, as the next test checks.
        assertEquals(2, ongoing.actions.length);
        list(activity);
        // Once the workout has started, the finish item becomes visible.
        assertTrue(finishItem(activity).isVisible());

        // the exercise screen reports it done
        shadowOf(activity).receiveResult(exercise, Activity.RESULT_OK,
                new Intent().putExtra("position_exercise", 1).putExtra("is_done", true));
        // A result of is_done true for position 1 turns that row's done icon on.
        assertEquals(View.VISIBLE, visibility(list(activity), 1, R.id.imageViewDone));

        // ending asks first; "no" keeps it going, "yes" ends it and drops the notification
        shadowOf(activity).clickMenuItem(R.id.itemDone);
        assertEquals(app.getString(R.string.workout_end_question),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Answering "no" leaves the state at 2, started.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", text("select is_done from WorkoutProcessListTable"));
        shadowOf(activity).clickMenuItem(R.id.itemDone);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text("select is_done from WorkoutProcessListTable"));
        // Answering "yes" stores 1, ended, and leaves no notification posted.
        assertEquals(0, notifications.size());

        // Up gives the caller the workout back at its list position
        shadowOf(activity).setCallingActivity(new ComponentName(app, MainActivity.class));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, ((TrainingPlan) result.getParcelableExtra("workout")).getDone());
        // The notification's tap intent in the next test carries the same position, 4.
        assertEquals(4, result.getIntExtra("position", -1));
    }

    @Test
    public void theNotificationIsDismissedOrStopsTheWorkout() throws Exception {
        TrainingPlan workout = ProcessData.workout(2);
        ActivityController<ItemWorkoutProcessListExercisesActivity> controller = ProcessData.open(workout);
        // Clicking the first exercise starts the workout and so posts its notification.
        list(controller.get()).getChildAt(0).performClick();
        Notification ongoing = notifications.getNotification(workout.getId());
        // Tapping the notification reopens the screen with the list position 4 as an extra.
        assertEquals(4, shadowOf(ongoing.contentIntent).getSavedIntent().getIntExtra("position", -1));
        // The stop action is told apart by its notification_type extra, "workout_stop".
        Intent stop = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
        assertEquals("workout_stop", stop.getStringExtra("notification_type"));

        // dismissing: NotificationCancel removes the notification of that id
        ongoing.actions[1].actionIntent.send();
        list(controller.get());
        assertNull(notifications.getNotification(workout.getId()));

        // stop, on the open screen or on a new one: both ask to end the workout
        controller.newIntent(stop);
        assertEquals(app.getString(R.string.workout_end_question),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A new screen built from the same intent also asks. The confirmation goes to its dialog,
        // the latest one, and the workout ends with is_done 1.
        Robolectric.buildActivity(ItemWorkoutProcessListExercisesActivity.class, stop).setup();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text("select is_done from WorkoutProcessListTable"));
    }

    @Test
    public void addAndRemoveExercises() throws Exception {
        TrainingPlan workout = ProcessData.workout(2, 3);
        ItemWorkoutProcessListExercisesActivity activity = ProcessData.open(workout).get();
        // Adds sets for exercises 5 and 2 to this workout, and a set for exercise 5 to the next
        // workout id. That last set must survive removing exercise 5 here.
        ProcessData.db().execSQL("insert into SetsTable (id_workout, id_exercise) values (?, 5), (?, 2), (?, 5)",
                new Object[]{workout.getId(), workout.getId(), workout.getId() + 1});

        activity.findViewById(R.id.fab).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        // The floating button opens the chooser in "change" mode for this workout.
        assertEquals("change", choose.getStringExtra("type"));
        Activity chooser = Robolectric.buildActivity(ChooseExercisesForWorkoutActivity.class, choose).setup().get();
        RecyclerView exercises = list(chooser);
        // Only rows already laid out are searched, and the box whose text reads "Bent-over row" is
        // checked.
        for (int i = 0; i < exercises.getChildCount(); i++) {
            CheckBox box = exercises.getChildAt(i).findViewById(R.id.checkBox);
            if (box.getText().toString().equals("Bent-over row")) {
                box.performClick();
            }
        }
        shadowOf(chooser).clickMenuItem(R.id.itemDone);
        // The chooser's result is handed back to the workout screen as if the chooser had
        // returned.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        RecyclerView list = list(activity);
        assertEquals(3, list.getChildCount());
        // The added exercise, id 5, gets position_index 3, after the two existing ones.
        assertEquals("3", text("select position_index from WorkoutProcessExerciseListTable where id_exercise = 5"));

        // removing asks first, then drops the exercise and its sets of this workout
        list.getChildAt(2).findViewById(R.id.imageBtnMore).performClick();
        ProcessData.popup(R.id.itemDelete);
        // The confirmation message quotes the exercise title.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("\"Bent-over row\""));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list(activity).getChildCount());
        assertEquals("2,3", text("select group_concat(id_exercise) from WorkoutProcessExerciseListTable"));
        // The remaining sets are this workout's exercise 2 and the other workout's exercise 5.
        assertEquals("2,5", text("select group_concat(id_exercise) from SetsTable"));

        // its info opens the description
        list.getChildAt(0).findViewById(R.id.imageBtnMore).performClick();
        ProcessData.popup(R.id.itemInfo);
        Intent info = shadowOf(activity).getNextStartedActivity();
        // Info starts ExerciseDescriptionActivity, and the test builds that activity from the
        // intent to capture a screenshot.
        assertEquals(ExerciseDescriptionActivity.class.getName(), info.getComponent().getClassName());
        Screens.save(Robolectric.buildActivity(ExerciseDescriptionActivity.class, info).setup().get(),
                "workout_process_info");
    }
}
