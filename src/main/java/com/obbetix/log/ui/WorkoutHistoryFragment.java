/*
 * Lists every row of WorkoutProcessListTable with its template's title, newest first, and acts on
 * one workout at a time for the row adapter. The rows are loaded into one list object that the
 * adapter shares, so each change is made in that list and then announced to the adapter. The empty
 * placeholder is switched after each load and delete. Opening and editing a workout go to other
 * screens for a result: on return the opened workout's done state is patched in place, while an
 * edit reloads the whole list. Note edits, deletes and set counts go straight to the database.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListHistoryWorkoutsProcessAdapter;
import com.obbetix.log.model.TrainingPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The workouts, newest first (MainActivity position 0). A row opens the workout; its menu edits
 * a planned workout or the note, deletes the workout or shows its info; the button starts a new
 * workout.
 */
public class WorkoutHistoryFragment extends Fragment {

    /**
     * Returned by the edit screen opened in updateWorkout; its result reloads the whole list.
     */
    private static final int REQUEST_CODE_UPDATE = 105;

    /**
     * Returned by the workout screen opened in openWorkoutDetails; its result patches only the
     * done state of one row.
     */
    private static final int REQUEST_CODE_WORKOUT = 106;

    /**
     * Writable handle from the shared helper, used for the list query, the set count, the note
     * update and the delete.
     */
    private SQLiteDatabase db;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * a new list object would leave the adapter showing the old rows.
     */
    private ArrayList<TrainingPlan> arrayListWorkouts = new ArrayList<>();

    private ListHistoryWorkoutsProcessAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Placeholder shown instead of the list when there are no workouts.
     */
    private View linEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_history, container, false);
        db = FitnessDatabaseHelper.getInstance(getActivity()).getWritableDatabase();

        linEmptyView = view.findViewById(R.id.linEmptyView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed this fragment, and each public method below takes a workout and
        // its row position in this list.
        mAdapter = new ListHistoryWorkoutsProcessAdapter(getActivity(), arrayListWorkouts, this);
        mRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new workout opens the create screen with type "add"; updateWorkout opens the
                // same screen with "update".
                Intent intent = new Intent(getActivity(), CreateWorkoutProcessActivity.class);
                intent.putExtra("type", "add");
                startActivity(intent);
            }
        });

        getWorkoutsList();
        return view;
    }

    /**
     * Each row as the calendar's day list loads it: goal is the user's note, note the template title.
     */
    private void getWorkoutsList() {
        arrayListWorkouts.clear();
        // The column order fixes the indexes read below, from 0 for _id to 10 for the template
        // title. The LEFT JOIN keeps a workout whose template row is missing, and its title is
        // then null.
        Cursor cursor = db.rawQuery("SELECT p._id, p.date_workout, p.date_start, p.date_end, p.rest_time,"
                + " p.is_done, p.id_workout_template, p.hardly, p.note, p.notification, w.title"
                + " FROM WorkoutProcessListTable p LEFT JOIN WorkoutListTable w ON w._id = p.id_workout_template"
                + " ORDER BY p.date_workout DESC", null);
        while (cursor.moveToNext()) {
            TrainingPlan workout = new TrainingPlan();
            workout.setId(cursor.getInt(0));
            workout.setDateWorkout(cursor.getLong(1));
            workout.setDateStart(cursor.getLong(2));
            workout.setDateEnd(cursor.getLong(3));
            workout.setRestTime(cursor.getLong(4));
            workout.setDone(cursor.getInt(5));
            workout.setIdWorkoutTemplate(cursor.getInt(6));
            workout.setHardly(cursor.getInt(7));
            // An empty or null note leaves the goal unset, so a note saved as an empty string
            // reads back as no goal.
            if (!TextUtils.isEmpty(cursor.getString(8))) {
                workout.setGoal(cursor.getString(8));
            }
            // The notification flag is stored as an integer, and any nonzero value counts as on.
            workout.setNotification(cursor.getInt(9) != 0);
            workout.setNote(cursor.getString(10));
            arrayListWorkouts.add(workout);
        }
        cursor.close();
        // A full refresh is needed because rows may have been added, removed or moved to a new
        // date.
        mAdapter.notifyDataSetChanged();
        showEmptyView();
    }

    private void showEmptyView() {
        // Counted from the adapter, so the check also reflects a row just removed in
        // confirmDeleteWorkout.
        boolean empty = mAdapter.getItemCount() == 0;
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        linEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void openWorkoutDetails(TrainingPlan workout, int position) {
        Intent intent = new Intent(getActivity(), ItemWorkoutProcessListExercisesActivity.class);
        intent.putExtra("workout", workout);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE_WORKOUT);
    }

    public void updateWorkout(TrainingPlan workout, int position) {
        Intent intent = new Intent(getActivity(), CreateWorkoutProcessActivity.class);
        intent.putExtra("type", "update");
        intent.putExtra("position", position);
        intent.putExtra("workout", workout);
        startActivityForResult(intent, REQUEST_CODE_UPDATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the workout screen returns the workout with its state and the row it came from
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WORKOUT) {
            // A missing position extra falls back to row 0.
            int position = data.getIntExtra("position", 0);
            TrainingPlan workout = data.getParcelableExtra("workout");
            // Only the done state is copied into the existing row object; the rest of the row
            // keeps what was loaded.
            arrayListWorkouts.get(position).setDone(workout.getDone());
            mAdapter.notifyItemChanged(position);
        }
        // the edit screen has stored the new date, note and hardness; a new date may move the row
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPDATE) {
            getWorkoutsList();
        }
    }

    /**
     * Shows a dialog prefilled with the current goal and saves the edited text on OK.
     */
    public void editWorkoutNote(final TrainingPlan workout, final int position) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_set_note, null);
        final EditText editNote = layout.findViewById(R.id.editNote);
        editNote.setText(workout.getGoal());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_note)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String note = editNote.getText().toString();
                        ContentValues values = new ContentValues();
                        // Writes the note column, which getWorkoutsList reads back as the goal, so
                        // setting the goal in memory keeps the row in step without a reload.
                        values.put("note", note);
                        db.update("WorkoutProcessListTable", values, "_id = ?",
                                new String[]{String.valueOf(workout.getId())});
                        workout.setGoal(note);
                        mAdapter.notifyItemChanged(position);
                    }
                })
                .show();
    }

    /**
     * Deletes the workout and its sets, and takes down its notification.
     */
    public void confirmDeleteWorkout(final TrainingPlan workout, final int position) {
        // The confirmation names the workout by its date, with the full month name in the device's
        // language.
        String date = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault())
                .format(new Date(workout.getDateWorkout()));
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.workout_history_delete_message) + " " + date + "?")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One id array serves both tables. The workout id is also the notification
                        // id cancelled at the end, and cancelling a notification that is not
                        // showing does nothing.
                        String[] id = {String.valueOf(workout.getId())};
                        // Removes the workout row and every set whose id_workout points to it.
                        db.delete("WorkoutProcessListTable", "_id = ?", id);
                        db.delete("SetsTable", "id_workout = ?", id);
                        // The list row is removed after the database rows, and the placeholder is
                        // checked once the adapter has seen the removal.
                        arrayListWorkouts.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        showEmptyView();
                        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(workout.getId());
                    }
                })
                .show();
    }

    /**
     * Start, end, duration, rest time and number of sets of a workout.
     */
    public void showWorkoutInfo(TrainingPlan workout) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_workout_show_info, null);
        // One format serves the start, the end and the dialog title: an unpadded day, the full
        // month, 24-hour time and a short weekday.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault());
        ((TextView) layout.findViewById(R.id.textStartWorkout)).setText(format.format(new Date(workout.getDateStart())));
        ((TextView) layout.findViewById(R.id.textEndWorkout)).setText(format.format(new Date(workout.getDateEnd())));
        ((TextView) layout.findViewById(R.id.textTimeWorkout)).setText(
                hoursMinutesSeconds(workout.getDateEnd() - workout.getDateStart()));
        ((TextView) layout.findViewById(R.id.textTimeRest)).setText(hoursMinutesSeconds(workout.getRestTime()));
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and a workout with no
        // sets shows 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM SetsTable WHERE id_workout = ?",
                new String[]{String.valueOf(workout.getId())});
        cursor.moveToFirst();
        ((TextView) layout.findViewById(R.id.textAllSets)).setText(String.valueOf(cursor.getInt(0)));
        cursor.close();
        new AlertDialog.Builder(getActivity())
                .setTitle(format.format(new Date(workout.getDateWorkout())))
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Formats a duration as hours, minutes and seconds and drops the milliseconds; hours are not
     * wrapped at 24. For 3725000 ms: 3725 s, 3725 / 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5,
     * giving 01:02:05.
     */
    private static String hoursMinutesSeconds(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
