/*
 * Lists the workout templates by title and lets the user create one, reusing the workout history
 * layout with its list, empty placeholder and floating button. The list is reloaded from the
 * database on every resume, so it picks up templates added on other screens once the user comes
 * back. Rows call back into the fragment to open a template's exercises or the workouts made from
 * it, and both screens are started without a result. Creating a template inserts the row first and
 * only then opens the exercise screen with the new id.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListWorkoutTemplatesAdapter;
import com.obbetix.log.model.TrainingPlan;

import java.util.ArrayList;

/**
 * The workout templates (WorkoutListTable). A template opens with its exercises, its button
 * shows the workouts made from it; the floating button makes a new one and opens it to add exercises.
 */
public class WorkoutTemplatesFragment extends Fragment {

    /**
     * Writable handle from the shared helper, read for the list and passed to insertTemplate when
     * a template is created.
     */
    private SQLiteDatabase db;

    /**
     * Shared with the adapter and refilled in place, so the adapter always sees the current rows.
     */
    private ArrayList<TrainingPlan> arrayListTemplates = new ArrayList<>();

    private ListWorkoutTemplatesAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private View linEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the workout history, so the ids recyclerView, linEmptyView and fab are
        // the ones used below.
        View view = inflater.inflate(R.layout.fragment_workout_history, container, false);
        db = FitnessDatabaseHelper.getInstance(getActivity()).getWritableDatabase();

        linEmptyView = view.findViewById(R.id.linEmptyView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ListWorkoutTemplatesAdapter(arrayListTemplates, this);
        mRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTemplate();
            }
        });
        // The list is not loaded here; onResume runs after this view exists and fills it, so
        // mAdapter is already set by then.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // templates are also made while a workout is created
        getTemplatesList();
    }

    private void getTemplatesList() {
        arrayListTemplates.clear();
        // Only the id and title are read. Templates sort by SQLite's default text comparison,
        // which puts uppercase before lowercase.
        Cursor cursor = db.rawQuery("SELECT _id, title FROM WorkoutListTable ORDER BY title ASC", null);
        while (cursor.moveToNext()) {
            TrainingPlan template = new TrainingPlan();
            template.setId(cursor.getInt(0));
            template.setTitle(cursor.getString(1));
            arrayListTemplates.add(template);
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
        // The placeholder replaces the list when there are no templates.
        boolean empty = arrayListTemplates.isEmpty();
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        linEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void openTemplate(TrainingPlan template) {
        Intent intent = new Intent(getActivity(), ItemWorkoutListExercisesActivity.class);
        intent.putExtra("workout", template);
        // "show" opens an existing template; createTemplate opens a new one with "add".
        intent.putExtra("type", "show");
        startActivity(intent);
    }

    public void openTemplateHistory(TrainingPlan template) {
        Intent intent = new Intent(getActivity(), CalendarDayAndComplexWorkoutsActivity.class);
        // The template is passed whole, with only its id and title set.
        intent.putExtra("type", "history_workout");
        intent.putExtra("workout", template);
        startActivity(intent);
    }

    /**
     * Asks for a title, stores the template and opens it with "add", which goes on to the
     * exercise chooser.
     */
    private void createTemplate() {
        final EditText editTitle = new EditText(getActivity());
        editTitle.setHint(R.string.workout_template_title);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.workout_template_title)
                .setView(editTitle)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces around the title are dropped, so "  Legs " is stored as "Legs"
                        // and a title made only of spaces counts as empty.
                        String title = editTitle.getText().toString().trim();
                        // An empty title never reaches the insert, so -1 stands for both failures.
                        // The toast tells them apart by checking the title again: an empty title
                        // gives empty_field, and otherwise the -1 came from insertTemplate and is
                        // reported as a title that already exists.
                        int id = TextUtils.isEmpty(title) ? -1 : ChooseExercisesForWorkoutActivity.insertTemplate(db, title);
                        if (id == -1) {
                            Toast.makeText(getActivity(), TextUtils.isEmpty(title) ? R.string.empty_field
                                    : R.string.workout_template_exists, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new template object carries just the id and title; the exercise
                        // screen opened with "add" works from that id.
                        TrainingPlan template = new TrainingPlan();
                        template.setId(id);
                        template.setTitle(title);
                        Intent intent = new Intent(getActivity(), ItemWorkoutListExercisesActivity.class);
                        intent.putExtra("workout", template);
                        intent.putExtra("type", "add");
                        startActivity(intent);
                    }
                })
                .show();
    }
}
