/*
 * Shows one exercise received as the "exercise" extra. Its title goes in the toolbar, and the
 * screen also shows a bold muscle-group line, a picture, and an HTML description with clickable
 * links. The stored language is applied before the layout is inflated, as on the other screens.
 * Tapping the picture opens ExerciseFullPhoto with the same exercise object.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.ImageUtils;
import com.obbetix.log.R;
import com.obbetix.log.model.Workout;

import java.util.Locale;

public class ExerciseDescriptionActivity extends AppCompatActivity {

    private final String LOG_TAG = "myLogs";
    private Toolbar mToolbar;
    private ImageView imageView;
    private TextView textDescription;
    private TextView textMuscle;
    private com.facebook.appevents.AppEventsLogger logger;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        String lang =
            PreferenceManager.getDefaultSharedPreferences(ExerciseDescriptionActivity.this)
                .getString(getString(R.string.pref_language),
                    getString(R.string.pref_default_language));
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_exercise_description);

        logger = com.facebook.appevents.AppEventsLogger.newLogger(ExerciseDescriptionActivity.this);
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(ExerciseDescriptionActivity.this);
        final Workout exercise = getIntent().getParcelableExtra("exercise");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        imageView = (ImageView) findViewById(R.id.imageView);
        textDescription = (TextView) findViewById(R.id.textDescription);
        textMuscle = (TextView) findViewById(R.id.textMuscle);
        // The exercise must have a muscle group, since its title is read directly. The label is
        // bolded through the HTML helper below.
        textMuscle.setText(
            fromHtml("<b>" + ExerciseDescriptionActivity.this.getString(R.string.group_muscle) + ":</b> " + exercise.getMuscleGroup().getTitle()));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(exercise.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Image type 1 looks up a drawable by the stored image name, and any exception there hides
        // the image view. Type 2 decodes the stored bytes through ImageUtils. Any other type hides
        // the view.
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
        } else {
            imageView.setVisibility(View.GONE);
        }
        // A null or empty description hides the text view. Otherwise the HTML is rendered, and
        // LinkMovementMethod makes its links respond to taps.
        if (!TextUtils.isEmpty(exercise.getDescription())) {
            Log.d(LOG_TAG, "Html: " + exercise.getDescription());
            textDescription.setText(fromHtml(exercise.getDescription()));
            textDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textDescription.setVisibility(View.GONE);
        }

        // The listener is attached even when the image view is hidden, but a gone view receives no
        // taps.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                    new Intent(ExerciseDescriptionActivity.this, ExerciseFullPhoto.class);
                intent.putExtra("exercise", exercise);
                startActivity(intent);
            }
        });
    }

    /**
     * From API N the two-argument form with FROM_HTML_MODE_LEGACY is used. Older versions only
     * have the one-argument form.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isResult = false;
        switch (item.getItemId()) {
            // Up navigation acts like the back button. Every other item is left to the superclass.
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
