/*
 * Posts the daily quote: each alarm switches the locale to the saved language, draws one random
 * row from QuotesTable into quoteText, posts it if the daily-quote preference is on, and re-arms
 * the same alarm for the next morning. showNotification reads the context, logger and quoteText
 * fields that onReceive fills, so it only works after that setup on the same instance.
 * setNextAlarm is static and takes its own Context, so it can be called without a receiver
 * instance.
 */
package com.obbetix.log.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.ui.MainActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Daily receiver that applies the saved language, picks a quote text and posts it when the
 * preference allows, then sets the alarm again for the next day at 8:00.
 */
public class NotificationEveryDayReceiver extends BroadcastReceiver {

    private final String logTag = "myLogs";
    /**
     * Kept apart from the 201 used by NotificationWorkoutReceiver, so a quote and a workout
     * reminder do not replace each other.
     */
    private final int notificationId = 123;
    /**
     * Set on every broadcast before showNotification runs, because showNotification takes no
     * parameters.
     */
    private Context context;
    private SQLiteDatabase database;
    private FitnessDatabaseHelper dbHelper;
    private AppEventsLogger facebookEvents;
    private FirebaseAnalytics firebaseEvents;

    /**
     * Starts empty; onReceive always sets it, either from a row or from the fallback string,
     * before showNotification reads it.
     */
    private String quoteText = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String setLanguage = mPrefs.getString(context.getString(R.string.pref_language),
                context.getString(R.string.pref_default_language));
        // The saved preference is treated as a language code. Updating the resources'
        // configuration makes the later getString calls (fallback text, notification title) return
        // that language instead of the device's.
        Locale locale = new Locale(setLanguage);
        // This changes the default locale for the whole process, not just this receiver.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        this.context = context;

        facebookEvents = AppEventsLogger.newLogger(context);
        firebaseEvents = FirebaseAnalytics.getInstance(context);

        dbHelper = FitnessDatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();

        // Read with a default of true: the quote is shown unless the user turned it off.
        boolean isNotificationEveryDay = mPrefs.getBoolean(context.getString(R.string.pref_notification_every_day), true);

        // Pick one random quote, falling back to the default text when the table is empty
        Cursor c = database.rawQuery("SELECT * FROM QuotesTable ORDER BY RANDOM() LIMIT 1", null);

        // With LIMIT 1 the loop runs at most once. A row with title "Rest" and author "Anon" gives
        // "Rest - Anon".
        if (c.moveToFirst()) {
            do {
                String title = c.getString(c.getColumnIndex("title"));
                String author = c.getString(c.getColumnIndex("author"));
                quoteText = title + (" - ") + author;
            } while (c.moveToNext());
        } else {
            quoteText = this.context.getString(R.string.notification_every_day_text);

        }
        // Closed before anything is posted, so the cursor is released even when the preference
        // turns the quote off.
        c.close();

        if (isNotificationEveryDay) {
            showNotification();
        }
        // The alarm fires once, so it is set again for tomorrow even when the quote is off.
        setNextAlarm(context);
    }

    /**
     * Logs a cn_foreground event to Firebase and Facebook, then builds and posts the quote with
     * the shared quoteText.
     */
    private void showNotification() {

        // Epoch milliseconds are divided by 1000 and turned into a string of whole seconds. For
        // example, 12345678 ms becomes "12345".
        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("category", "local");
        firebaseBundle.putString("message_time", time);
        firebaseBundle.putString("message_device_time", time);
        firebaseEvents.logEvent("cn_foreground", firebaseBundle);

        // The same Bundle is passed to the Facebook logger, so both services get identical
        // parameters.
        facebookEvents.logEvent("cn_foreground", firebaseBundle);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(context.getString(R.string.quote));
        notificationBuilder.setContentText(quoteText);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // BigTextStyle lets a long quote expand past the single collapsed line.
        style.bigText(quoteText);
        notificationBuilder.setStyle(style);
        // Default sound and vibration (DEFAULT_SOUND | DEFAULT_VIBRATE).
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // Tapping the notification also removes it.
        notificationBuilder.setAutoCancel(true);
        // Below API 21 the launcher mipmap is used as the small icon; from 21 on the fitness
        // drawable is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_fitness_center_black_24dp);
        }

        // A tap opens MainActivity with extras marking the launch as a local notification.
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one.
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("type", "notification");
        resultIntent.putExtra("type_notify", "local");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the current time in milliseconds cast to int. The cast keeps only
        // the low 32 bits, so it can be negative. Posts made at different milliseconds get
        // separate PendingIntents rather than sharing one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int)
                Calendar.getInstance().getTimeInMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // Fixed id 123 means today's quote replaces yesterday's if it is still shown.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Tomorrow at 8:00, under the request code NotificationRebootReceiver uses (11111), so the one
     * daily alarm is replaced, never doubled.
     */
    public static void setNextAlarm(Context context) {
        // No extras are attached; the receiver needs nothing from the intent.
        Intent intentNotify = new Intent(context, NotificationEveryDayReceiver.class);
        PendingIntent pendingIntentNotify = PendingIntent.getBroadcast(context, 11111, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar alarmStartTime = Calendar.getInstance();
        // The day is added before the clock fields are set, so the target is always the next
        // calendar day at 8:00:00.000. A call at 23:50 or at 00:10 therefore both aim at the
        // following 8:00, never today's.
        alarmStartTime.add(Calendar.DAY_OF_YEAR, 1);
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 8);
        alarmStartTime.set(Calendar.MINUTE, 0);
        alarmStartTime.set(Calendar.SECOND, 0);
        alarmStartTime.set(Calendar.MILLISECOND, 0);
        long millis = alarmStartTime.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Below API 19 plain set is used. From 19 to 22 setExact is used. From 23 on,
        // setExactAndAllowWhileIdle lets the alarm fire at the set time even while the device is
        // idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntentNotify);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntentNotify);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntentNotify);
        }
    }

}
