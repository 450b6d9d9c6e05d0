package com.obbetix.log.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;

import java.util.Locale;

/**
 * Daily receiver that applies the saved language and picks a quote text; it only fills quoteText
 * and posts nothing itself.
 */
public class NotificationEveryDayReceiver extends BroadcastReceiver {

    private final String logTag = "myLogs";
    private final int notificationId = 123;
    private Context context;
    private SQLiteDatabase database;
    private FitnessDatabaseHelper dbHelper;
    private AppEventsLogger facebookEvents;
    private FirebaseAnalytics firebaseEvents;

    private String quoteText = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String setLanguage = mPrefs.getString(context.getString(R.string.pref_language),
                context.getString(R.string.pref_default_language));
        // The language preference is applied before any string is loaded so later getString calls
        // return text in the chosen locale.
        Locale locale = new Locale(setLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        this.context = context;

        facebookEvents = AppEventsLogger.newLogger(context);
        firebaseEvents = FirebaseAnalytics.getInstance(context);

        dbHelper = FitnessDatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();

        // Read with a default of true, but not consulted further in this method.
        boolean isNotificationEveryDay = mPrefs.getBoolean(context.getString(R.string.pref_notification_every_day), true);

        // Pick one random quote, falling back to the default text when the table is empty
        Cursor c = database.rawQuery("SELECT * FROM QuotesTable ORDER BY RANDOM() LIMIT 1", null);

        // LIMIT 1 means the loop body runs at most once; an empty QuotesTable falls through to the
        // default resource text.
        if (c.moveToFirst()) {
            do {
                String title = c.getString(c.getColumnIndex("title"));
                String author = c.getString(c.getColumnIndex("author"));
                // A null title or author is concatenated as the text "null".
                quoteText = title + (" - ") + author;
            } while (c.moveToNext());
        } else {
            quoteText = this.context.getString(R.string.notification_every_day_text);

        }
        // The cursor is closed on both paths; the shared helper's database is left open.
        c.close();

    }


}
