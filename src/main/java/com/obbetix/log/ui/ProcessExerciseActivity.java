/*
 * Runs one exercise inside a logged workout. It lists the exercise's sets from SQLite and offers
 * public handlers for changing, re-dating, rating, annotating and deleting a set, and it drives a
 * rest countdown and a stopwatch. Sets are loaded by getSets into arrayListSets, which the adapter
 * shows and which AddSetActivity results extend or update through onActivityResult. The countdown
 * shares mSecondsRestTimer, millisUntilFinishedTimer and isTimerRun between its dialog, initTimer,
 * TimerAutoRepeatTask and the add-set button, and every tick adds to a rest total that
 * updateValueTimer writes to the workout row. Facebook login, Firebase sign-in, ads and analytics
 * run alongside and decide whether the share button is offered.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.facebook.GraphRequest;
import com.facebook.share.widget.ShareButton;
import com.facebook.GraphResponse;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListSetsAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.model.Workout;
import com.obbetix.log.model.WorkoutSet;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessExerciseActivity extends AppCompatActivity {

    private final String LOG_TAG = "myLogs";

    private static final String FORMAT = "%02d:%02d";
    private CountDownTimer countDownTimer;
    /**
     * Remaining countdown in milliseconds. A pause keeps the last tick's value here so the next
     * start resumes from it, while onFinish and the one-second length buttons reset it to
     * mSecondsRestTimer * 1000. It is package-private because TimerAutoRepeatTask writes it.
     */
    long millisUntilFinishedTimer;
    /**
     * Configured rest length in seconds. The minus button and the repeat task never lower it below
     * 1. TimerAutoRepeatTask reads and writes it directly.
     */
    int mSecondsRestTimer;

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    private final int REQUEST_CODE_ADD_SET = 101;
    private final int REQUEST_CODE_CHANGE_SET = 102;
    /**
     * Milliseconds between steps while a length button is held, so a one-second hold moves the
     * value by roughly 33 seconds.
     */
    final long REPEAT_DELAY = 30;
    /**
     * True from the first tick until a pause or onFinish clears it. It decides whether the add-set
     * button and the dialog treat the countdown as running.
     */
    private boolean isTimerRun;
    /**
     * When true, coming back from AddSetActivity with a new set starts the countdown and opens its
     * dialog.
     */
    private boolean isTimerRestAuto;

    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private Workout itemExercise;
    private TrainingPlan itemWorkout;
    private Toolbar mToolbar;
    private FloatingActionButton fab;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ListSetsAdapter mAdapter;
    private ArrayList<WorkoutSet> arrayListSets = new ArrayList<>();
    /**
     * Mirrors the exercise's done flag: 1 once a set has been added, 0 after the last set is
     * deleted, so the database flag is written only when the list changes between empty and
     * non-empty.
     */
    private int mExerciseDone;

    private LinearLayout linEmptyView;
    private LinearLayout linTimerRest;

    private ImageView imageViewStartPauseTimer;
    private Button btnMinusTimerDialog;
    private Button btnPlusTimerDialog;
    private Button btnMinusTimerDialog10sec;
    private Button btnPlusTimerDialog10sec;

    TextView textTimerRest;
    private TextView textStopwatch1;
    private TextView textStopwatch2;
    private TextView textStopwatchDialog1;
    private TextView textStopwatchDialog2;
    TextView textTimerRestDialog;

    /**
     * Rest milliseconds counted by ticks since the last save. updateValueTimer adds this to the
     * stored total and then zeroes it.
     */
    private long mGeneralMillisRestTime = 0;

    /**
     * Index of this exercise in the caller's list, returned unchanged in the result intent.
     */
    private int mPositionExercise;

    private LinearLayout linStopwatch;

    /**
     * mStopwatchStartTime is the uptime of the latest start and mStopwatchTimeSwapBuff holds the
     * time from earlier runs that ended in a pause. The remaining stopwatch fields are derived
     * again on each update.
     */
    long mStopwatchStartTime = 0;
    long mStopwatchTimeInMilliseconds = 0;
    long mStopwatchTimeSwapBuff = 0;
    long mStopwatchUpdatedTime = 0;
    /**
     * 1 means stopped or paused, 0 means running.
     */
    int mStopwatchState = 1;
    int mStopWatchSeconds = 0;
    int mStopWatchMinutes = 0;
    int mStopwatchMilliseconds = 0;
    /**
     * Main-thread handler that carries the self-reposting updateStopwatch runnable.
     */
    Handler handler = new Handler();

    private ShareButton share_button;
    private LoginButton login_button;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private com.facebook.CallbackManager callbackManager;
    private AdView mAdViewAdmob;
    /**
     * Interstitial that can be shown when the graph screen opens. It is reloaded each time it
     * closes.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdForGraphic;

    private com.facebook.appevents.AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // install locale
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString(getString(R.string.pref_language),
                getString(R.string.pref_default_language));
        // Setting both the JVM default and the resources configuration keeps String.format and
        // SimpleDateFormat, which read Locale.getDefault, in step with the loaded strings. This
        // must run before setContentView so the layout inflates in the chosen language.
        Locale localeCur = new Locale(language);
        Locale.setDefault(localeCur);
        Configuration configCur = new Configuration();
        configCur.locale = localeCur;
        getResources().updateConfiguration(configCur, getResources().getDisplayMetrics());

        // Created before the login button registers its callback. onActivityResult forwards
        // results to it so a Facebook login can complete.
        callbackManager = com.facebook.CallbackManager.Factory.create();

        setContentView(R.layout.activity_process_exercise);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        logger = com.facebook.appevents.AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        mAuth = FirebaseAuth.getInstance();
        // On each sign-in change, stores the signed-in user's id in the app's private preferences.
        // It is attached in onStart and removed in onStop.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    String uid = user.getUid();
                    getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE)
                            .edit()
                            .putString(getString(R.string.pref_firebase_auth_uid), uid)
                            .apply();
                    Log.d(LOG_TAG, "mUid: " + uid);
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_out");
                }
            }
        };


        mInterstitialAdForGraphic = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdForGraphic.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Reloading on close keeps an ad ready for the next visit to the graph screen.
        mInterstitialAdForGraphic.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitialForGraphic();
            }
        });

        // The interstitial is requested only for free-premium users, the same group that
        // onOptionsItemSelected shows it to.
        if (AppController.getInstance().hasFreePremium()) {
            Log.d(LOG_TAG, "Load for free premium");
            requestNewInterstitialForGraphic();
        }

        mAdViewAdmob = (AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("061C7E7FAC25EA55D9D5E3B6941DEEDD")
                .addTestDevice("3A1096903B8F0C94D7DC868830165AD0")
                .build();

        // Non-premium and free-premium users load the banner, and paid premium hides it. A premium
        // user with neither flag leaves the banner as the layout has it.
        if (!AppController.getInstance().isPremium()) {
            mAdViewAdmob.loadAd(adRequest);
        } else {
            // premium
            if (AppController.getInstance().hasPaidPremium()) {
                mAdViewAdmob.setVisibility(View.GONE);
            } else if (AppController.getInstance().hasFreePremium()){
                mAdViewAdmob.loadAd(adRequest);
            }
        }
        // The banner becomes visible only when an ad actually loads and is set to GONE on failure,
        // so it takes no space then.
        mAdViewAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdViewAdmob.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdViewAdmob.setVisibility(View.GONE);
            }
        });

        // The writable database must be open before getTimeRest and getSets below query it.
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();

        // get data from intent
        Intent intent = getIntent();
        itemWorkout = intent.getParcelableExtra("workout");
        itemExercise = intent.getParcelableExtra("exercise");
        mPositionExercise = intent.getIntExtra("position_exercise", 0);
        // Seeds the in-memory rest total from the stored row so updateValueTimer adds to it
        // instead of overwriting it. This needs both itemWorkout and db, hence the order.
        itemWorkout.setRestTime(getTimeRest());
        mExerciseDone = itemExercise.getDone();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(itemExercise.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linTimerRest = (LinearLayout) findViewById(R.id.linTimerRest);
        linStopwatch = (LinearLayout) findViewById(R.id.linStopwatch);

        textTimerRest = (TextView) findViewById(R.id.textTimerRest);
        textStopwatch1 = (TextView) findViewById(R.id.textStopwatch1);
        textStopwatch2 = (TextView) findViewById(R.id.textStopwatch2);

        share_button = (ShareButton) findViewById(R.id.share_button);

        login_button = (LoginButton) findViewById(R.id.login_button);
        // Asks for the email and public profile so the Graph request after login can read those
        // fields.
        login_button.setReadPermissions(Arrays.asList("email", "public_profile"));
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("ui_fb_auth");
            }
        });

        // Callback registration
        login_button.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {

                Log.d(LOG_TAG, "facebook:onSuccess");
                Log.d(LOG_TAG, "Facebook connect success");
                logEvent("bi_fb_auth_success");
                // Signs into Firebase with the same token. On success setUserData swaps the login
                // button for the share button.
                handleFacebookAccessToken(loginResult.getAccessToken());

                // Fetches the profile asynchronously. The callback saves the fields to preferences
                // and then posts them to the remote endpoint.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject jsonObject,
                                    GraphResponse response) {
                                // A failed request, such as a network error, gives no object.
                                if (jsonObject == null) {
                                    return;
                                }
                                // get data from facebook
                                Log.d(LOG_TAG, "response fb: " + jsonObject.toString());

                                // optString gives an empty string for a missing field, so a
                                // profile without an email or gender still saves and posts empty
                                // values.
                                String email = jsonObject.optString("email");
                                String userId = jsonObject.optString("id");
                                String userName = jsonObject.optString("name");
                                String firstName = jsonObject.optString("first_name");
                                String gender = jsonObject.optString("gender");

                                Log.d(LOG_TAG, "Facebook email: " + email);
                                // save data to preferences
                                SharedPreferences.Editor editor = getSharedPreferences(
                                        getString(R.string.pref_name), MODE_PRIVATE).edit();
                                editor.putString(getString(R.string.pref_fb_user_email), email);
                                editor.putString(getString(R.string.pref_fb_user_id), userId);
                                editor.putString(getString(R.string.pref_fb_user_name), userName);
                                editor.putString(getString(R.string.pref_fb_user_first_name), firstName);
                                editor.putString(getString(R.string.pref_fb_user_gender), gender);
                                editor.apply();

                                sendMailchimpData(email, firstName, gender);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, name, email, gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(com.facebook.FacebookException error) {
                Log.d(LOG_TAG, "Facebook error: " + error.toString());
            }
        });

        // define rest time
        mSecondsRestTimer = itemExercise.getTimerSeconds();
        // The rest length comes from getTimerSeconds() in seconds. For example, 90 becomes 90000 ms.
        millisUntilFinishedTimer = mSecondsRestTimer * 1000; // in milliseconds

        // A non-zero timer_auto means the rest timer starts automatically after each new set.
        isTimerRestAuto = itemExercise.getTimerAuto() != 0;

        // Before any countdown the label shows the configured length, for example 90 followed by
        // the seconds label.
        textTimerRest.setText(mSecondsRestTimer + " " + getString(R.string.timer_process_seconds));

        fab = (FloatingActionButton) findViewById(R.id.fab);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is handed arrayListSets directly, and the code below mutates that list and
        // then notifies the adapter.
        mAdapter = new ListSetsAdapter(this, arrayListSets, this);
        mRecyclerView.setAdapter(mAdapter);

        // This runs before getSets, so setShareContent first sees an empty list and clears the
        // share content. getSets refreshes it afterwards.
        setUserData();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A running countdown is cancelled and onFinish is run by hand. That saves the
                // rest taken so far, plays the alerts and resets the display before the next set
                // is entered.
                if (countDownTimer != null && isTimerRun) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    millisUntilFinishedTimer = mSecondsRestTimer * 1000;
                }

                // The result of this launch is handled in the REQUEST_CODE_ADD_SET branch of
                // onActivityResult.
                Intent intent = new Intent(ProcessExerciseActivity.this, AddSetActivity.class);
                intent.putExtra("workout", itemWorkout);
                intent.putExtra("exercise", itemExercise);
                intent.putExtra("array_list", itemExercise.getMeasurements());
                intent.putExtra("type", "add");
                startActivityForResult(intent, REQUEST_CODE_ADD_SET);
            }
        });

        linTimerRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTimerRest();
            }
        });

        linStopwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogStopwatch();
            }
        });

        // Loaded last, once the adapter, views and itemWorkout exist, because getSets notifies the
        // adapter and refreshes the share button.
        getSets();
    }

    /**
     * Builds a fresh request on every call. It is called at start for free-premium users and again
     * whenever the interstitial closes.
     */
    private void requestNewInterstitialForGraphic() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("061C7E7FAC25EA55D9D5E3B6941DEEDD")
                .addTestDevice("3A1096903B8F0C94D7DC868830165AD0")
                .build();
        mInterstitialAdForGraphic.loadAd(adRequest);
    }

    /**
     * Opens a dialog that mirrors the stopwatch. Its text views are stored in fields so
     * updateStopwatch can write to them while it runs. When the stopwatch is paused or stopped,
     * the dialog copies the current main-screen reading.
     */
    public void showDialogStopwatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_stopwatch, null);
        final ImageView imageViewStartPause = (ImageView) linearLayout.findViewById(R.id.imageViewStartPause);
        ImageView imageViewStop = (ImageView) linearLayout.findViewById(R.id.imageViewStop);
        textStopwatchDialog1 = (TextView) linearLayout.findViewById(R.id.textStopwatchDialog1);
        textStopwatchDialog2 = (TextView) linearLayout.findViewById(R.id.textStopwatchDialog2);

        // While the stopwatch is running (state 0), the dialog text is left for the next update to
        // fill.
        if (mStopwatchState == 0) {
            imageViewStartPause.setImageResource(R.drawable.ic_timer_pause);
        } else if (mStopwatchState == 1) {
            imageViewStartPause.setImageResource(R.drawable.ic_timer_play);
            textStopwatchDialog1.setText(textStopwatch1.getText().toString());
            textStopwatchDialog2.setText(textStopwatch2.getText().toString());
        }

        imageViewStartPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start records a new base time, while time from earlier runs stays in
                // mStopwatchTimeSwapBuff. For example, after 5 s, a pause and a restart, the
                // display reads 00:07:000 two seconds later.
                if (mStopwatchState == 1) {
                    // start stopwatch
                    mStopwatchStartTime = SystemClock.uptimeMillis();
                    handler.postDelayed(updateStopwatch, 0);
                    mStopwatchState = 0;
                    imageViewStartPause.setImageResource(R.drawable.ic_timer_pause);
                } else {
                    // pause stopwatch
                    mStopwatchTimeSwapBuff += mStopwatchTimeInMilliseconds;
                    handler.removeCallbacks(updateStopwatch);
                    mStopwatchState = 1;
                    imageViewStartPause.setImageResource(R.drawable.ic_timer_play);
                    textStopwatch1.setTextColor(Color.parseColor("#ffffff"));
                    textStopwatch2.setTextColor(Color.parseColor("#ffffff"));
                    textStopwatchDialog1.setTextColor(Color.parseColor("#595858"));
                    textStopwatchDialog2.setTextColor(Color.parseColor("#595858"));
                }
            }
        });

        // Stop zeroes every counter and cancels pending updates, so the next start counts from
        // 00:00:000.
        imageViewStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStopwatchStartTime = 0;
                mStopwatchTimeInMilliseconds = 0;
                mStopwatchTimeSwapBuff = 0;
                mStopwatchUpdatedTime = 0;
                mStopwatchState = 1;
                mStopWatchSeconds = 0;
                mStopWatchMinutes = 0;
                mStopwatchMilliseconds = 0;
                handler.removeCallbacks(updateStopwatch);
                textStopwatch1.setText("00" + ":" + "00" + ":");
                textStopwatchDialog1.setText("00" + ":" + "00" + ":");
                textStopwatch2.setText("000");
                textStopwatchDialog2.setText("000");
                imageViewStartPause.setImageResource(R.drawable.ic_timer_play);
                textStopwatch1.setTextColor(Color.parseColor("#ffffff"));
                textStopwatch2.setTextColor(Color.parseColor("#ffffff"));
                textStopwatchDialog1.setTextColor(Color.parseColor("#595858"));
                textStopwatchDialog2.setTextColor(Color.parseColor("#595858"));
            }
        });

        builder.setTitle(getResources().getString(R.string.stopwatch));
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.ok, null);// Button OK
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();

        // Dialog buttons exist only after show(), so their colour and listener are set afterwards.
        // The custom listener replaces the automatic dismissal, hence the explicit dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Recomputes elapsed time from uptime on each run and reposts itself with no delay, so it runs
     * on each pass of the main loop until removeCallbacks stops it. For example, 75432 ms gives 75
     * s, which is 1 minute, 15 seconds and 432 milliseconds, shown as 01:15: and 432.
     */
    public Runnable updateStopwatch = new Runnable() {
        public void run() {
            mStopwatchTimeInMilliseconds = SystemClock.uptimeMillis() - mStopwatchStartTime;
            mStopwatchUpdatedTime = mStopwatchTimeSwapBuff + mStopwatchTimeInMilliseconds;
            mStopWatchSeconds = (int) (mStopwatchUpdatedTime / 1000);
            mStopWatchMinutes = mStopWatchSeconds / 60;
            mStopWatchSeconds = mStopWatchSeconds % 60;
            mStopwatchMilliseconds = (int) (mStopwatchUpdatedTime % 1000);

            textStopwatch1.setText(String.format(Locale.getDefault(), "%02d", mStopWatchMinutes)
                    + ":" + String.format(Locale.getDefault(), "%02d", mStopWatchSeconds) + ":");
            textStopwatch2.setText(String.format(Locale.getDefault(), "%03d",
                    mStopwatchMilliseconds));

            // The red colour marks the stopwatch as running. Pause and stop set it back to white.
            textStopwatch1.setTextColor(Color.parseColor("#FF8A80"));
            textStopwatch2.setTextColor(Color.parseColor("#FF8A80"));

            // dialog
            if (textStopwatchDialog1 != null && textStopwatchDialog2 != null) {
                textStopwatchDialog1.setText(String.format(Locale.getDefault(), "%02d",
                        mStopWatchMinutes) + ":" + String.format(Locale.getDefault(), "%02d",
                        mStopWatchSeconds) + ":");
                textStopwatchDialog2.setText(String.format(Locale.getDefault(), "%03d",
                        mStopwatchMilliseconds));

                textStopwatchDialog1.setTextColor(Color.parseColor("#B71C1C"));
                textStopwatchDialog2.setTextColor(Color.parseColor("#B71C1C"));
            }
            // schedule the next update
            handler.postDelayed(this, 0);
        }
    };

    /**
     * Builds the rest-countdown dialog and keeps its views in fields, so initTimer's tick and
     * finish callbacks and TimerAutoRepeatTask can update them. The one-second buttons change the
     * configured length while the timer is stopped. The ten-second buttons shift only the running
     * countdown.
     */
    public void showDialogTimerRest() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.dialog_timer_rest, null);
        imageViewStartPauseTimer = (ImageView) linearLayout.findViewById(R.id.imageViewStartPause);
        ImageView imageViewStop = (ImageView) linearLayout.findViewById(R.id.imageViewStop);
        CheckBox checkBoxTimer = (CheckBox) linearLayout.findViewById(R.id.checkBoxTimer);
        textTimerRestDialog = (TextView) linearLayout.findViewById(R.id.textTimerRestDialog);
        btnMinusTimerDialog = (Button) linearLayout.findViewById(R.id.btnMinusTimerDialog);
        btnPlusTimerDialog = (Button) linearLayout.findViewById(R.id.btnPlusTimerDialog);

        btnMinusTimerDialog10sec = (Button) linearLayout.findViewById(R.id.btnMinusTimerDialog10sec);
        btnPlusTimerDialog10sec = (Button) linearLayout.findViewById(R.id.btnPlusTimerDialog10sec);

        btnMinusTimerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configured length never drops below 1 second, so a press at 1 does nothing.
                if (mSecondsRestTimer > 1) {
                    mSecondsRestTimer--;
                    millisUntilFinishedTimer = mSecondsRestTimer * 1000;
                    textTimerRestDialog.setText(String.valueOf(mSecondsRestTimer));
                    textTimerRest.setText(mSecondsRestTimer + " " + getString(R.string.timer_process_seconds));
                }
            }
        });
        btnPlusTimerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSecondsRestTimer++;
                millisUntilFinishedTimer = mSecondsRestTimer * 1000;
                textTimerRestDialog.setText(String.valueOf(mSecondsRestTimer));
                textTimerRest.setText(mSecondsRestTimer + " " + getString(R.string.timer_process_seconds));
            }
        });

        // One handler per dialog carries the chain of repeat tasks started by long presses.
        final Handler repeatHandler = new Handler();

        // A long press sets autoDecrement and starts a TimerAutoRepeatTask chain that keeps
        // stepping every REPEAT_DELAY ms until the flag is cleared.
        btnMinusTimerDialog.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoDecrement = true;
                repeatHandler.post( new TimerAutoRepeatTask(ProcessExerciseActivity.this, repeatHandler));
                return false;
            }
        });
        // Returning false lets the button's own click and long-click handling still run. Releasing
        // or cancelling the touch clears the flag, which ends the chain on its next run.
        btnMinusTimerDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // если интервально нажатие кнопки отпустили, то останавливаем повторение -
                // это не обязательно, но полезно
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && autoDecrement ) {
                    autoDecrement= false;
                }
                return false;
            }
        });
        // Works like the minus button, using autoIncrement and with no upper limit.
        btnPlusTimerDialog.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoIncrement = true;
                repeatHandler.post( new TimerAutoRepeatTask(ProcessExerciseActivity.this, repeatHandler));
                return false;
            }
        });
        btnPlusTimerDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // если интервально нажатие кнопки отпустили, то останавливаем повторение -
                // это не обязательно, но полезно
                if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && autoIncrement ) {
                    autoIncrement= false;
                }
                return false;
            }
        });

        // This button is shown only while the countdown runs. The timer is rebuilt because a
        // CountDownTimer's length is fixed when it is created. For example, 25 s left gives 15 >
        // 0, so it restarts at 15000 ms; with 8 s left nothing changes.
        btnMinusTimerDialog10sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinishedTimer);
                if (seconds - 10 > 0) {
                    countDownTimer.cancel();
                    initTimer(millisUntilFinishedTimer - 10000);
                    countDownTimer.start();
                }
            }
        });
        // Adds ten seconds to the current countdown only. mSecondsRestTimer is unchanged, so
        // onFinish restores the configured length.
        btnPlusTimerDialog10sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                initTimer(millisUntilFinishedTimer + 10000);
                countDownTimer.start();
            }
        });

        // The choice is kept in isTimerRestAuto for this screen. Nothing in this class writes it
        // back to the exercise.
        checkBoxTimer.setChecked(isTimerRestAuto);
        checkBoxTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTimerRestAuto = isChecked;
            }
        });

        // The dialog opens in the countdown's current state. A running countdown shows the
        // remaining seconds and the ten-second buttons; a stopped one shows the length buttons.
        if (isTimerRun) {
            imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_pause);
            // toSeconds truncates, so 15999 ms shows as 15.
            textTimerRestDialog.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                    millisUntilFinishedTimer)));
            textTimerRestDialog.setTextColor(Color.parseColor("#B71C1C"));

            btnMinusTimerDialog.setVisibility(View.GONE);
            btnPlusTimerDialog.setVisibility(View.GONE);
            btnMinusTimerDialog10sec.setVisibility(View.VISIBLE);
            btnPlusTimerDialog10sec.setVisibility(View.VISIBLE);
        } else {
            imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_play);
            textTimerRestDialog.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                    millisUntilFinishedTimer)));
            textTimerRestDialog.setTextColor(Color.parseColor("#595858"));

            btnMinusTimerDialog.setVisibility(View.VISIBLE);
            btnPlusTimerDialog.setVisibility(View.VISIBLE);
            btnMinusTimerDialog10sec.setVisibility(View.GONE);
            btnPlusTimerDialog10sec.setVisibility(View.GONE);
        }

        imageViewStartPauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pause keeps millisUntilFinishedTimer at the last tick, so a later start
                // resumes from there, and it saves the rest counted so far through
                // updateValueTimer.
                if (isTimerRun) {
                    isTimerRun = false;
                    countDownTimer.cancel();
                    textTimerRest.setTextColor(Color.parseColor("#FFFFFF"));
                    textTimerRestDialog.setTextColor(Color.parseColor("#595858"));

                    btnMinusTimerDialog.setVisibility(View.VISIBLE);
                    btnPlusTimerDialog.setVisibility(View.VISIBLE);
                    btnMinusTimerDialog10sec.setVisibility(View.GONE);
                    btnPlusTimerDialog10sec.setVisibility(View.GONE);

                    imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_play);
                    updateValueTimer();
                } else if (!isTimerRun){
                    // A new CountDownTimer is built for each start, because starting an existing
                    // one would count its original length again.
                    initTimer(millisUntilFinishedTimer);
                    countDownTimer.start();

                    imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_pause);
                }
            }
        });

        // Stopping runs onFinish by hand. That resets the remaining time to the full length, plays
        // the configured alerts and saves the counted rest, as a natural finish would.
        imageViewStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to stop if the timer was never started
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.cancel();
                textTimerRest.setTextColor(Color.parseColor("#FFFFFF"));
                textTimerRestDialog.setTextColor(Color.parseColor("#595858"));
                countDownTimer.onFinish();
                imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_play);
            }
        });

        builder.setTitle(getResources().getString(R.string.timer_rest));
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.ok, null);// Button OK
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        // The custom listener replaces the automatic dismissal, so the dialog is closed here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates a countdown of the given length that ticks once per second, but does not start it;
     * every caller starts it right after. Each tick stores the remaining time, marks the timer
     * running and adds 1000 ms to the unsaved rest total.
     */
    private void initTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {

                millisUntilFinishedTimer = millisUntilFinished;

                isTimerRun = true;

                // Rest is counted in whole ticks, not wall-clock time, so a 60 s countdown adds
                // about 60000 ms.
                mGeneralMillisRestTime = mGeneralMillisRestTime + 1000;

                // toSeconds truncates, so 9800 ms gives 9. Values below 10 take a different string
                // resource from larger ones.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                if (seconds < 10) {
                    textTimerRest.setText(String.valueOf(seconds) + " "
                            + getString(R.string.timer_process_seconds_single));
                } else {
                    textTimerRest.setText(String.valueOf(seconds) + " "
                            + getString(R.string.timer_process_seconds_multiple));
                }

                textTimerRest.setTextColor(Color.parseColor("#FF8A80"));

                // dialog
                if (textTimerRestDialog != null) {
                    textTimerRestDialog.setText(String.valueOf(seconds));
                    textTimerRestDialog.setTextColor(Color.parseColor("#B71C1C"));

                    btnMinusTimerDialog.setVisibility(View.GONE);
                    btnPlusTimerDialog.setVisibility(View.GONE);
                    btnMinusTimerDialog10sec.setVisibility(View.VISIBLE);
                    btnPlusTimerDialog10sec.setVisibility(View.VISIBLE);
                }
            }

            public void onFinish() {
                isTimerRun = false;

                // Resets to the full configured length so the next start does not continue the old
                // countdown.
                millisUntilFinishedTimer = mSecondsRestTimer * 1000;

                textTimerRest.setText(String.valueOf(mSecondsRestTimer)
                        + " " + getString(R.string.timer_process_seconds_multiple));

                // Both fields are assigned together in showDialogTimerRest, so this check covers
                // the case where the dialog was never opened.
                if (textTimerRestDialog != null && imageViewStartPauseTimer != null) {
                    textTimerRestDialog.setText(String.valueOf(mSecondsRestTimer));
                    textTimerRestDialog.setTextColor(Color.parseColor("#595858"));
                    imageViewStartPauseTimer.setImageResource(R.drawable.ic_timer_play);

                    btnMinusTimerDialog.setVisibility(View.VISIBLE);
                    btnPlusTimerDialog.setVisibility(View.VISIBLE);
                    btnMinusTimerDialog10sec.setVisibility(View.GONE);
                    btnPlusTimerDialog10sec.setVisibility(View.GONE);
                }

                textTimerRest.setTextColor(Color.parseColor("#ffffff"));

                SharedPreferences defaultSharedPrefs = PreferenceManager.
                        getDefaultSharedPreferences(ProcessExerciseActivity.this);
                // Both alerts default to on when the preference has never been set.
                boolean isRestTimerVibration = defaultSharedPrefs.getBoolean(
                        getString(R.string.pref_rest_timer_vibration), true);
                boolean isRestTimerSound = defaultSharedPrefs.getBoolean(
                        getString(R.string.pref_rest_timer_sound), true);

                if (isRestTimerVibration) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(750);
                }

                if (isRestTimerSound) {
                    // Any exception from looking up or playing the ringtone is caught, so the
                    // finish handling still reaches updateValueTimer.
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Saves the rest counted during this countdown.
                updateValueTimer();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds the unsaved tick total to the workout's stored rest time and writes the sum to its
     * WorkoutProcessListTable row. It then zeroes the counter so the same ticks are never added
     * twice. For example, a stored 120000 plus 45 ticks gives 165000.
     */
    private void updateValueTimer() {
        // update timer
        mGeneralMillisRestTime += itemWorkout.getRestTime();
        itemWorkout.setRestTime(mGeneralMillisRestTime);
        ContentValues cvWorkoutProcess = new ContentValues();
        cvWorkoutProcess.put("rest_time", mGeneralMillisRestTime);
        String workoutProcessSelection = "_id=" + itemWorkout.getId();
        db.update("WorkoutProcessListTable", cvWorkoutProcess,
                workoutProcessSelection, null);
        mGeneralMillisRestTime = 0;
    }

    /**
     * Reads the stored rest total for the current workout row. The loop keeps the last matching
     * value, and the result is 0 when no row matches.
     */
    private long getTimeRest() {
        long updatedTime = 0;

        String query = "SELECT rest_time FROM WorkoutProcessListTable WHERE _id="
                + itemWorkout.getId();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                updatedTime = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return updatedTime;
    }

    /**
     * Opens AddSetActivity for an existing set. The returned values are applied in the
     * REQUEST_CODE_CHANGE_SET branch of onActivityResult, at the position passed here.
     */
    public void changeSet(WorkoutSet item, int position) {
        Intent intent = new Intent(ProcessExerciseActivity.this, AddSetActivity.class);
        intent.putExtra("workout", itemWorkout);
        intent.putExtra("exercise", itemExercise);
        intent.putExtra("set", item);
        intent.putExtra("position", position);
        intent.putExtra("type", "change");
        startActivityForResult(intent, REQUEST_CODE_CHANGE_SET);
    }

    /**
     * Rebuilds arrayListSets from the database with this workout's sets of this exercise, oldest
     * first. Each set gets its sub-set values, and each value gets its measurement's title and
     * unit. It is called at start and after a date or time change, which can reorder the sets.
     */
    private void getSets() {
        arrayListSets.clear();// clear array set

        // get sets of current exercise and current workout
        String query = "SELECT * FROM SetsTable"
                + " WHERE id_workout=" + itemWorkout.getId()
                + " AND id_exercise=" + itemExercise.getId()
                + " ORDER BY date_time_set ASC";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int setId = cursor.getInt(cursor.getColumnIndex("_id"));
                long dateAndTimeSet = cursor.getLong(cursor.getColumnIndex("date_time_set"));
                int idWorkout = cursor.getInt(cursor.getColumnIndex("id_workout"));
                int idExercise = cursor.getInt(cursor.getColumnIndex("id_exercise"));
                int hardly = cursor.getInt(cursor.getColumnIndex("hardly"));
                String note = cursor.getString(cursor.getColumnIndex("note"));

                WorkoutSet item = new WorkoutSet();
                item.setId(setId);
                item.setDateTime(dateAndTimeSet);
                item.setWorkoutId(idWorkout);
                item.setExerciseId(idExercise);
                item.setHardly(hardly);
                item.setNote(note);

                // get values measurements of set
                ArrayList<SetValue> arrayList = new ArrayList<>();

                // Holds one sub-set row per measured value of the set.
                String querySubSet = "SELECT * FROM SubSetsTable WHERE id_set=" + setId;
                Cursor cursorSubSets = db.rawQuery(querySubSet, null);
                Log.d(LOG_TAG, "Cursor sub set: " + cursorSubSets.getCount());
                if (cursorSubSets.moveToFirst()) {
                    do {
                        int idMeasurement = cursorSubSets.getInt(
                                cursorSubSets.getColumnIndex("id_measure"));
                        float value = cursorSubSets.getFloat(cursorSubSets.getColumnIndex(
                                "value"));

                        SetValue valueSet = new SetValue();
                        valueSet.setValue(value);

                        // Looks up the measurement behind the value. If no row matches, the
                        // SetValue is left without a measurement.
                        String query2 = "SELECT * FROM MeasurementsTable WHERE _id=" + idMeasurement;
                        Cursor cursor2 = db.rawQuery(query2, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                int id = cursor2.getInt(cursor2.getColumnIndex(
                                        "_id"));
                                String title = cursor2.getString(cursor2.getColumnIndex(
                                        "title"));
                                String units = cursor2.getString(cursor2.getColumnIndex(
                                        "unit"));

                                Measurement measurement = new Measurement();
                                measurement.setId(id);
                                measurement.setTitle(title);
                                measurement.setUnit(units);
                                measurement.setValue(value);

                                valueSet.setMeasurement(measurement);
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();

                        arrayList.add(valueSet);
                    } while (cursorSubSets.moveToNext());
                }
                cursorSubSets.close();

                item.setValues(arrayList);
                arrayListSets.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // After the list is rebuilt, the share text is refreshed and the empty view is toggled.
        mAdapter.notifyDataSetChanged();
        setShareContent();

        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then deletes the set row and its sub-set rows and removes the set
     * from the list. When no set remains, it marks the exercise not done in the database. The
     * message numbers sets from 1, so position 0 reads as set 1.
     */
    public void deleteSet(final WorkoutSet item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.set_delete) + " " + (position + 1) + "?");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorAccent));
        // This listener is set after show() because the button exists only then. Replacing the
        // listener means dismissal is done explicitly below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete set
                db.delete("SetsTable", "_id=" + item.getId(), null);
                // delete sub set
                db.delete("SubSetsTable", "id_set=" + item.getId(), null);

                arrayListSets.remove(position);
                mAdapter.notifyItemRemoved(position);
                mAdapter.notifyDataSetChanged();

                if (mAdapter.getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);
                }

                // Only the change to an empty list clears the done flag, matching
                // onActivityResult, which sets it on the first added set.
                if (arrayListSets.size() == 0) {
                    mExerciseDone = 0;
                    doneExerciseFalse();
                }

                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Edits one set's note and writes it both to SetsTable and to the in-memory item. Cancel
     * leaves both unchanged.
     */
    public void setNote(final WorkoutSet item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_set_note, null);
        builder.setTitle(getResources().getString(R.string.set_note));
        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);
        final EditText text = (EditText) linearLayout.findViewById(R.id.editNote);
        text.setText(item.getNote());
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = text.getText().toString();
                ContentValues cv = new ContentValues();
                cv.put("note", note);
                String selection = "_id=" + item.getId();
                db.update("SetsTable", cv, selection, null);
                arrayListSets.get(position).setNote(note);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the difficulty choices with the set's current value checked. Values are 1-based and
     * map to the radio group's children by position, so hardly must lie between 1 and the number
     * of buttons. For example, hardly 3 checks the third button.
     */
    public void showDialogChooseHardly(final WorkoutSet item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_workout_hardly, null);
        builder.setTitle(getResources().getString(R.string.dialog_workout_hardly));
        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);
        // radio buttons
        final RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.radioGroup);
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(item.getHardly() - 1);
        radioButton.setChecked(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checked button's position plus one becomes the stored value, so the second
                // button stores 2.
                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                View radioButtonn = radioGroup.findViewById(radioButtonID);
                int index = radioGroup.indexOfChild(radioButtonn) + 1;
                // update data in database
                ContentValues cv = new ContentValues();
                cv.put("hardly", index);
                String selection = "_id=" + item.getId();
                db.update("SetsTable", cv, selection, null);
                // update data in UI
                arrayListSets.get(position).setHardly(index);
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Replaces only the date of a set and keeps its time of day. The picker cannot go past today.
     * The list is reloaded afterwards because sets are ordered by this timestamp.
     */
    public void openDateDialog(final WorkoutSet item, final int position) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date(item.getDateTime()).getTime());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // запись даты в календаре
                calendar.set(Calendar.YEAR, year);
                // month arrives 0-based, the same as Calendar.MONTH.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                ContentValues cv = new ContentValues();
                cv.put("date_time_set", calendar.getTimeInMillis());
                String selection = "_id=" + item.getId();
                db.update("SetsTable", cv, selection, null);

                getSets();

                Toast.makeText(ProcessExerciseActivity.this, getString(R.string.set_update_date),
                        Toast.LENGTH_SHORT).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Replaces a set's hour and minute through a 24-hour picker, keeping its date and existing
     * seconds. It then reloads the list so the order follows the new time.
     */
    public void openTimeDialog(final WorkoutSet item, final int position) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date(item.getDateTime()).getTime());
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // запись времени в календаре
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // запись в БД
                ContentValues cv = new ContentValues();
                cv.put("date_time_set", calendar.getTimeInMillis());
                String selection = "_id=" + item.getId();
                db.update("SetsTable", cv, selection, null);
                // сброс данных и считывание из БД
                getSets();

                Toast.makeText(ProcessExerciseActivity.this, getString(R.string.set_update_time),
                        Toast.LENGTH_SHORT).show();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Shows the soft keyboard only if the view took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Facebook callback manager first so a login started by the login button
        // can complete. The code below handles AddSetActivity results, and only when they are
        // RESULT_OK.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_SET) {
                // The new set is appended at the end of the list without a reload from the
                // database.
                WorkoutSet item = data.getParcelableExtra("item_set");
                arrayListSets.add(arrayListSets.size(), item);
                mAdapter.notifyItemInserted(arrayListSets.size() - 1);
                linearLayoutManager.scrollToPosition(arrayListSets.size() - 1);

                setShareContent();

                if (mAdapter.getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    linEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linEmptyView.setVisibility(View.GONE);
                }

                // With auto rest on, the countdown starts from millisUntilFinishedTimer. That is
                // the full length if the add button had stopped a running countdown, or the paused
                // remainder if the countdown had been paused.
                if (isTimerRestAuto) {
                    initTimer(millisUntilFinishedTimer);
                    countDownTimer.start();
                    // The first tick comes later; the dialog below already shows a running timer.
                    isTimerRun = true;

                    showDialogTimerRest();
                }

                // The first set added to an exercise not yet marked done marks it done in the
                // database.
                if (mExerciseDone == 0) {
                    mExerciseDone = 1;
                    doneExerciseTrue();
                }
            } else if (requestCode == REQUEST_CODE_CHANGE_SET) {

                // Only the values of the set at the returned position are replaced. Its date,
                // hardly and note stay as they are.
                ArrayList<SetValue> arrayList = data.getParcelableArrayListExtra("array_list_set");
                int position = data.getIntExtra("position", 0);
                arrayListSets.get(position).setValues(arrayList);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_process_exercise, menu);
        MenuItem itemInfo = menu.findItem(R.id.itemInfo);
        // Info is hidden only when the exercise has no image and no description.
        if (itemExercise.getImageType() == 0 && TextUtils.isEmpty(itemExercise.getDescription())) {
            itemInfo.setVisible(false);
        } else {
            itemInfo.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.itemInfo:
                Intent intent = new Intent(this, ExerciseDescriptionActivity.class);
                intent.putExtra("exercise", itemExercise);
                startActivity(intent);
                break;
            // The graph item opens the history screen with position 1. The interstitial is shown
            // only to free-premium users and only if one has loaded.
            case R.id.itemGraphic:
                Intent intent1 = new Intent(this, ExercisesHistoryActivity.class);
                intent1.putExtra("position", 1);
                intent1.putExtra("exercise", itemExercise);
                startActivity(intent1);

                if (AppController.getInstance().hasFreePremium() && mInterstitialAdForGraphic.isLoaded()) {
                    mInterstitialAdForGraphic.show();
                }
                break;
            case R.id.itemHistory:
                Intent intent2 = new Intent(this, ExercisesHistoryActivity.class);
                intent2.putExtra("position", 0);
                intent2.putExtra("exercise", itemExercise);
                startActivity(intent2);
                break;
            case R.id.itemDone:
                doneExercise();
                break;
            case android.R.id.home:
                // Going back reports the exercise as done whenever it has any set.
                boolean isDone = arrayListSets.size() != 0;

                Intent intentCurrentExercise = new Intent();
                intentCurrentExercise.putExtra("position_exercise", mPositionExercise);
                intentCurrentExercise.putExtra("is_done", isDone);
                setResult(RESULT_OK, intentCurrentExercise);
                finish();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Refuses to finish with no sets. Otherwise it returns the exercise position with is_done set
     * to true.
     */
    private void doneExercise() {
        if (arrayListSets.size() == 0) {
            Toast.makeText(this, getString(R.string.sets_exercise_empty), Toast.LENGTH_SHORT).show();
        } else {
            Intent intentCurrentExercise = new Intent();
            intentCurrentExercise.putExtra("position_exercise", mPositionExercise);
            intentCurrentExercise.putExtra("is_done", true);
            setResult(RESULT_OK, intentCurrentExercise);
            finish();
        }
    }

    /**
     * Clears is_done on the row that links this workout and this exercise; doneExerciseTrue below
     * sets it.
     */
    private void doneExerciseFalse() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_done", 0);

        String selectionWorkout = "id_workout_process=" + itemWorkout.getId();
        String selectionExercise = "id_exercise=" + itemExercise.getId();
        db.update("WorkoutProcessExerciseListTable",
                contentValues, selectionWorkout + " AND " + selectionExercise, null);
    }

    private void doneExerciseTrue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_done", 1);

        String selectionWorkout = "id_workout_process=" + itemWorkout.getId();
        String selectionExercise = "id_exercise=" + itemExercise.getId();
        db.update("WorkoutProcessExerciseListTable",
                contentValues, selectionWorkout + " AND " + selectionExercise, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stopwatch reposts itself and the rest timer keeps ticking until they are stopped.
        handler.removeCallbacks(updateStopwatch);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // listen for sign-in state changes
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in onStart, so sign-in changes are handled only between
        // onStart and onStop.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Shows the share button to a user signed into Firebase and the login button to anyone else.
     * It is also called after a successful Firebase sign-in.
     */
    public void setUserData() {
        // check if user signed in firebase
        com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            share_button.setVisibility(View.VISIBLE);
            login_button.setVisibility(View.GONE);
            setShareContent();
        } else {
            share_button.setVisibility(View.GONE);
            login_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text from the exercise title, the workout date and one line per set, such as
     * Set 1:Weight 80.0,Reps 10.0, and hands it to the share button. With no sets, the share
     * content is cleared.
     */
    private void setShareContent() {
        String dateString = new SimpleDateFormat("dd MMMM yyyy HH:mm",
                Locale.getDefault()).format(new Date(itemWorkout.getDateWorkout()));
        String content = itemExercise.getTitle() + " " + dateString + "\n";

        if (arrayListSets.size() > 0) {
            for (int i = 0; i < arrayListSets.size(); i++) {
                content += "Set " + (i + 1) + ":";

                ArrayList<SetValue> arrayListVal = arrayListSets.get(i).getValues();
                for (SetValue item: arrayListVal) {
                    content += item.getMeasurement().getTitle() + " "
                            + item.getValue() + ",";
                }

                content += "\n";
            }

            // create content for share button
            com.facebook.share.model.ShareLinkContent content2 = new com.facebook.share.model.ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(content)
                    .setContentUrl(Uri.parse("http://fitness-journal.example"))
                    .build();
            share_button.setShareContent(content2);
        } else {
            share_button.setShareContent(null);
        }
    }

    private void handleFacebookAccessToken(com.facebook.AccessToken token) {
        Log.d(LOG_TAG, "handleFacebookAccessToken");
        // Exchanges the Facebook token for a Firebase credential and signs in. The completion
        // listener is tied to this activity, so the Tasks API drops it when the activity stops.
        com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
                        Log.d(LOG_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // If sign in fails, display a message to the user, otherwise
                        // refresh the share and login buttons.
                        if (!task.isSuccessful()) {
                            Log.w(LOG_TAG, "signInWithCredential", task.getException());
                            Toast.makeText(ProcessExerciseActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            setUserData();
                        }
                    }
                });
    }

    /**
     * Posts the Facebook profile fields, plus the stored country code or an empty string, as a
     * form to a remote endpoint through the app's Volley queue.
     */
    public void sendMailchimpData(final String email, final String firstName, final String gender) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        final String countryCode = sharedPreferences.getString(getString(R.string.pref_fb_user_country_code), "");

        // The parameters below are sent as the form body.
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, "https://fitness-journal.example/android/send_mailchimp_data.php",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG_TAG, "Response Register Email: " + response);

                        try {
                            JSONObject jResponse = new JSONObject(response);
                            String status = jResponse.getString("status");

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("fname", firstName);
                params.put("country", countryCode);
                params.put("gender", gender);
                return params;
            }
        };

        // Caching is turned off so each call reaches the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_get_email");
    }

    /**
     * Sends the same event name, with no parameters, to each of the four analytics libraries.
     */
    private void logEvent(String event) {
        YandexMetrica.reportEvent(event);
        FlurryAgent.logEvent(event);

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(event, bundle);
        logger.logEvent(event);
    }

    /**
     * Set by long presses on the length buttons and cleared on release. They are package-private
     * so TimerAutoRepeatTask can read them.
     */
    boolean autoIncrement, autoDecrement;

}
