package com.obbetix.log.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.model.WorkoutSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * AddSetActivity: a new set from the exercise's measurements, and a changed one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddSetActivityTest {

    @After
    public void resetDb() throws Exception {
        TestDb.reset();
    }

    private static Measurement measure(int id, String title, String unit) {
        Measurement m = new Measurement();
        m.setId(id);
        m.setTitle(title);
        m.setUnit(unit);
        return m;
    }

    private static EditText field(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getChildAt(row).findViewById(R.id.editMeasure);
    }

    private static void click(Activity activity, int row, int id, int times) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < times; i++) {
            list.getChildAt(row).findViewById(id).performClick();
        }
    }

    @Test
    public void newSetStoresTheValuesOfItsMeasurements() throws Exception {
        TrainingPlan workout = new TrainingPlan();
        workout.setId(7);
        Workout exercise = new Workout();
        exercise.setId(2);
        ArrayList<Measurement> measures = new ArrayList<>();
        measures.add(measure(1, "Weight", "kg"));
        measures.add(measure(2, "Reps", "times"));
        measures.add(measure(3, "Distance", "km"));
        exercise.setMeasurements(measures);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSetActivity.class)
                .putExtra("workout", workout).putExtra("exercise", exercise).putExtra("type", "add");
        Activity activity = Robolectric.buildActivity(AddSetActivity.class, intent).setup().get();

        click(activity, 0, R.id.btnPlus, 3);
        click(activity, 0, R.id.btnMinus, 1);
        field(activity, 1).setText("12.5");
        // minus stops at 0; an empty field counts as 0; typing past 500 is refused
        click(activity, 2, R.id.btnMinus, 1);
        field(activity, 2).setText("600");
        assertEquals("", field(activity, 2).getText().toString());
        assertEquals("2", field(activity, 0).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.save(activity, "add_set");

        activity.findViewById(R.id.btnDone).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        WorkoutSet set = shadow.getResultIntent().getParcelableExtra("item_set");
        assertEquals(2, set.getHardly());
        assertEquals(3, set.getValues().size());
        assertEquals(12.5f, set.getValues().get(1).getValue(), 0f);
        assertEquals("Reps", set.getValues().get(1).getMeasurement().getTitle());

        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(activity).getReadableDatabase();
        Cursor c = db.rawQuery("select s._id, s.id_workout, s.id_exercise, s.hardly, group_concat(v.value)"
                + " from SetsTable s join SubSetsTable v on v.id_set = s._id group by s._id", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(set.getId(), c.getInt(0));
        assertEquals(7, c.getInt(1));
        assertEquals(2, c.getInt(2));
        assertEquals(2, c.getInt(3));
        assertEquals("2.0,12.5,0.0", c.getString(4));
        c.close();
    }

    @Test
    public void changedSetUpdatesOnlyItsValues() throws Exception {
        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        db.execSQL("insert into SubSetsTable (id_set, id_measure, value) values (5, 1, 40), (5, 2, 10), (6, 1, 40)");
        WorkoutSet set = new WorkoutSet();
        set.setId(5);
        ArrayList<SetValue> values = new ArrayList<>();
        for (Measurement m : new Measurement[]{measure(1, "Weight", "kg"), measure(2, "Reps", "times")}) {
            SetValue value = new SetValue();
            m.setValue(m.getId() == 1 ? 40 : 10);
            value.setMeasurement(m);
            value.setValue(m.getValue());
            values.add(value);
        }
        set.setValues(values);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSetActivity.class)
                .putExtra("set", set).putExtra("position", 3).putExtra("type", "change");
        Activity activity = Robolectric.buildActivity(AddSetActivity.class, intent).setup().get();
        assertEquals("40", field(activity, 0).getText().toString());

        click(activity, 0, R.id.btnPlus, 2);
        shadowOf(activity).clickMenuItem(R.id.itemDone);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("position", 0));
        ArrayList<SetValue> changed = result.getParcelableArrayListExtra("array_list_set");
        assertEquals(42f, changed.get(0).getValue(), 0f);
        Cursor c = db.rawQuery("select group_concat(value) from SubSetsTable", null);
        c.moveToFirst();
        assertEquals("42.0,10.0,40.0", c.getString(0));
        c.close();
    }
}
