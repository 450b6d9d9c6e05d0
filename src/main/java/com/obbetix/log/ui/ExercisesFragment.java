package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListExercisesAdapter;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;

import java.util.ArrayList;

/**
 * The exercise list of the drawer: each exercise with its muscle group, measurements and image.
 * The button adds an exercise; a row's menu edits, deletes or opens its history and chart.
 */
public class ExercisesFragment extends Fragment {

    private static final int REQUEST_EXERCISE = 101;

    private SQLiteDatabase database;
    private ArrayList<Workout> exercises = new ArrayList<>();
    private ListExercisesAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout linEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercises, container, false);
        database = FitnessDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) rootView.findViewById(R.id.linEmptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListExercisesAdapter(getContext(), exercises, this);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddExerciseActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, REQUEST_EXERCISE);
            }
        });

        loadExercises();
        return rootView;
    }

    private void loadExercises() {
        exercises.clear();
        Cursor cursor = database.rawQuery("SELECT e._id, e.title, e.description, e.image_type, e.image_name, "
                + "e.image_blob, e.id_group_muscles, e.timer_seconds, e.timer_auto, m.title "
                + "FROM ExercisesListTable e LEFT JOIN MusclesTable m ON m._id = e.id_group_muscles "
                + "ORDER BY e.position_index", null);
        while (cursor.moveToNext()) {
            Workout workout = new Workout();
            workout.setId(cursor.getInt(0));
            workout.setTitle(cursor.getString(1));
            workout.setDescription(cursor.getString(2));
            workout.setImageType(cursor.getInt(3));
            workout.setImageName(cursor.getString(4));
            workout.setImageBlob(cursor.getBlob(5));
            workout.setIdGroupMuscles(cursor.getInt(6));
            workout.setTimerSeconds(cursor.getInt(7));
            workout.setTimerAuto(cursor.getInt(8));

            MuscleGroup muscleGroup = new MuscleGroup();
            if (!cursor.isNull(9)) {
                muscleGroup.setId(cursor.getInt(6));
                muscleGroup.setTitle(cursor.getString(9));
            }
            workout.setMuscleGroup(muscleGroup);

            ArrayList<Measurement> measurements = new ArrayList<>();
            Cursor cursorMeasures = database.rawQuery("SELECT m._id, m.title, m.unit FROM MeasurementsTable m, "
                    + "MeasurementsExercisesTable me WHERE me.id_exercise=? AND m._id = me.id_measure",
                    new String[]{String.valueOf(workout.getId())});
            while (cursorMeasures.moveToNext()) {
                Measurement measurement = new Measurement();
                measurement.setId(cursorMeasures.getInt(0));
                measurement.setTitle(cursorMeasures.getString(1));
                measurement.setUnit(cursorMeasures.getString(2));
                measurements.add(measurement);
            }
            cursorMeasures.close();
            workout.setMeasurements(measurements);

            exercises.add(workout);
        }
        cursor.close();
        adapter.notifyDataSetChanged();
        showEmptyView();
    }

    private void showEmptyView() {
        recyclerView.setVisibility(exercises.isEmpty() ? View.GONE : View.VISIBLE);
        linEmptyView.setVisibility(exercises.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void editExercise(Workout exercise) {
        Intent intent = new Intent(getActivity(), AddExerciseActivity.class);
        intent.putExtra("type", "change");
        intent.putExtra("exercise", exercise);
        startActivityForResult(intent, REQUEST_EXERCISE);
    }

    public void confirmDeleteExercise(final Workout exercise, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.exercise_delete_title) + " " + exercise.getTitle() + " ?");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] args = {String.valueOf(exercise.getId())};
                database.delete("ExercisesListTable", "_id=?", args);
                database.delete("MeasurementsExercisesTable", "id_exercise=?", args);
                exercises.remove(position);
                adapter.notifyItemRemoved(position);
                showEmptyView();
                dialog.dismiss();
            }
        });
    }

    public void openExerciseStatistics(Workout exercise) {
        openExercisesHistory(exercise, 1);
    }

    public void openExerciseHistory(Workout exercise) {
        openExercisesHistory(exercise, 0);
    }

    private void openExercisesHistory(Workout exercise, int position) {
        Intent intent = new Intent(getActivity(), ExercisesHistoryActivity.class);
        intent.putExtra("exercise", exercise);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Added or changed: the list is read again
        if (requestCode == REQUEST_EXERCISE && resultCode == Activity.RESULT_OK) {
            loadExercises();
        }
    }
}
