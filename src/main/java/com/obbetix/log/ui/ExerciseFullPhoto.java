/*
 * Shows an exercise picture on its own screen, with the exercise title in the toolbar and up
 * navigation acting as back. The exercise arrives as the "exercise" extra. Unlike the description
 * screen, no language setup is done here.
 */
package com.obbetix.log.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obbetix.log.ImageUtils;
import com.obbetix.log.R;
import com.obbetix.log.model.Workout;

public class ExerciseFullPhoto extends AppCompatActivity {

    private Toolbar mToolbar;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_photo);
        final Workout exercise = getIntent().getParcelableExtra("exercise");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(exercise.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.imageView);

        // Type 1 loads a drawable by name and hides the view on any exception. Type 2 decodes the
        // stored bytes. Any other type leaves the view as laid out, with no image set.
        if (exercise.getImageType() == 1) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                        exercise.getImageName(),
                        "drawable", getPackageName()));
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                imageView.setVisibility(View.GONE);
            }
        } else if (exercise.getImageType() == 2) {
            imageView.setImageBitmap(ImageUtils.decodeBitmap(exercise.getImageBlob()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isResult = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                isResult = true;
                onBackPressed();
                break;
            default: {
                isResult = super.onOptionsItemSelected(item);
            }
            break;
        }
        return isResult;
    }
}
