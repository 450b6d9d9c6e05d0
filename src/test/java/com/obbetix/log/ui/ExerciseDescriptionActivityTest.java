package com.obbetix.log.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An exercise's description screen (picture, muscle group, text) and its picture full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseDescriptionActivityTest {

    private static Workout exercise(int imageType, String imageName, String description) {
        MuscleGroup chest = new MuscleGroup();
        chest.setId(4);
        chest.setTitle("Chest");
        Workout workout = new Workout();
        workout.setId(11);
        workout.setTitle("Bench press");
        workout.setDescription(description);
        workout.setImageType(imageType);
        workout.setImageName(imageName);
        workout.setMuscleGroup(chest);
        return workout;
    }

    @Test
    public void showsPictureMuscleAndTextThenThePictureFullScreen() throws Exception {
        Intent intent = new Intent().putExtra("exercise", exercise(1, "exercise_image11", "Lower the bar to the <b>chest</b>."));
        ExerciseDescriptionActivity activity = Robolectric.buildActivity(ExerciseDescriptionActivity.class, intent).setup().get();
        assertEquals("Muscle group: Chest", ((TextView) activity.findViewById(R.id.textMuscle)).getText().toString());
        assertEquals("Lower the bar to the chest.", ((TextView) activity.findViewById(R.id.textDescription)).getText().toString());
        ImageView image = activity.findViewById(R.id.imageView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        Screens.save(activity, "exercise_description");

        image.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseFullPhoto.class.getName(), full.getComponent().getClassName());
        ExerciseFullPhoto photo = Robolectric.buildActivity(ExerciseFullPhoto.class, full).setup().get();
        assertNotNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());
        Screens.save(photo, "exercise_full_photo");
    }

    @Test
    public void withoutPictureOrTextTheirViewsHide() {
        Intent intent = new Intent().putExtra("exercise", exercise(0, "", ""));
        ExerciseDescriptionActivity activity = Robolectric.buildActivity(ExerciseDescriptionActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textDescription).getVisibility());
        assertTrue(activity.findViewById(R.id.textMuscle).isShown());
    }
}
