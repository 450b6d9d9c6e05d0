/*
 * Handles each incoming FCM data message. It first applies the saved app language to this
 * service's resources, then logs a "cn_receive" event to Firebase Analytics, the Facebook app
 * events logger and Yandex Metrica. It then picks a notification by the message's "type" field.
 * "simple", "quote" and any other or missing type are shown only while the every-day notification
 * preference is on, but "ads" is always shown and opens its link. The quote and app notifications
 * also log "cn_foreground" and open MainActivity with the type as an extra.
 */
package com.obbetix.log.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obbetix.log.R;
import com.obbetix.log.ui.MainActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Both analytics clients are created anew in onMessageReceived; showQuoteNotification and
     * showAppNotification log through them, so they must only be called after onMessageReceived
     * has set them.
     */
    private AppEventsLogger appEventsLogger;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Every kind of notification is posted with this one ID, so a new notification replaces
     * whichever one from this service is still showing.
     */
    private final int notificationId = 101;
    //используется для получения статистики
    private String messageType = "default";

    public MyFcmListenerService() {
    }

    /**
     * Runs once per data message: sets the locale, logs the receive event, then dispatches on the
     * type. The type is kept in the messageType field for the show methods to log and pass on.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString(getString(R.string.pref_language),
                getString(R.string.pref_default_language));
        // Setting the default locale and updating the resource configuration makes later getString
        // calls, such as the quote and app-name titles, resolve in the user's chosen language
        // rather than the system one.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appEventsLogger = AppEventsLogger.newLogger(this);
        Map<String, String> data = remoteMessage.getData();
        String title_data = data.get("title");
        String message = data.get("message");
        // A message without a "type" key leaves this null; it is then logged as a null category
        // and falls to the last branch below.
        messageType = data.get("type");
        SharedPreferences valuesPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so notifications show until the user turns the preference off.
        boolean isEnableEveryDay = valuesPreference.getBoolean(getString(R.string.pref_notification_every_day), true);

        // Whole seconds since the epoch as a decimal string, e.g. 5999 ms gives "5".
        String t = Long.valueOf(System.currentTimeMillis()/1000).toString();

        Bundle analytic_data_google = new Bundle();
        analytic_data_google.putString("category", messageType);
        // Both time keys get the same device time; no separate server time is read from the
        // message.
        analytic_data_google.putString("message_time", t);
        analytic_data_google.putString("message_device_time", t);
        firebaseAnalytics.logEvent("cn_receive",analytic_data_google);

        // The same Bundle, category and times included, goes to the Facebook logger under the same
        // event name.
        appEventsLogger.logEvent("cn_receive",analytic_data_google);

        Map<String, Object> analytic_data_yandex = new HashMap<String, Object>();
        analytic_data_yandex.put("category", messageType);
        analytic_data_yandex.put("message_time", t);
        analytic_data_yandex.put("message_device_time", t);

        // Only the Yandex map carries this fixed application tag.
        analytic_data_yandex.put("Application", "com.obbetix.log");

        YandexMetrica.reportEvent("cn_receive",analytic_data_yandex);

        // Comparing from the constant side lets a null type reach the final else without a
        // NullPointerException.
        if ("simple".equals(messageType)) {
            if (isEnableEveryDay) {
                showAppNotification(title_data, message);
            }
        } else if ("ads".equals(messageType)) {
            // An absent "link" key gives null here, which showAdNotification accepts.
            String link = data.get("link");
            showAdNotification(title_data, message, link);
        } else if ("quote".equals(messageType)){
            if (isEnableEveryDay) {
                showQuoteNotification(title_data, message);
            }
        } else {
            if (isEnableEveryDay) {
                showAppNotification(title_data, message);
            }
        }
    }

    /**
     * Logs "cn_foreground", then shows the message under the localized "quote" title; the title
     * argument is not used for the text.
     */
    private void showQuoteNotification(String title, String message) {
        String t = Long.valueOf(System.currentTimeMillis()/1000).toString();

        Bundle analytic_data_google = new Bundle();
        analytic_data_google.putString("category", messageType);
        analytic_data_google.putString("message_time", t);
        analytic_data_google.putString("message_device_time", t);
        firebaseAnalytics.logEvent("cn_foreground",analytic_data_google);

        appEventsLogger.logEvent("cn_foreground",analytic_data_google);

        Map<String, Object> analytic_data_yandex = new HashMap<String, Object>();
        analytic_data_yandex.put("category", messageType);
        analytic_data_yandex.put("message_time", t);
        analytic_data_yandex.put("message_device_time", t);

        analytic_data_yandex.put("Application", "com.obbetix.log");

        YandexMetrica.reportEvent("cn_foreground",analytic_data_yandex);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(getString(R.string.quote));
        notificationBuilder.setContentText(message);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        // Before Lollipop the launcher bitmap serves as the small icon; from Lollipop on a
        // separate drawable is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_fitness_center_black_24dp);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared, so the tap
        // returns to it rather than stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("type", "notification");
        resultIntent.putExtra("type_notify", messageType);
        // The request code is the current millisecond time truncated to an int, so successive
        // notifications usually get distinct PendingIntents. With an equal request code and
        // intent, FLAG_UPDATE_CURRENT would instead overwrite the extras of the earlier one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                (int)Calendar.getInstance().getTimeInMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Same flow as showQuoteNotification, except that the title is the app name and the Google and
     * Facebook bundle also carries an "event_name" key.
     */
    private void showAppNotification(String title, String message) {
        String t = Long.valueOf(System.currentTimeMillis()/1000).toString();

        Bundle analytic_data_google = new Bundle();
        analytic_data_google.putString("event_name", "cn_foreground");
        analytic_data_google.putString("category", messageType);
        analytic_data_google.putString("message_time", t);
        analytic_data_google.putString("message_device_time", t);
        firebaseAnalytics.logEvent("cn_foreground",analytic_data_google);

        appEventsLogger.logEvent("cn_foreground",analytic_data_google);

        Map<String, Object> analytic_data_yandex = new HashMap<String, Object>();
        analytic_data_yandex.put("category", messageType);
        analytic_data_yandex.put("message_time", t);
        analytic_data_yandex.put("message_device_time", t);

        analytic_data_yandex.put("Application", "com.obbetix.log");

        YandexMetrica.reportEvent("cn_foreground",analytic_data_yandex);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // The title comes from resources, so the message's own title is not shown for simple or
        // unknown types.
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_fitness_center_black_24dp);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("type", "notification");
        resultIntent.putExtra("type_notify", messageType);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                (int)Calendar.getInstance().getTimeInMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Unlike the other two kinds, this logs no analytics, shows the message's own title and no
     * large icon, and opens a URL instead of MainActivity.
     */
    private void showAdNotification(String title, String message, String link) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setAutoCancel(true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_info_outline_black_24dp);
        }

        // An ACTION_VIEW intent with the link as data lets the system pick an app, such as a
        // browser, that can open the URL.
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        // A message without a link opens no page.
        if (link != null) {
            resultIntent.setData(Uri.parse(link));
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                (int)Calendar.getInstance().getTimeInMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
