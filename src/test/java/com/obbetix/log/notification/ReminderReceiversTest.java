/*
 * Checks the reminder alarms from start to finish under Robolectric. Rows go straight into the
 * app's notification table, a BOOT_COMPLETED broadcast makes the app schedule alarms, and each
 * alarm's PendingIntent is sent with the main looper idled, so its receiver runs as if the alarm
 * fired. Alarms are told apart by the receiver class in their saved intent, and notifications are
 * read from the shadow NotificationManager by id. Preferences switch each kind off, and
 * TestDb.reset after each test gives the next one a fresh database.
 */
package com.obbetix.log.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout reminders and the daily quote: set again by BOOT_COMPLETED, fired from the alarms as
 * Android fires them, shown in the NotificationManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderReceiversTest {

    /**
     * One hour in milliseconds. Reminder times below are now plus or minus multiples of this.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Uses the time as the notification id as well, so reminders at different times get different
     * ids. Every reminder belongs to workout 1.
     */
    private void addReminder(long time, String type) {
        ContentValues cv = new ContentValues();
        cv.put("id_notification", time);
        cv.put("id_workout", 1);
        cv.put("time_notification", time);
        cv.put("type_notification", type);
        FitnessDatabaseHelper.getInstance(context).getWritableDatabase().insert("NotificationsTable", null, cv);
    }

    /**
     * sendBroadcast only queues the delivery. Idling the main looper runs the boot receivers
     * before the caller inspects the alarms.
     */
    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the scheduled alarms whose saved intent names the given receiver class. An alarm
     * whose intent has no component would throw a NullPointerException here.
     */
    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /**
     * Sending the PendingIntent delivers its broadcast, and idling then runs the receiver,
     * including any alarm it schedules again.
     */
    private void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * commit writes at once, so the receiver sees the new value the next time it fires.
     */
    private void setPref(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(key), value).commit();
    }

    /**
     * Same time of day on the next calendar day, moved to 8:00. Seconds and milliseconds keep the
     * current values, so the result can be up to a minute after 8:00:00.
     */
    private static long tomorrowAtEight() {
        Calendar eight = Calendar.getInstance();
        eight.add(Calendar.DAY_OF_YEAR, 1);
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        return eight.getTimeInMillis();
    }

    /** Taps the notification, starts the activity it opens and saves its screen. */
    private Activity tap(Notification notification, String screen) throws Exception {
        // Rebuilds the expanded layout from the posted notification, so the screenshot shows what
        // the shade would show.
        View view = Notification.Builder.recoverBuilder(context, notification).createBigContentView()
                .apply(context, new FrameLayout(context));
        Activity shade = Robolectric.buildActivity(Activity.class).setup().get();
        shade.setContentView(view);
        Screens.save(shade, screen + "_notification");

        // A tap must open MainActivity with type "notification". The activity is then built from
        // that same intent, so its handling of the extra is exercised too.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("notification", started.getStringExtra("type"));
        Activity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Screens.save(activity, screen);
        return activity;
    }

    @Test
    public void bootSetsFutureRemindersAndTheDailyQuoteAgain() {
        // Worked example: with now = T the rows sit at T − 1 h, T + 1 h and T + 2 h. Only the two
        // future ones should get alarms after boot.
        long now = System.currentTimeMillis();
        addReminder(now - HOUR, "one");
        addReminder(now + HOUR, "one");
        addReminder(now + 2 * HOUR, "two");
        // the app's start set the daily alarm first: take it away, so that the boot must set it
        assertEquals(1, alarmsFor(NotificationEveryDayReceiver.class).size());
        // FLAG_NO_CREATE only looks up the existing PendingIntent with request code 11111 for this
        // receiver and does not make a new one. Since it equals the scheduled one, cancelling it
        // removes that alarm.
        alarms.cancel(PendingIntent.getBroadcast(context, 11111,
                new Intent(context, NotificationEveryDayReceiver.class), PendingIntent.FLAG_NO_CREATE));
        assertEquals(0, alarmsFor(NotificationEveryDayReceiver.class).size());

        boot();

        List<ScheduledAlarm> reminders = alarmsFor(NotificationWorkoutReceiver.class);
        // The past reminder is skipped, and the two remaining alarms trigger at exactly the stored
        // times.
        assertEquals(2, reminders.size());
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : reminders) {
            times.add(alarm.getTriggerAtMs());
        }
        assertTrue(times.contains(now + HOUR) && times.contains(now + 2 * HOUR));
        List<ScheduledAlarm> daily = alarmsFor(NotificationEveryDayReceiver.class);
        assertEquals(1, daily.size());
        // RTC_WAKEUP means the trigger is wall-clock time and the alarm wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, daily.get(0).getType());
        // Tomorrow 8:00, within the minute the receiver leaves unrounded.
        assertTrue(Math.abs(daily.get(0).getTriggerAtMs() - tomorrowAtEight()) < 60 * 1000);
    }

    @Test
    public void firedReminderShowsItsTextAndOpensMainActivity() throws Exception {
        long now = System.currentTimeMillis();
        addReminder(now + HOUR, "one");
        addReminder(now + 2 * HOUR, "two");
        boot();

        // Each alarm is checked right after it fires, because both reminders post under id 201 and
        // the later one replaces the earlier.
        for (ScheduledAlarm alarm : alarmsFor(NotificationWorkoutReceiver.class)) {
            fire(alarm);
            Notification shown = shadowOf(notifications).getNotification(201);
            // The expected text is chosen by trigger time: the alarm at now + 1 h expects the
            // 1-hour string, the one at now + 2 h the 2-hour string.
            String expected = context.getString(alarm.getTriggerAtMs() == now + HOUR
                    ? R.string.notification_workout_1hour : R.string.notification_workout_2hour);
            assertEquals(expected, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(context.getString(R.string.app_name),
                    shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        // Taps whatever is left under id 201, which comes from the last alarm fired.
        assertNotNull(tap(shadowOf(notifications).getNotification(201), "reminder"));

        notifications.cancelAll();
        // With the schedule preference false, firing a reminder posts nothing, so the manager
        // holds zero notifications.
        setPref(R.string.pref_notification_schedule, false);
        fire(alarmsFor(NotificationWorkoutReceiver.class).get(0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void dailyQuoteShowsAQuoteAndComesAgainTomorrow() throws Exception {
        // This test adds no reminder rows, so boot only sets the daily alarm.
        boot();
        fire(alarmsFor(NotificationEveryDayReceiver.class).get(0));

        Notification shown = shadowOf(notifications).getNotification(123);
        assertEquals(context.getString(R.string.quote), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        SQLiteDatabase db = FitnessDatabaseHelper.getInstance(context).getWritableDatabase();
        // The text must be exactly a quote's title, " - " and author. A count of 1 also rules out
        // text that matches no stored quote.
        Cursor c = db.rawQuery("SELECT * FROM QuotesTable WHERE title || ' - ' || author = ?", new String[]{text});
        assertEquals(1, c.getCount());
        c.close();
        tap(shown, "daily_quote");

        // Set again for tomorrow at 8:00 sharp: one daily alarm, not a second one.
        List<ScheduledAlarm> daily = alarmsFor(NotificationEveryDayReceiver.class);
        assertEquals(1, daily.size());
        // tomorrowAtEight keeps the current seconds and milliseconds. Clearing them gives the
        // exact trigger the receiver is expected to set.
        Calendar eight = Calendar.getInstance();
        eight.setTimeInMillis(tomorrowAtEight());
        eight.set(Calendar.SECOND, 0);
        eight.set(Calendar.MILLISECOND, 0);
        assertEquals(eight.getTimeInMillis(), daily.get(0).getTriggerAtMs());

        // Off: no quote, but the alarm still comes the next day.
        notifications.cancelAll();
        setPref(R.string.pref_notification_every_day, false);
        // Fires the alarm scheduled before the switch, so the receiver runs with the preference
        // off.
        fire(daily.get(0));
        assertNull(shadowOf(notifications).getNotification(123));
        // A count of 1 also shows that rescheduling replaced the old alarm instead of adding a
        // second one.
        assertEquals(1, alarmsFor(NotificationEveryDayReceiver.class).size());
    }
}
