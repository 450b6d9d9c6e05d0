/*
 * Lets the user create a new exercise or edit an existing one, then saves it to ExercisesListTable
 * and links its measurements in MeasurementsExercisesTable. The "type" extra picks the mode: in
 * "change" mode the Workout extra fills the form, and in "add" mode the defaults apply.
 * Sub-screens for the muscle group, the measurements list and a gallery photo return through
 * onActivityResult, which updates the shared fields mIdMuscle, itemMuscle, arrayListMeasure and
 * mBitmapImage. addExercise and changeExercise read those fields, check them with validateTitle,
 * write with the shared ContentValues, and hand a RESULT_OK back to the caller before finishing.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.R;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.ImageUtils;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class AddExerciseActivity extends AppCompatActivity {

    private final String LOG_TAG = "myLogs";
    private String mTitle;
    private String mType;

    public static final int EXERCISE_CHOOSE_GROUP_MUSCLE = 101;
    public static final int EXERCISE_CHOOSE_MEASUREMENTS = 102;
    /**
     * Rest time shown and saved as timer_seconds; starts at 60 in add mode, is replaced by the
     * stored value in change mode, and is updated only through the number picker dialog.
     */
    private int mSeconds = 60;
    /**
     * -1 means no muscle group is chosen yet; both save paths refuse to write while it is still
     * -1.
     */
    private int mIdMuscle = -1;

    /**
     * Measurements to link to the exercise; the chooser's result replaces the whole list, and an
     * empty list blocks saving.
     */
    private ArrayList<Measurement> arrayListMeasure = new ArrayList<>();
    private LinearLayout linGroupMuscles, linListResult, linTimerSeconds, linTimerAuto;
    private CoordinatorLayout coordinatorLayout;
    private TextView textGroupMuscle, textResults, textTimerSeconds;
    private CheckBox checkBox;
    private EditText editTitle, editDescription;
    private TextInputLayout textInputLayoutTitle, textInputLayoutDescription;
    private Button btnAdd, btnChange;
    /**
     * The exercise being edited, set only in change mode; in add mode it stays null, and
     * showDialogImage uses that to show the no-image text.
     */
    private Workout item;
    /**
     * Set only from the muscle chooser's result, so in add mode it is non-null whenever mIdMuscle
     * has moved off -1, and addExercise copies it into the returned Workout.
     */
    private MuscleGroup itemMuscle;

    private SQLiteDatabase db;
    private FitnessDatabaseHelper dbHelper;
    /**
     * One ContentValues instance shared by both save paths; it is cleared only inside the
     * measurement loops, so it still holds the exercise columns when the main insert or update
     * runs.
     */
    private ContentValues cv;
    private Toolbar mToolbar;

    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FloatingActionButton fabCamera;

    /**
     * Views from the most recently built image dialog; onActivityResult checks them for null
     * because they exist only after showDialogImage has run once.
     */
    ImageView imageViewExercise;
    TextView textImageNone;
    /**
     * Picture picked from the gallery in this session; null means none was picked, and then the
     * stored image is left as it is.
     */
    Bitmap mBitmapImage;
    private static final int SELECT_PHOTO = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change Language
        String mLang = PreferenceManager.getDefaultSharedPreferences(this).
                getString(getString(R.string.pref_language), getString(R.string.pref_default_language));
        // The saved language preference becomes the default locale and the resource configuration
        // before setContentView, so the layout inflated next already uses strings in that
        // language.
        Locale locale = new Locale(mLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_add_exercise);

        logger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dbHelper = FitnessDatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        cv = new ContentValues();

        linGroupMuscles = (LinearLayout) findViewById(R.id.linGroupMuscles);
        linListResult = (LinearLayout) findViewById(R.id.linListResult);
        linTimerSeconds = (LinearLayout) findViewById(R.id.linTimerSeconds);
        linTimerAuto = (LinearLayout) findViewById(R.id.linTimerAuto);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        textGroupMuscle = (TextView) findViewById(R.id.textGroupMuscle);
        textResults = (TextView) findViewById(R.id.textResults);
        textTimerSeconds = (TextView) findViewById(R.id.textTimerSeconds);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editDescription = (EditText) findViewById(R.id.editDescription);
        textInputLayoutTitle = (TextInputLayout) findViewById(R.id.textInputLayoutTitle);
        textInputLayoutDescription = (TextInputLayout) findViewById(R.id.textInputLayoutDescription);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnChange = (Button) findViewById(R.id.btnChange);
        fabCamera = (FloatingActionButton) findViewById(R.id.fabCamera);

        editTitle.addTextChangedListener(new TitleWatcher(editTitle));
        // While a finger is down on the description field, the parent is told not to intercept
        // touches, so the field can scroll inside a scrolling parent; ACTION_UP hands control
        // back. Returning false lets the EditText still handle the event itself.
        editDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int viewId = v.getId();
                if (viewId == R.id.editDescription) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Get the exercise data from the Intent
        Intent intent = getIntent();

        // If type "add" - add a new exercise, else "change" - edit the exercise
        mType = intent.getStringExtra("type");

        // mType must be "add" or "change"; any other value leaves the title unset and both buttons
        // at their layout defaults.
        if (mType.equals("add")) {
            mTitle = getString(R.string.add_exercise);
            btnAdd.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.GONE);
            textTimerSeconds.setText(mSeconds + " " + getString(R.string.timer_seconds));
        } else if (mType.equals("change")) {
            // In edit mode the Workout comes in with the fields that addExercise writes.
            item = intent.getParcelableExtra("exercise");

            mTitle = getString(R.string.edit_exercise);
            // A timer_auto of 0 means the auto timer is off; any other value turns it on.
            checkBox.setChecked((item.getTimerAuto() == 0) ? false : true);
            // The picker dialog starts from mSeconds, so copying the stored value here makes
            // editing resume from the saved rest time.
            mSeconds = item.getTimerSeconds();
            textTimerSeconds.setText(item.getTimerSeconds() + " " + getString(R.string.timer_seconds));
            arrayListMeasure = item.getMeasurements();
            setTextFromArrayListMeasure();
            // mIdMuscle comes from the stored group, so an edit passes the -1 check without a new
            // pick; itemMuscle stays null until the user picks again.
            mIdMuscle = item.getMuscleGroup().getId();
            textGroupMuscle.setText(item.getMuscleGroup().getTitle());

            btnAdd.setVisibility(View.GONE);
            btnChange.setVisibility(View.VISIBLE);

            editTitle.setText(item.getTitle());
            // Puts the cursor after the last character of the loaded title.
            editTitle.setSelection(editTitle.getText().length());
            if (!TextUtils.isEmpty(item.getDescription())) {
                editDescription.setText(item.getDescription());
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogImage();

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addExercise();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeExercise();
            }
        });

        linGroupMuscles = (LinearLayout) findViewById(R.id.linGroupMuscles);
        linListResult = (LinearLayout) findViewById(R.id.linListResult);
        linTimerSeconds = (LinearLayout) findViewById(R.id.linTimerSeconds);
        linTimerAuto = (LinearLayout) findViewById(R.id.linTimerAuto);

        linGroupMuscles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddExerciseActivity.this, ChooseListMusclesActivity.class);
                // The current id goes to the chooser; its answer comes back as a MuscleGroup under
                // "muscle" for request EXERCISE_CHOOSE_GROUP_MUSCLE.
                intent.putExtra("group_muscle", mIdMuscle);
                startActivityForResult(intent, EXERCISE_CHOOSE_GROUP_MUSCLE);
            }
        });

        linListResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddExerciseActivity.this, ChooseListMeasurementsActivity.class);
                // The current list goes to the chooser, and the list it returns under
                // "measurements" replaces arrayListMeasure entirely.
                intent.putExtra("array_list_measurements", arrayListMeasure);
                startActivityForResult(intent, EXERCISE_CHOOSE_MEASUREMENTS);
            }
        });

        linTimerSeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNumberPickerDialog();
            }
        });
    }

    /**
     * Builds the image dialog each time it opens. A picture picked this session takes priority
     * over the stored one, and the button inside starts the gallery pick whose result lands in
     * onActivityResult.
     */
    private void showDialogImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_exercise_image, null);

        imageViewExercise = (ImageView) linearLayout.findViewById(R.id.imageViewExercise);
        textImageNone = (TextView) linearLayout.findViewById(R.id.textImageNone);
        Button btnPickImage = (Button) linearLayout.findViewById(R.id.btnPickImage);

        if (mBitmapImage != null) {
            imageViewExercise.setVisibility(View.VISIBLE);
            textImageNone.setVisibility(View.GONE);
            imageViewExercise.setImageBitmap(mBitmapImage);
        } else {
            if (item != null) {
                // By image type: 1 loads a drawable whose resource name is in
                // the image name, 2 decodes the stored blob, and anything else shows the no-image
                // text.
                if (item.getImageType() == 1) {
                    try {
                        // getIdentifier returns 0 when no drawable has that name, and the decoder
                        // then gives null; the no-image text shows instead of a picture.
                        Bitmap bitmap = BitmapFactory.decodeResource(AddExerciseActivity.this.getResources(),
                                AddExerciseActivity.this.getResources().getIdentifier(item.getImageName(),
                                        "drawable", getPackageName()));
                        imageViewExercise.setImageBitmap(bitmap);
                        imageViewExercise.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
                        textImageNone.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        imageViewExercise.setVisibility(View.GONE);
                        textImageNone.setVisibility(View.VISIBLE);
                    }
                } else if (item.getImageType() == 2) {
                    imageViewExercise.setImageBitmap(ImageUtils.decodeBitmap(item.getImageBlob()));
                } else {
                    imageViewExercise.setVisibility(View.GONE);
                    textImageNone.setVisibility(View.VISIBLE);
                }
            } else {
                imageViewExercise.setVisibility(View.GONE);
                textImageNone.setVisibility(View.VISIBLE);
            }
        }

        builder.setView(linearLayout);
        // A null listener here is replaced after show(), because getButton returns the button only
        // once the dialog is showing.
        builder.setPositiveButton(R.string.ok, null);

        // With cancel disabled, the dialog closes only through its OK button.
        builder.setCancelable(false);

        btnPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickIntent = new Intent(Intent.ACTION_PICK);
                photoPickIntent.setType("image/*");
                startActivityForResult(photoPickIntent, SELECT_PHOTO);
            }
        });

        final AlertDialog a = builder.create();
        a.show();

        a.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        a.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a.dismiss();
            }
        });

    }

    /**
     * Picker dialog for the rest time, limited to 1–500 seconds. Only OK writes the value into
     * mSeconds and the label; Cancel leaves both unchanged.
     */
    private void showNumberPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_timer_seconds, null);

        builder.setTitle(getResources().getString(R.string.timer_rest));
        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final NumberPicker picker = (NumberPicker) linearLayout.findViewById(R.id.numberPicker);
        picker.setMinValue(1);
        picker.setMaxValue(500);
        picker.setValue(mSeconds);

        final AlertDialog a = builder.create();
        a.show();

        // The button listeners are attached after show(), because the dialog's buttons exist only
        // then.
        a.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a.dismiss();
            }
        });

        a.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        a.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        a.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSeconds = picker.getValue();
                textTimerSeconds.setText(mSeconds + " " + getString(R.string.timer_seconds));
                a.dismiss();
            }
        });
    }

    /**
     * Runs validateTitle after every edit of the title field, so the error appears or clears while
     * the user types.
     */
    private class TitleWatcher implements TextWatcher {

        private View view;

        private TitleWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The id check keeps validation tied to editTitle, even though the watcher is
            // constructed with a plain View.
            switch (view.getId()) {
                case R.id.editTitle:
                    validateTitle();
            }
        }
    }

    /**
     * Saves a new exercise only after three checks pass in order: a non-empty title, a chosen
     * muscle group, and at least one measurement. Each failure shows its own message and writes
     * nothing.
     */
    private void addExercise() {

        if (validateTitle()) {
            if (mIdMuscle == -1) {
                Toast.makeText(this, getString(R.string.muscle_must_be_chosen),
                        Toast.LENGTH_SHORT).show();
            } else if (arrayListMeasure.size() == 0) {
                Toast.makeText(this,
                        getString(R.string.group_muscle_must_be_chosen),
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.d(LOG_TAG, "Checked: " + checkBox.isChecked());
                Log.d(LOG_TAG, "Timer Seconds: " + mSeconds);
                Log.d(LOG_TAG, "Muscle id: " + mIdMuscle);
                Log.d(LOG_TAG, "Measurements list: " + arrayListMeasure.toString());

                try {

                    Workout item = new Workout();

                    String title = editTitle.getText().toString();
                    String description = editDescription.getText().toString();
                    int timerAuto = (checkBox.isChecked()) ? 1 : 0;
                    // The new row goes one after the current highest position_index; for example,
                    // with a maximum of 7 it gets 8.
                    int nextPositionIndex = getLastPositionIndex() + 1;

                    cv.put("title", title);
                    // An empty description is not put, so the insert leaves that column to the
                    // table's default; the Workout returned below still gets the empty string.
                    if (!TextUtils.isEmpty(description)) {
                        cv.put("description", description);
                    }
                    cv.put("id_group_muscles", mIdMuscle);
                    cv.put("timer_seconds", mSeconds);
                    cv.put("timer_auto", timerAuto);
                    cv.put("position_index", nextPositionIndex);

                    // image_type 2 marks a stored blob and 0 marks no image; the same number goes
                    // to setImageType, which showDialogImage later reads to decide how to draw the
                    // picture.
                    int imageType;
                    if (mBitmapImage != null) {
                        cv.put("image_blob", ImageUtils.getBytes(mBitmapImage));
                        imageType = 2;
                    } else {
                        imageType = 0;
                    }
                    cv.put("image_type", imageType);

                    // insertOrThrow raises SQLiteConstraintException on a constraint failure
                    // instead of returning -1. That jumps to the catch below before any link rows
                    // exist, and the new row id is narrowed to int for the Workout.
                    int id_exercise = (int) db.insertOrThrow("ExercisesListTable", null, cv);

                    item.setId(id_exercise);
                    item.setTitle(title);
                    item.setDescription(description);
                    item.setImageType(imageType);
                    item.setTimerAuto(timerAuto);
                    item.setTimerSeconds(mSeconds);
                    item.setMuscleGroup(itemMuscle);
                    item.setIdGroupMuscles(mIdMuscle);
                    item.setMeasurements(arrayListMeasure);

                    // One link row per chosen measurement ties each measurement id to the new
                    // exercise id; cv is cleared first so the exercise columns are not written
                    // into the link table.
                    for (Measurement mea : arrayListMeasure) {
                        Log.d(LOG_TAG, "Measure1 id ex: " + id_exercise);
                        Log.d(LOG_TAG, "Measure1 id me: " + mea.getId());
                        cv.clear();
                        cv.put("id_exercise", id_exercise);
                        cv.put("id_measure", mea.getId());
                        db.insert("MeasurementsExercisesTable", null, cv);
                    }

                    Intent intent = new Intent();
                    // The caller receives the new Workout with its database id, muscle group and
                    // measurements, without reading it back from the database.
                    intent.putExtra("exercise", item);
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (SQLiteConstraintException e) {
                    textInputLayoutTitle.setErrorEnabled(true);
                    textInputLayoutTitle.setError(getString(R.string.exercise_same_name_error));
                    requestFocus(editTitle);
                }

            }
        }
    }

    /**
     * Reads the highest position_index in ExercisesListTable. MAX returns a single row, so the
     * loop runs once and the result stays 0 only if no row comes back.
     */
    private int getLastPositionIndex() {
        String selectLastPositionIndex = "SELECT MAX(position_index) FROM ExercisesListTable";

        Cursor cursor = db.rawQuery(selectLastPositionIndex, null);
        int maxPositionIndex = 0;
        if (cursor.moveToFirst()) {
            do {
                maxPositionIndex = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return maxPositionIndex;
    }

    /**
     * Updates the exercise in place, with the same three checks as addExercise, then replaces its
     * measurement links. The caller gets RESULT_OK with no data and has to reload the exercise
     * itself.
     */
    private void changeExercise() {

        if (validateTitle()) {
            if (mIdMuscle == -1) {
                Toast.makeText(this, getString(R.string.muscle_must_be_chosen),
                        Toast.LENGTH_SHORT).show();
            } else if (arrayListMeasure.size() == 0) {
                Toast.makeText(this, getString(R.string.group_muscle_must_be_chosen),
                        Toast.LENGTH_SHORT).show();
            } else {

                try {

                    int timerAuto = (checkBox.isChecked()) ? 1 : 0;
                    String title = editTitle.getText().toString();
                    String description = editDescription.getText().toString();

                    int idExercise = item.getId();

                    cv.put("title", title);
                    // Unlike the add path, the description is always written here, so clearing the
                    // field stores an empty string.
                    cv.put("description", description);
                    cv.put("id_group_muscles", mIdMuscle);
                    cv.put("timer_seconds", mSeconds);
                    cv.put("timer_auto", timerAuto);

                    // The image columns are written only when a new picture was picked, so the
                    // stored image type and blob stay unchanged otherwise.
                    if (mBitmapImage != null) {
                        cv.put("image_blob", ImageUtils.getBytes(mBitmapImage));
                        cv.put("image_type", 2);
                    }

                    String selection = "_id=" + idExercise;
                    // Because the update runs first, a constraint failure here skips the delete
                    // and reinsert below and leaves the existing links untouched.
                    db.update("ExercisesListTable", cv, selection, null);

                    String exIdExercise = "id_exercise=" + idExercise;
                    // The old links are deleted before the current list is inserted, so the table
                    // ends up with exactly the chosen measurements; deselected ones are gone.
                    db.delete("MeasurementsExercisesTable", exIdExercise, null);

                    for (Measurement mea : arrayListMeasure) {
                        cv.clear();
                        cv.put("id_exercise", idExercise);
                        cv.put("id_measure", mea.getId());
                        db.insert("MeasurementsExercisesTable", null, cv);
                    }

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (SQLiteConstraintException e) {
                    textInputLayoutTitle.setErrorEnabled(true);
                    textInputLayoutTitle.setError(getString(R.string.exercise_same_name_error));
                    requestFocus(editTitle);
                }
            }
        }
    }

    /**
     * Returns false and shows the empty-field error when the title is empty, and otherwise clears
     * the error. The save paths call it before writing, and TitleWatcher calls it on every edit.
     */
    private boolean validateTitle() {

        boolean rc = true;

        String title = editTitle.getText().toString();

        Log.d(LOG_TAG, "Validate value:" + title + "|");

        if (TextUtils.isEmpty(title)) {
            // When the input layout holds exactly two children, the second is made visible only
            // while there is an error, and it is hidden again once the title is filled.
            if (textInputLayoutTitle.getChildCount() == 2) {
                textInputLayoutTitle.getChildAt(1).setVisibility(View.VISIBLE);
            }
            textInputLayoutTitle.setError(getString(R.string.empty_field));
            // Focus is moved to the title on failure, which also brings up the keyboard through
            // requestFocus.
            requestFocus(editTitle);
            rc = false;
        } else {
            textInputLayoutTitle.setError(null);
            if (textInputLayoutTitle.getChildCount() == 2) {
                textInputLayoutTitle.getChildAt(1).setVisibility(View.GONE);
            }
            rc = true;
        }
        return rc;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The slide animations on resume and pause give this screen a vertical slide when it opens
        // and when it closes.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_body_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The Done menu item takes the same save path as the visible button, chosen by mType.
            case R.id.itemDone:
                if (mType.equals("add")) {
                    addExercise();
                } else if (mType.equals("change")) {
                    changeExercise();
                }
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancel, leave all chosen values unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == EXERCISE_CHOOSE_GROUP_MUSCLE) {
                itemMuscle = data.getParcelableExtra("muscle");
                mIdMuscle = itemMuscle.getId();
                // A returned id of -1 means the chooser gave back no group, so the label shows the
                // not-chosen text and saving stays blocked.
                if (mIdMuscle != -1) {
                    textGroupMuscle.setText(itemMuscle.getTitle());
                } else {
                    textGroupMuscle.setText(getString(R.string.muscle_not_chosen));
                }
            }

            if (requestCode == EXERCISE_CHOOSE_MEASUREMENTS) {
                // The returned list replaces the current one, and an empty result puts back the
                // not-chosen label.
                arrayListMeasure = data.getParcelableArrayListExtra("measurements");
                if (arrayListMeasure.size() > 0) {
                    setTextFromArrayListMeasure();
                } else {
                    textResults.setText(getString(R.string.measure_not_chosen));
                }
            }

            if (requestCode == SELECT_PHOTO) {
                try {
                    final Uri imageUri = data.getData();
                    // The picked image is decoded in full from the content resolver stream and
                    // kept in mBitmapImage. The dialog views are refreshed only if a dialog has
                    // already created them; an IOException is only printed and leaves the previous
                    // picture.
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    mBitmapImage = selectedImage;
                    if (imageViewExercise != null && textImageNone != null) {
                        textImageNone.setVisibility(View.GONE);
                        imageViewExercise.setVisibility(View.VISIBLE);
                        imageViewExercise.setImageBitmap(selectedImage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ArrayList.toString joins the elements' toString values with ", " inside square brackets, and
     * removing every bracket leaves the bare list; for example, elements A and B give "[A, B]" and
     * then "A, B". Brackets inside an element's own text are removed as well.
     */
    private void setTextFromArrayListMeasure() {
        String strMeasure = arrayListMeasure.toString();
        strMeasure = strMeasure.replace("[", "");
        strMeasure = strMeasure.replace("]", "");
        textResults.setText(strMeasure);
    }

}
