/*
 * Re-arms pending alarms without checking the intent's action. Every NotificationsTable row whose
 * time_notification is later than now becomes an exact wake-up alarm for
 * NotificationWorkoutReceiver, carrying the row's type as a marshalled Label. The daily quote
 * alarm is then set for the next day at 8:00. The context field is assigned first in onReceive
 * because setAlarm reads it.
 */
package com.obbetix.log.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.ParcelConverter;
import com.obbetix.log.model.Label;

import java.util.Calendar;

public class NotificationRebootReceiver extends BroadcastReceiver {

    /**
     * Needed by setAlarm and scheduleEveryDayAlarm, which take no Context parameter.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        FitnessDatabaseHelper dbHelper;
        SQLiteDatabase database;
        dbHelper = FitnessDatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        // Current epoch milliseconds as text, joined straight into the SQL. The rows'
        // time_notification values are compared in the same unit.
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // Re-register every workout notification that is still in the future
        String selectQuery = "SELECT * FROM NotificationsTable WHERE time_notification>" + time;
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                long id_notification = c.getLong(c.getColumnIndex("id_notification"));
                long time_notification = c.getLong(c.getColumnIndex("time_notification"));
                String type_notification = c.getString(c.getColumnIndex("type_notification"));

                Intent intentNotification = new Intent(context, NotificationWorkoutReceiver.class);
                // The type string travels as a Label marshalled to bytes under the "parce" key,
                // which NotificationWorkoutReceiver unmarshalls with Label.CREATOR.
                Label label = new Label(type_notification);
                byte[] bytes = ParcelConverter.marshall(label);
                intentNotification.putExtra("parce", bytes);
                // The request code is the alarm time cast to int. Two rows with the same time get
                // the same PendingIntent, and FLAG_UPDATE_CURRENT leaves the later row's extras in
                // place, so only one alarm remains.
                PendingIntent pIntentNotification = PendingIntent.getBroadcast(context, (int) time_notification, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                setAlarm(pIntentNotification, time_notification);

                // Only the row id is logged; the type and time are not.
                Log.d("myLogs", "Notification: " + id_notification);

            } while (c.moveToNext());
        }
        c.close();

        scheduleEveryDayAlarm();
    }

    /**
     * Uses the same request code 11111 as NotificationEveryDayReceiver.setNextAlarm, so it
     * replaces that alarm instead of adding a second. Seconds and milliseconds are not cleared
     * here. A call at 22:15:37.250 targets 8:00:37.250 the next day.
     */
    private void scheduleEveryDayAlarm() {

        Intent intentNotify = new Intent(context, NotificationEveryDayReceiver.class);
        PendingIntent pendingIntentNotify = PendingIntent.getBroadcast(context, 11111, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tomorrow at 8:00
        Calendar alarmStartTime = Calendar.getInstance();
        // Calendar.getInstance already holds the current time, so setting it again does not change
        // the result.
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        alarmStartTime.add(Calendar.DAY_OF_YEAR, 1);
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 8);
        alarmStartTime.set(Calendar.MINUTE, 0);

        setAlarm(pendingIntentNotify, alarmStartTime.getTimeInMillis());
    }

    /**
     * Chooses the alarm call by API level: set below 19, setExact from 19 to 22, and
     * setExactAndAllowWhileIdle from 23. Every level falls into exactly one branch.
     */
    private void setAlarm(PendingIntent pendingIntent, long millis) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } else if (android.os.Build.VERSION_CODES.KITKAT <= currentapiVersion && currentapiVersion < android.os.Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } else if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
    }


}
