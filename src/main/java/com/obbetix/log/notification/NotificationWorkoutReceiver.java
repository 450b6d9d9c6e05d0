/*
 * Handles a workout reminder alarm. It applies the saved language, unmarshalls the Label from the
 * "parce" extra to get the reminder type, logs cn_receive to Firebase, Facebook and YandexMetrica,
 * and posts the reminder only if the schedule preference is on. showNotification relies on the
 * context, logger and reminderType fields that onReceive fills, so it must run after that setup.
 * Each path logs the same time value as whole epoch seconds.
 */
package com.obbetix.log.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.ParcelConverter;
import com.obbetix.log.R;
import com.obbetix.log.model.Label;
import com.obbetix.log.ui.MainActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationWorkoutReceiver extends BroadcastReceiver {

    private final String logTag = "myLogs";
    private Context context;
    /**
     * Set only for the types "one" and "two". For any other type it keeps its earlier value, which
     * is null on a new instance.
     */
    private String message;

    private AppEventsLogger facebookEvents;
    private FirebaseAnalytics firebaseEvents;

    /**
     * The Label's text, as written by NotificationRebootReceiver from the row's type_notification
     * column.
     */
    private String reminderType;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String setLanguage = mPrefs.getString(context.getString(R.string.pref_language),
                context.getString(R.string.pref_default_language));
        // Changing the default locale and the resource configuration makes the message strings
        // come out in the saved language.
        Locale locale = new Locale(setLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        this.context = context;

        // The "parce" key and Label.CREATOR must match how NotificationRebootReceiver marshalled
        // the extra, or the bytes will not read back as a Label.
        Label label = ParcelConverter.unmarshall(intent.getByteArrayExtra("parce"), Label.CREATOR);
        reminderType = label.getText();

        facebookEvents = AppEventsLogger.newLogger(context);
        firebaseEvents = FirebaseAnalytics.getInstance(context);

        Log.d("myLogs", "Notification workout receiver start");

        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("category", "local");
        firebaseBundle.putString("message_time", time);
        firebaseBundle.putString("message_device_time", time);
        // cn_receive is logged before the preference check, so every delivery is counted even when
        // the notification stays hidden.
        firebaseEvents.logEvent("cn_receive", firebaseBundle);

        // Facebook receives the same Bundle as Firebase.
        facebookEvents.logEvent("cn_receive", firebaseBundle);

        // Carries the same fields as the Bundle, plus the fixed "Application" entry with the
        // package name.
        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put("Application", "com.obbetix.log");
        eventAttributes.put("category", "local");
        eventAttributes.put("message_time", time);
        eventAttributes.put("message_device_time", time);
        YandexMetrica.reportEvent("cn_receive", eventAttributes);


        // Defaults to true, so reminders show unless the schedule preference has been turned off.
        boolean mastShowNotification = mPrefs.getBoolean(context
                .getString(R.string.pref_notification_schedule), true);

        if (mastShowNotification) {
            showNotification();
        }
    }

    /**
     * Logs cn_foreground to all three analytics services, then picks the message by reminder type
     * and posts it.
     */
    private void showNotification() {

        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("category", "local");
        firebaseBundle.putString("message_time", time);
        firebaseBundle.putString("message_device_time", time);
        firebaseEvents.logEvent("cn_foreground", firebaseBundle);

        facebookEvents.logEvent("cn_foreground", firebaseBundle);

        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put("Application", "com.obbetix.log");
        eventAttributes.put("category", "local");
        eventAttributes.put("message_time", time);
        eventAttributes.put("message_device_time", time);
        YandexMetrica.reportEvent("cn_foreground", eventAttributes);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));

        // "one" selects the one-hour string and "two" the two-hour string. These are the only
        // types compared.
        if (reminderType.equals("one")) {
            message = context.getString(R.string.notification_workout_1hour);
        } else if (reminderType.equals("two")) {
            message = context.getString(R.string.notification_workout_2hour);
        }
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        notificationBuilder.setStyle(style);
        // Default sound and vibration (DEFAULT_SOUND | DEFAULT_VIBRATE).
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        // Below API 21 the launcher mipmap is the small icon; from 21 on the fitness drawable is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_fitness_center_black_24dp);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("type", "notification");
        resultIntent.putExtra("type_notify", "local");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The current milliseconds cast to int act as the request code, so each post gets its own
        // PendingIntent for MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int)
                Calendar.getInstance().getTimeInMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // A fixed id means a newer workout reminder replaces one that is still shown. It does not
        // collide with the daily quote's 123.
        int notifyId = 201;
        notificationManager.notify(notifyId, notificationBuilder.build());

    }

}
