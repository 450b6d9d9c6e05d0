/*
 * Shows and edits the exercises of one workout session stored in SQLite, and tracks the session's
 * done code as it changes. onCreate applies the saved language, reads the workout and list
 * position from the launching intent, loads the exercises into a RecyclerView and wires up the
 * Facebook login and share buttons. When an exercise is opened while the workout's code is 0, the
 * row moves to code 2 and an ongoing notification is posted; its stop action relaunches this
 * activity, which then asks whether to end the workout, and confirming writes code 1. Added and
 * finished exercises come back through onActivityResult, and the up button either returns the
 * workout to the caller or opens MainActivity.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListExercisesInWorkoutProcessAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.notification.NotificationCancel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWorkoutProcessListExercisesActivity extends AppCompatActivity
{
    private final String LOG_TAG = "myLogs";
    /**
     * Request codes that tell onActivityResult which child screen is returning: the exercise
     * picker or the single-exercise screen.
     */
    private final int REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT = 101;
    private final int REQUEST_CODE_PROCESS_EXERCISE_ACTIVITY = 102;
    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Shared scratch ContentValues. Each write path replaces it with a fresh instance before
     * filling it, so columns from an earlier update or insert are not carried into the next
     * statement.
     */
    private ContentValues cv;
    /**
     * Backing list for the adapter, created once here. getExercisesForWorkout clears and refills
     * it in place and hands it to itemWorkout, and the delete and result handlers change its items
     * by index.
     */
    private ArrayList<Workout> arrayListExercises = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayout linEmptyView;
    private ListExercisesInWorkoutProcessAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Intent intentCurrent;
    /**
     * Workout session taken from the "workout" extra. Its id keys every SQL statement in this
     * activity, and its done code (0, 2 or 1) drives the menu and the start and end updates.
     */
    private TrainingPlan itemWorkout;
    private CallbackManager callbackManager;
    private LoginButton login_button;
    private ShareButton share_button;
    private Toolbar mToolbar;
    private FloatingActionButton fab;
    /**
     * Position extra from the launching intent. It is echoed back to the caller on up navigation
     * and copied into the notification intents, so a relaunch from the notification carries it
     * too.
     */
    private int mPosition;
    private int mDone = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private AppEventsLogger logger;
    private InterstitialAd mInterstitialAdAdmob;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The language must be applied before setContentView, so the inflated layout and later
        // getString calls use the saved language code; when none is saved, the default language
        // string resource is used.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lang_code = preferences.getString(getString(R.string.pref_language), getString(R.string.pref_default_language));

        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Created before the login button registers its callback. onActivityResult forwards every
        // result to it, so the Facebook login result reaches that callback.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_item_workout_list_exercises);

        // Slide-in animation for entering this screen; onPause sets the matching slide-out.
        ItemWorkoutProcessListExercisesActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // The interstitial is loaded here and shown only when a non-premium user confirms the
        // end-of-workout dialog.
        mInterstitialAdAdmob = new InterstitialAd(this);
        mInterstitialAdAdmob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();

        logger = AppEventsLogger.newLogger(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAuth = FirebaseAuth.getInstance();
        // Registered in onStart and removed in onStop, so it only fires while the activity is
        // started. On sign-in it stores the Firebase uid in the app's private preferences file,
        // the same file the Facebook profile fields go to.
        mAuthListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth)
            {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null)
                {
                    String mUid = user.getUid();
                    getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE).edit()
                            .putString(getString(R.string.pref_firebase_auth_uid), mUid).apply();
                    Log.d(LOG_TAG, "mUid: "+mUid);
                    // User is signed in
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                }
                else
                {
                    // User is signed out
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_out");
                }
            }
        };

        // db is opened once and used by every query, insert, update and delete in this activity.
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        cv = new ContentValues();

        intentCurrent = getIntent();
        // The caller must supply a "workout" parcelable, because almost every later step
        // dereferences itemWorkout; "position" falls back to 0 when it is absent.
        itemWorkout = intentCurrent.getParcelableExtra("workout");
        mPosition = intentCurrent.getIntExtra("position", 0);

        // show notification stop dialog
        if (intentCurrent.hasExtra("loader_type"))
        {
            Log.d(LOG_TAG, "Notification loader_type");
            // Reached when the notification's stop action starts a new instance. The dialog can be
            // shown before the rest of the setup because it needs only db, itemWorkout and the
            // interstitial, all of which are set above.
            String loaderType = intentCurrent.getStringExtra("loader_type");
            if (loaderType.equals("notification"))
            {
                Log.d(LOG_TAG, "Notification notification");
                String type = intentCurrent.getStringExtra("notification_type");
                Log.d(LOG_TAG, "Notification notification type: "+type);
                if (type.equals("workout_stop"))
                {
                    Log.d(LOG_TAG, "Notification show stop dialog");
                    showDialogEndWorkout();
                }
            }
        }

        mDone = itemWorkout.getDone();

        // set toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is the workout's start timestamp in milliseconds, formatted as day,
        // full month name, year and 24-hour time in the default locale, which was just set from
        // preferences.
        long startTime = itemWorkout.getDateWorkout();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
        Date startDate = new Date(startTime);
        String toolbarTitle = formatter.format(startDate);
        // setSupportActionBar must run before getSupportActionBar, which returns this toolbar only
        // after it has been installed.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(toolbarTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        fab = (FloatingActionButton) findViewById(R.id.fab);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that its own size does not depend on adapter content, so item
        // changes do not force a full relayout of the view.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        share_button = (ShareButton) findViewById(R.id.share_button);
        login_button = (LoginButton) findViewById(R.id.login_button);
        // Requests email and public profile access. The Graph request after a successful login
        // asks for the email field, which depends on this permission.
        login_button.setReadPermissions(Arrays.asList("email", "public_profile"));
        login_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logEvent("ui_fb_auth");
            }
        });
        // On success, two asynchronous calls start: a Firebase sign-in with the token and a Graph
        // request for the profile. They can finish in either order.
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        Log.d(LOG_TAG, "facebook:onSuccess:" + loginResult);
                        Log.d(LOG_TAG, "Facebook connect success");
                        logEvent("bi_fb_auth_success");

                        handleFacebookAccessToken(loginResult.getAccessToken());

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response)
                            {
                                // A failed request, such as a network error, gives no object.
                                if (object == null)
                                {
                                    return;
                                }
                                Log.d(LOG_TAG, "response fb: "+object.toString());
                                // optString returns an empty string for any field the response
                                // lacks, so missing profile fields are stored and sent as empty
                                // strings instead of throwing.
                                String email = object.optString("email");
                                String id = object.optString("id");
                                String name = object.optString("name");
                                String first_name = object.optString("first_name");
                                String sex = object.optString("gender");

                                Log.d(LOG_TAG, "Facebook email: "+email);

                                // The profile fields are saved to the private preferences file,
                                // then the email, first name and gender are posted through
                                // sendMailchimpData.
                                SharedPreferences.Editor editorUser = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE).edit();
                                editorUser.putString(getString(R.string.pref_fb_user_email), email);
                                editorUser.putString(getString(R.string.pref_fb_user_id), id);
                                editorUser.putString(getString(R.string.pref_fb_user_name), name);
                                editorUser.putString(getString(R.string.pref_fb_user_first_name), first_name);
                                editorUser.putString(getString(R.string.pref_fb_user_gender), sex);
                                editorUser.apply();
                                sendMailchimpData(email, first_name, sex);
                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, first_name, name, email, gender, birthday");
                        request.setParameters(parameters);
                        // Runs off the main thread; onCompleted is called back later with the
                        // parsed JSON, or with a null object on failure.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onError(FacebookException error)
                    {
                        Log.d(LOG_TAG, "Facebook error: "+error.toString());
                    }
                }
        );
        
        // attach recycler view adapter
        mAdapter = new ListExercisesInWorkoutProcessAdapter(this, arrayListExercises, this);
        // The adapter must exist before getExercisesForWorkout runs, because that method calls
        // notifyDataSetChanged and getItemCount on it. The adapter receives the list object that
        // is later refilled in place.
        mRecyclerView.setAdapter(mAdapter);

        getExercisesForWorkout();

        // Called after the exercises are loaded because setShareContent builds the share text from
        // arrayListExercises. Called any earlier, it would find the list empty and set the share
        // content to null.
        setUserData();

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the picker with type "change" and the current workout; the chosen
                // exercises come back in onActivityResult under
                // REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT.
                Intent intent = new Intent(ItemWorkoutProcessListExercisesActivity.this, ChooseExercisesForWorkoutActivity.class);
                intent.putExtra("workout", itemWorkout);
                intent.putExtra("type", "change");
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT);
            }
        });


    }

    /**
     * Builds a default ad request and starts loading. isLoaded, checked in the end dialog, reports
     * whether this load has finished.
     */
    private void requestNewInterstitial()
    {
        Log.d(LOG_TAG, "Admob start load");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdAdmob.loadAd(adRequest);
    }
    
    /**
     * Both history openers start the same history screen with the given exercise. They differ only
     * in the "position" extra: 0 here and 1 in openHistoryGraphic.
     */
    public void openHistoryText(Workout workout)
    {
        Intent intent = new Intent(ItemWorkoutProcessListExercisesActivity.this, ExercisesHistoryActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("exercise", workout);
        startActivity(intent);
    }

    public void openHistoryGraphic(Workout workout)
    {
        Intent intent = new Intent(ItemWorkoutProcessListExercisesActivity.this, ExercisesHistoryActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("exercise", workout);
        startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        // Runs instead of onCreate when the intent is delivered to an instance that is already
        // running. It repeats the stop-dialog check on the new intent but keeps the current
        // itemWorkout and does not reload anything.
        super.onNewIntent(intent);

        // show notification stop dialog
        if (intent.hasExtra("loader_type"))
        {
            Log.d(LOG_TAG, "Notification loader_type");
            String loaderType = intent.getStringExtra("loader_type");
            if (loaderType.equals("notification"))
            {
                Log.d(LOG_TAG, "Notification notification");
                String type = intent.getStringExtra("notification_type");
                Log.d(LOG_TAG, "Notification notification type: "+type);
                if (type.equals("workout_stop"))
                {
                    Log.d(LOG_TAG, "Notification show stop dialog");
                    showDialogEndWorkout();
                }
            }
        }
    }

    public void openProcessExerciseActivity(Workout item, int position)
    {

        // Only an exercise opened while the workout has code 0 writes the start. The row gets code
        // 2 plus a start timestamp in milliseconds and as text, and the in-memory copy follows; at
        // code 2 or 1 the method skips straight to launching.
        if (itemWorkout.getDone() == 0)
        {
            cv = new ContentValues();
            cv.put("is_done", 2);
            cv.put("date_start", Calendar.getInstance().getTimeInMillis());
            cv.put("date_start_text", getDateTimeText(Calendar.getInstance().getTimeInMillis()));
            // The where clause is built by concatenating the integer id, so no selection arguments
            // are passed.
            String where = "_id=" + itemWorkout.getId();
            db.update("WorkoutProcessListTable", cv, where, null);
            itemWorkout.setDone(2);
            // The notification's intents carry the workout with this done code.
            showNotification(itemWorkout);
        }

        // Rebuilds the menu so that onCreateOptionsMenu shows the Done item once the code is 2.
        invalidateOptionsMenu();

        Intent intent = new Intent(ItemWorkoutProcessListExercisesActivity.this, ProcessExerciseActivity.class);
        intent.putExtra("workout", itemWorkout);
        intent.putExtra("exercise", item);
        // position_exercise is returned unchanged in the result and is then used as an index into
        // arrayListExercises.
        intent.putExtra("position_exercise", position);
        startActivityForResult(intent, REQUEST_CODE_PROCESS_EXERCISE_ACTIVITY);
    }

    /**
     * Formats a millisecond timestamp as year-month-day and 24-hour time with seconds. This is the
     * text form stored next to each raw timestamp column.
     */
    private String getDateTimeText(long timestamp)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date resultdate = new Date(timestamp);
        return sdf.format(resultdate);
    }

    private void showNotification(TrainingPlan item)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The workout id doubles as the notification id. showDialogEndWorkout cancels the
        // notification with that same id, and posting again for the same workout replaces the
        // earlier one.
        int id = item.getId();

        Intent notificationIntentStop = new Intent(this, ItemWorkoutProcessListExercisesActivity.class);
        notificationIntentStop.putExtra("loader_type", "notification");
        notificationIntentStop.putExtra("notification_type", "workout_stop");
        notificationIntentStop.putExtra("workout", item);
        notificationIntentStop.putExtra("position", mPosition);
        // The request code is the current time in milliseconds cast to int, so each call normally
        // gets a new PendingIntent. FLAG_UPDATE_CURRENT still replaces the extras if a code
        // repeats.
        PendingIntent pendingIntentStop = PendingIntent.getActivity(this, (int)Calendar.getInstance().getTimeInMillis(), notificationIntentStop, PendingIntent.FLAG_UPDATE_CURRENT);

        // The dismiss action is a broadcast to NotificationCancel carrying the notification id;
        // FLAG_ONE_SHOT lets its PendingIntent be sent only once.
        Intent notificationIntentDismiss = new Intent(this, NotificationCancel.class)
                .putExtra("id", id);
        PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(this, (int)Calendar.getInstance().getTimeInMillis(),
                notificationIntentDismiss, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notification_workout_process_content));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_workout_process_content)));
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        // Shows the time elapsed since the notification was posted in place of a clock time.
        builder.setUsesChronometer(true);
        builder.addAction(R.drawable.ic_stop_black_24dp, getString(R.string.notification_workout_action_stop), pendingIntentStop);
        builder.addAction(R.drawable.ic_clear_black_24dp, getString(R.string.notification_workout_process_dismiss), pendingIntentDismiss);
        // Ongoing, so the user cannot swipe it away; it stays until it is cancelled by id, as the
        // end dialog does.
        builder.setOngoing(true);
        // full lollipop and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, the status-bar icon is drawn as a white silhouette, so a plain
            // drawable is used there and the launcher icon only on older versions.
            builder.setSmallIcon(R.drawable.ic_fitness_center_black_24dp);
        }
        else
        {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Tapping the notification body reopens this screen with notification_type
        // "workout_process", which the loader_type checks pass over without showing a dialog.
        Intent intent = new Intent(this, ItemWorkoutProcessListExercisesActivity.class);
        intent.putExtra("loader_type", "notification");
        intent.putExtra("notification_type", "workout_process");
        intent.putExtra("workout", item);
        intent.putExtra("position", mPosition);
        // + 1: made in the same millisecond as the stop action, an equal request code would give
        // back the stop action's PendingIntent and overwrite its extras with these.
        PendingIntent pIntentActivity = PendingIntent.getActivity(this, (int)Calendar.getInstance().getTimeInMillis() + 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntentActivity);
        nm.notify(id, builder.build());
    }

    public void showDialogEndWorkout()
    {
        // The buttons are created with null listeners and given click listeners after show().
        // getButton returns them only once the dialog is shown, and a listener set on the button
        // view keeps the dialog open until dismiss is called explicitly.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ItemWorkoutProcessListExercisesActivity.this);
        builder.setMessage(getString(R.string.workout_end_question));
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, null);
        final AlertDialog dialog = builder.create();
        // Display dialog
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ItemWorkoutProcessListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ItemWorkoutProcessListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The ad is shown only for non-premium users and only if its load has finished;
                // otherwise the workout ends without an ad.
                if (!AppController.getInstance().isPremium())
                {
                    if (mInterstitialAdAdmob.isLoaded())
                    {
                        mInterstitialAdAdmob.show();
                    }
                }
                // cancel notification
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same workout id that showNotification passed to notify.
                nm.cancel(itemWorkout.getId());

                // update workout table
                cv = new ContentValues();
                // Code 1 closes the workout with an end timestamp, both raw and as text, mirroring
                // the start columns written in openProcessExerciseActivity.
                cv.put("is_done", 1);
                cv.put("date_end", Calendar.getInstance().getTimeInMillis());
                cv.put("date_end_text", getDateTimeText(Calendar.getInstance().getTimeInMillis()));
                String where = "_id=" + itemWorkout.getId();
                db.update("WorkoutProcessListTable", cv, where, null);
                itemWorkout.setDone(1);
                // With the code now 1, the rebuilt menu hides the Done item.
                invalidateOptionsMenu();
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every result before the resultCode check, so the Facebook login result is
        // handled whatever its code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing here, but the empty-view toggle below still runs.
        if (resultCode == RESULT_OK)
        {
            ArrayList<Workout> exercisesArray = new ArrayList<>();
            int index;
            if (requestCode == REQUEST_CODE_CHOOSE_EXERCISE_FOR_WORKOUT)
            {
                exercisesArray = data.getParcelableArrayListExtra("exercises");
                for (Workout item : exercisesArray)
                {
                    // Each picked exercise gets the next position_index, read fresh for every
                    // insert. With a current maximum of 3, two picks are inserted with 4 and 5.
                    index = getLastPositionIndexForExercises(itemWorkout.getId()) + 1;
                    cv = new ContentValues();
                    cv.put("id_workout_process", itemWorkout.getId());
                    cv.put("id_exercise", item.getId());
                    cv.put("position_index", index);
                    db.insert("WorkoutProcessExerciseListTable", null, cv);
                }
                // The new exercises are appended to the in-memory workout without a reload, so
                // they sit after the title-sorted rows until the next full load.
                itemWorkout.getExercises().addAll(exercisesArray);
                arrayListExercises = itemWorkout.getExercises();
                mAdapter.notifyDataSetChanged();
            }
            else if (requestCode == REQUEST_CODE_PROCESS_EXERCISE_ACTIVITY)
            {
                // The child returns the index it was given and whether the exercise is checked;
                // the item at that index gets done 1 when checked, 0 otherwise.
                int position = data.getIntExtra("position_exercise", 0);
                boolean exerciseChecked = data.getBooleanExtra("is_done", false);
                if (exerciseChecked)
                {
                    arrayListExercises.get(position).setDone(1);
                }
                else arrayListExercises.get(position).setDone(0);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Shows the empty placeholder instead of the list when the adapter has no items. The same
        // toggle runs after loading and after deleting.
        if (mAdapter.getItemCount() == 0)
        {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the highest position_index among this workout's exercise rows. MAX yields a single
     * row, so the loop body runs once; for a workout with indexes 1, 2 and 3 it returns 3.
     */
    private int getLastPositionIndexForExercises(int id)
    {
        int resultPosition = 0;
        String query = "SELECT MAX(position_index) FROM WorkoutProcessExerciseListTable WHERE id_workout_process="+id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                resultPosition = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPosition;
    }

    /**
     * Rebuilds arrayListExercises from the database in three steps per exercise: the joined
     * exercise and link row, then its muscle group, then its measurements. The done flag comes
     * from the link table, so it applies to this workout and not to the exercise everywhere.
     */
    private void getExercisesForWorkout()
    {
        arrayListExercises.clear();
        String query;
        Cursor cursor;
        // An implicit join of the exercises with this workout's link rows, ordered by title rather
        // than by position_index, so list indexes follow alphabetical order.
        query = "SELECT ExercisesListTable._id as _id, "
                + "ExercisesListTable.title as title, "
                + "ExercisesListTable.description as description, "
                + "ExercisesListTable.image_type as image_type, "
                + "ExercisesListTable.image_name as image_name, "
                + "ExercisesListTable.image_blob as image_blob, "

                + "ExercisesListTable.id_group_muscles as id_group_muscles, "
                + "ExercisesListTable.timer_seconds as timer_seconds, "
                + "ExercisesListTable.timer_auto as timer_auto, "

                + "WorkoutProcessExerciseListTable.is_done as is_done"
                + " FROM ExercisesListTable, WorkoutProcessExerciseListTable"
                + " WHERE ExercisesListTable._id=WorkoutProcessExerciseListTable.id_exercise"
                + " AND WorkoutProcessExerciseListTable.id_workout_process="+itemWorkout.getId()
                + " ORDER BY ExercisesListTable.title ASC";

        cursor = db.rawQuery(query, null);
        // go by all selected rows into cursor
        if (cursor.moveToFirst())
        {
            do
            {
                int idExercise = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                int typeImage = cursor.getInt(cursor.getColumnIndex("image_type"));
                String imageName = cursor.getString(cursor.getColumnIndex("image_name"));
                byte[] imageBlob = cursor.getBlob(cursor.getColumnIndex("image_blob"));

                int groupMuscles = cursor.getInt(cursor.getColumnIndex("id_group_muscles"));
                int timerSeconds = cursor.getInt(cursor.getColumnIndex("timer_seconds"));
                int timerAuto = cursor.getInt(cursor.getColumnIndex("timer_auto"));

                int isDone = cursor.getInt(cursor.getColumnIndex("is_done"));

                Log.d(LOG_TAG, "Workout is exercise done: "+isDone);

                Log.d(LOG_TAG, "Exercises mIdExercise: "+idExercise);
                Log.d(LOG_TAG, "Exercises mTitle: "+title);
                Log.d(LOG_TAG, "Exercises mDescription: "+description);
                Log.d(LOG_TAG, "Exercises mTypeImage: "+typeImage);
                Log.d(LOG_TAG, "Exercises mImageName: "+imageName);

                Log.d(LOG_TAG, "Exercises mGroupMuscles: "+groupMuscles);
                Log.d(LOG_TAG, "Exercises mTimerSeconds: "+timerSeconds);
                Log.d(LOG_TAG, "Exercises mTimerAuto: "+timerAuto);

                Workout exerciseItem = new Workout();
                exerciseItem.setType("CONTENT");
                exerciseItem.setId(idExercise);
                exerciseItem.setTitle(title);
                exerciseItem.setDescription(description);
                exerciseItem.setImageType(typeImage);
                exerciseItem.setImageName(imageName);
                // Only a non-empty blob is stored on the item; a null or zero-length column leaves
                // the item's blob unset.
                if (imageBlob != null)
                {
                    if (imageBlob.length != 0)
                    {
                        Log.d(LOG_TAG, "Blob != 0");
                        exerciseItem.setImageBlob(imageBlob);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "Blob == 0");
                    }
                }
                exerciseItem.setIdGroupMuscles(groupMuscles);
                exerciseItem.setTimerSeconds(timerSeconds);
                exerciseItem.setTimerAuto(timerAuto);
                exerciseItem.setDone(isDone);

                // Looks up the muscle group by id. If several rows matched, the last one read
                // would be kept; if none match, the item gets no group.
                String queryMuscles = "SELECT * FROM MusclesTable WHERE _id="+groupMuscles;
                Cursor cursorMuscles = db.rawQuery(queryMuscles, null);
                // go by all selected rows into cursor
                if (cursorMuscles.moveToFirst())
                {
                    do
                    {
                        int muscleGroupId = cursorMuscles.getInt(cursorMuscles.getColumnIndex("_id"));
                        String muscleGroupTitle = cursorMuscles.getString(cursorMuscles.getColumnIndex("title"));

                        MuscleGroup muscleGroup = new MuscleGroup();
                        muscleGroup.setId(muscleGroupId);
                        muscleGroup.setTitle(muscleGroupTitle);

                        exerciseItem.setMuscleGroup(muscleGroup);
                    } while (cursorMuscles.moveToNext());
                }
                cursorMuscles.close();

                ArrayList<Measurement> measures = new ArrayList<>();
                // SELECT * lists the MeasurementsTable columns first, so indexes 0, 1 and 2 below
                // read its id, title and unit. This depends on that table's column order.
                String queryMeasures = "SELECT * FROM MeasurementsTable, MeasurementsExercisesTable"
                        + " WHERE MeasurementsExercisesTable.id_exercise="+idExercise
                        + " AND MeasurementsTable._id=MeasurementsExercisesTable.id_measure";
                Cursor cursorMeasures = db.rawQuery(queryMeasures, null);
                // go by all selected rows into cursor
                if (cursorMeasures.moveToFirst())
                {
                    do
                    {
                        int id = cursorMeasures.getInt(0);
                        String titleMeasure = cursorMeasures.getString(1);
                        String unitMeasure = cursorMeasures.getString(2);
                        Measurement measureItem = new Measurement();
                        measureItem.setId(id);
                        measureItem.setTitle(titleMeasure);
                        measureItem.setUnit(unitMeasure);
                        measures.add(measureItem);
                    } while (cursorMeasures.moveToNext());
                }
                cursorMeasures.close();
                // Every exercise gets a measurement list, which is empty when the exercise has no
                // measurement links.
                exerciseItem.setMeasurements(measures);

                arrayListExercises.add(exerciseItem);

            } while (cursor.moveToNext());
        }
        mAdapter.notifyDataSetChanged();
        cursor.close();

        // The workout object now carries this list, so the intents that pass itemWorkout to child
        // screens include the exercises.
        itemWorkout.setExercises(arrayListExercises);

        Log.d(LOG_TAG, "Array2: "+arrayListExercises.toString());
        if (mAdapter.getItemCount() == 0)
        {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, with the exercise title quoted between two message strings. position
     * must be the item's index in arrayListExercises, because that index is removed from the list.
     */
    public void deleteExerciseFromWorkout(final Workout item, final int position)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ItemWorkoutProcessListExercisesActivity.this);
        builder.setMessage(getString(R.string.delete_exercise_from_workout_process1)+" \""
                +item.getTitle()+"\" "+ getString(R.string.delete_exercise_from_workout_process2)
                +"?");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);
        final AlertDialog dialog = builder.create();
        // Display dialog
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ItemWorkoutProcessListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ItemWorkoutProcessListExercisesActivity.this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes only the link row for this exercise in this workout; the exercise itself
                // stays in ExercisesListTable.
                String whereTableWorkoutExercises = "id_exercise="+item.getId();
                String whereTableWorkout = "id_workout_process="+itemWorkout.getId();
                db.delete("WorkoutProcessExerciseListTable", whereTableWorkoutExercises+" AND "+whereTableWorkout, null);

                // Also drops the sets logged for this exercise in this workout, which SetsTable
                // matches on id_workout.
                whereTableWorkoutExercises = "id_exercise="+item.getId();
                whereTableWorkout = "id_workout="+itemWorkout.getId();
                db.delete("SetsTable", whereTableWorkoutExercises+" AND "+whereTableWorkout, null);

                arrayListExercises.remove(position);
                // notifyItemRemoved animates the single removal instead of rebinding the whole
                // list.
                mAdapter.notifyItemRemoved(position);

                if (mAdapter.getItemCount() == 0)
                {
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sets the slide-out animation for leaving, matching the slide-in set in onCreate.
        ItemWorkoutProcessListExercisesActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_workout_process_done, menu);

        // The Done item is visible only while the code is 2. The code changes in
        // openProcessExerciseActivity and in the end dialog, and each change is followed by
        // invalidateOptionsMenu, which reruns this method.
        MenuItem item = menu.findItem(R.id.itemDone);
        if (itemWorkout.getDone() == 2)
        {
            item.setVisible(true);
        }
        else item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // getCallingActivity is null when this screen was started without
                // startActivityForResult, for example from the notification; MainActivity is then
                // opened with position 0. Otherwise the updated workout and its list position go
                // back to the caller.
                if (getCallingActivity() == null)
                {
                    Intent intent = new Intent(ItemWorkoutProcessListExercisesActivity.this, MainActivity.class);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("workout", itemWorkout);
                    intent.putExtra("position", mPosition);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            case R.id.itemDone:
                // stop workout
                showDialogEndWorkout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mAuthListener != null)
        {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Exchanges the Facebook token for a Firebase credential and signs in. On success setUserData
     * swaps the login button for the share button; on failure a short toast is shown.
     */
    private void handleFacebookAccessToken(AccessToken token)
    {
        Log.d(LOG_TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(LOG_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful())
                        {
                            Log.w(LOG_TAG, "signInWithCredential", task.getException());
                            Toast.makeText(ItemWorkoutProcessListExercisesActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            setUserData();
                        }
                    }
                });
    }

    public void sendMailchimpData(final String email, final String name, final String gender)
    {
        // Posts the Facebook profile fields and the stored country code, which is empty when
        // unset, to the app's server through the shared Volley queue.
        final String user_country_code = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE)
                .getString(getString(R.string.pref_fb_user_country_code),"");
        String tag = "req_get_email";
        String url = "https://fitness-app.example/android/send_mailchimp_data.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, "Response Register Email: " + response);
                try {
                    // The response must be JSON with a "status" field; anything else throws
                    // JSONException, which is only printed.
                    JSONObject jObj = new JSONObject(response);

                    String object = jObj.getString("status");
                    if (object.equals("ok"))
                    {
                        // data was successfully inserted
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // errors are ignored
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // POST parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("fname", name);
                params.put("country", user_country_code);
                params.put("gender", gender);
                return params;
            }
        };
        // Caching is turned off so that a repeated request always goes out to the server instead
        // of being answered from the cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    private void logEvent(String event)
    {
        // Reports the same event name, with no parameters, to four analytics libraries in turn.
        com.yandex.metrica.YandexMetrica.reportEvent(event);
        com.flurry.android.FlurryAgent.logEvent(event);

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(event, bundle);
        logger.logEvent(event);
    }

    public void setUserData()
    {
        // Chooses between the share and login buttons based on whether Firebase has a current
        // user; with a user it also rebuilds the share content.
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            share_button.setVisibility(View.VISIBLE);
            login_button.setVisibility(View.GONE);

            setShareContent();
        }
        else
        {
            share_button.setVisibility(View.GONE);
            login_button.setVisibility(View.VISIBLE);
        }
    }

    private void setShareContent()
    {
        // Builds the share text from the workout start time and every exercise title, each
        // followed by a comma. Exercises titled A and B give the time, a colon and a space, then
        // "A,B," and a newline; with no exercises the share content is set to null.
        long dateTime = itemWorkout.getDateWorkout();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
        Date resultdate = new Date(dateTime);
        String timeText = formatter.format(resultdate);

        String textShare = timeText+": ";
        if (arrayListExercises.size() > 0)
        {
            for(Workout item : arrayListExercises)
            {
                textShare = textShare + item.getTitle() + ",";
            }
            textShare = textShare + "\n";
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(textShare)
                    .setContentUrl(Uri.parse("http://fitness-app.example"))
                    .build();
            share_button.setShareContent(shareContent);
        }
        else share_button.setShareContent(null);
    }

}
