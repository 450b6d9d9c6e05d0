package com.obbetix.log.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ChooseExercisesForWorkoutAdapter;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the exercises with checkboxes and returns the checked ones as "exercises"; the caller
 * stores them for its own workout. With "type" "create" it first stores a new template under the
 * typed title, with the checked exercises, and returns it as "item".
 */
public class ChooseExercisesForWorkoutActivity extends AppCompatActivity {

    private SQLiteDatabase db;

    private ArrayList<Workout> arrayListExercises = new ArrayList<>();

    private ChooseExercisesForWorkoutAdapter mAdapter;

    private EditText editTitle;

    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_exercises_for_workout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.choose_exercise_for_workout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mType = getIntent().getStringExtra("type");
        editTitle = findViewById(R.id.editTitle);
        if ("create".equals(mType)) {
            editTitle.setVisibility(View.VISIBLE);
        }

        db = FitnessDatabaseHelper.getInstance(this).getWritableDatabase();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseExercisesForWorkoutAdapter(this, arrayListExercises, this);
        recyclerView.setAdapter(mAdapter);

        getExercisesList();
        if (arrayListExercises.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.linEmptyView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every exercise with its muscle group and measurements, as the workout screens show them.
     */
    private void getExercisesList() {
        Cursor c = db.rawQuery("SELECT e._id, e.title, e.description, e.image_type, e.image_name,"
                + " e.image_blob, e.id_group_muscles, e.timer_seconds, e.timer_auto, m.title"
                + " FROM ExercisesListTable e LEFT JOIN MusclesTable m ON m._id = e.id_group_muscles"
                + " ORDER BY e.title ASC", null);
        while (c.moveToNext()) {
            Workout exercise = new Workout();
            exercise.setType("CONTENT");
            exercise.setId(c.getInt(0));
            exercise.setTitle(c.getString(1));
            exercise.setDescription(c.getString(2));
            exercise.setImageType(c.getInt(3));
            exercise.setImageName(c.getString(4));
            exercise.setImageBlob(c.getBlob(5));
            exercise.setIdGroupMuscles(c.getInt(6));
            exercise.setTimerSeconds(c.getInt(7));
            exercise.setTimerAuto(c.getInt(8));
            MuscleGroup muscleGroup = new MuscleGroup();
            muscleGroup.setId(c.getInt(6));
            muscleGroup.setTitle(c.getString(9));
            exercise.setMuscleGroup(muscleGroup);

            ArrayList<Measurement> measurements = new ArrayList<>();
            Cursor cm = db.rawQuery("SELECT m._id, m.title, m.unit FROM MeasurementsTable m,"
                    + " MeasurementsExercisesTable me WHERE me.id_exercise = ? AND m._id = me.id_measure",
                    new String[]{String.valueOf(exercise.getId())});
            while (cm.moveToNext()) {
                Measurement measurement = new Measurement();
                measurement.setId(cm.getInt(0));
                measurement.setTitle(cm.getString(1));
                measurement.setUnit(cm.getString(2));
                measurements.add(measurement);
            }
            cm.close();
            exercise.setMeasurements(measurements);
            arrayListExercises.add(exercise);
        }
        c.close();
        mAdapter.notifyDataSetChanged();
    }

    private void chooseExercises() {
        ArrayList<Workout> chosen = new ArrayList<>();
        for (Workout exercise : mAdapter.getArrayList()) {
            if (exercise.isFavorite()) {
                chosen.add(exercise);
            }
        }
        if (chosen.isEmpty()) {
            Toast.makeText(this, getString(R.string.create_workout_template_must_be_chosen_exercises),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();
        if ("create".equals(mType)) {
            String title = editTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                editTitle.setError(getString(R.string.empty_field));
                return;
            }
            int id = insertTemplate(db, title);
            if (id == -1) {
                editTitle.setError(getString(R.string.workout_template_exists));
                return;
            }
            addExercisesToTemplate(db, id, chosen);
            TrainingPlan template = new TrainingPlan();
            template.setId(id);
            template.setTitle(title);
            data.putExtra("item", template);
        }
        data.putParcelableArrayListExtra("exercises", chosen);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Stores a template (WorkoutListTable); returns its id, or -1 when the title is taken.
     */
    public static int insertTemplate(SQLiteDatabase db, String title) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        return (int) db.insert("WorkoutListTable", null, cv);
    }

    /**
     * Links the exercises to the template (WorkoutExerciseListTable), after its last position.
     */
    public static void addExercisesToTemplate(SQLiteDatabase db, int idWorkout, List<Workout> exercises) {
        Cursor c = db.rawQuery("SELECT MAX(position_index) FROM WorkoutExerciseListTable WHERE id_workout = ?",
                new String[]{String.valueOf(idWorkout)});
        c.moveToFirst();
        int position = c.getInt(0);
        c.close();
        for (Workout exercise : exercises) {
            ContentValues cv = new ContentValues();
            cv.put("id_workout", idWorkout);
            cv.put("id_exercise", exercise.getId());
            cv.put("position_index", ++position);
            db.insert("WorkoutExerciseListTable", null, cv);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_workout_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.itemDone:
                chooseExercises();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
