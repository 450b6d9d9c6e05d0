/*
 * Exercises the app's Firebase messaging and token-refresh services under Robolectric. For each
 * Firebase action it asks the package manager which service the manifest registers and starts that
 * service with a prepared intent. The first test sends data messages of three types and checks the
 * notification, where a tap leads and how the every-day preference mutes some types. The second
 * test records the registration request in a local HTTPS server, then stops the server and checks
 * the failure path. Screenshots go through Screens, which is why native graphics mode is on.
 */
package com.obbetix.log.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.server.RegisterFcmServer;
import com.obbetix.log.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FCM data messages and token refresh, delivered as the push stand-ins do: by starting the service
 * the manifest names for the Firebase action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcmServicesTest {

    /**
     * Both fields belong to each test instance and point at the Robolectric application created
     * for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Starts the service the manifest declares for the action, with the intent as its start. */
    @SuppressWarnings("unchecked")
    private void deliver(String action, Intent intent) throws Exception {
        // Setting the package limits matching to this app's own services. If the manifest declares
        // none for the action, info is null and the next line fails with a NullPointerException.
        ResolveInfo info = context.getPackageManager()
                .resolveService(new Intent(action).setPackage(context.getPackageName()), 0);
        // The cast is unchecked because the class is only known at runtime, from the manifest
        // entry.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // create and then startCommand(0, 1) run onCreate and onStartCommand on the test thread
        // with start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Clears all notifications first, so a null result means this message posted nothing under id
     * 101, rather than an earlier one still being there. Null extras such as a missing link are
     * still put into the intent.
     */
    private Notification message(String type, String title, String message, String link) throws Exception {
        notifications.cancelAll();
        Intent intent = new Intent().putExtra("type", type).putExtra("title", title)
                .putExtra("message", message).putExtra("link", link);
        deliver("com.google.firebase.MESSAGING_EVENT", intent);
        return shadowOf(notifications).getNotification(101);
    }

    /**
     * A missing extra makes toString throw a NullPointerException, which fails the test at that
     * point.
     */
    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void dataMessagesShowTheirNotifications() throws Exception {
        // Storing "de" as the chosen language before any message lets the next check confirm that
        // handling a message applies it to the default locale.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_language), "de").commit();

        Notification simple = message("simple", "Hi", "Time to train", null);
        assertEquals("de", Locale.getDefault().getLanguage());
        // For "simple" the title is the app name, not the "Hi" sent in the title extra.
        assertEquals(context.getString(R.string.app_name), text(simple, Notification.EXTRA_TITLE));
        assertEquals("Time to train", text(simple, Notification.EXTRA_TEXT));

        Notification quote = message("quote", "Hi", "No pain, no gain", null);
        // A "quote" uses the quote string as its title and big-text style, so its message is read
        // from EXTRA_BIG_TEXT.
        assertEquals(context.getString(R.string.quote), text(quote, Notification.EXTRA_TITLE));
        assertEquals("No pain, no gain", text(quote, Notification.EXTRA_BIG_TEXT));
        // A plain activity hosts the expanded view rebuilt from the posted notification, so the
        // shade's look can be saved.
        Activity shade = Robolectric.buildActivity(Activity.class).setup().get();
        shade.setContentView(Notification.Builder.recoverBuilder(context, quote).createBigContentView()
                .apply(context, new FrameLayout(context)));
        Screens.save(shade, "fcm_quote_notification");
        // Sending the content intent records the started activity on the shadow application
        // instead of running it. The activity must be MainActivity, with the message type passed
        // on as type_notify.
        quote.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("quote", opened.getStringExtra("type_notify"));
        Activity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Screens.save(activity, "fcm_quote");

        // An "ads" message keeps its own title. A tap sends an ACTION_VIEW intent for the link,
        // not an intent for the app's activity.
        Notification ads = message("ads", "Sale", "Half price", "https://fitness-app.example/sale");
        assertEquals("Sale", text(ads, Notification.EXTRA_TITLE));
        assertEquals("Half price", text(ads, Notification.EXTRA_TEXT));
        Intent link = shadowOf(ads.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://fitness-app.example/sale"), link.getData());

        // Turned off: "simple" and "quote" show nothing; "ads" ignores the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_notification_every_day), false).commit();
        assertNull(message("simple", "Hi", "Time to train", null));
        assertNull(message("quote", "Hi", "No pain, no gain", null));
        // The "ads" notification is posted under the same id 101 as the other types.
        assertEquals("Half price", text(message("ads", "Sale", "Half price", "https://fitness-app.example/sale"),
                Notification.EXTRA_TEXT));
    }

    @Test
    public void tokenRefreshRegistersWithTheAppServer() throws Exception {
        // The nanoTime suffix gives each run its own file, so the one-line check below only sees
        // this run's request.
        File kept = new File("target/server/registrations-" + System.nanoTime() + ".txt");
        // The assertions below expect the server to write each request it receives as one line of
        // &-joined fields to kept.
        RegisterFcmServer server = new RegisterFcmServer(kept);
        // The default factory applies to the whole process, so the old one is saved and restored
        // in finally to keep it out of later tests.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        try {
            // Token refresh comes with an empty intent. The services it starts are only recorded
            // on the shadow application, so they are drained below.
            deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent());
            // The app's start binds the billing service first: the refresh's start comes last.
            Intent registration = null;
            // Drains every recorded start and keeps the last one. If nothing was started,
            // registration stays null and the next assertion throws a NullPointerException.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                registration = next;
            }
            assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
            // Runs the registration with the exact intent the refresh handler built.
            Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

            // Polls for up to 200 × 100 ms, about 20 s, until the server has written something.
            // The request finishes off the test thread, so an immediate read could find an empty
            // file.
            for (int i = 0; i < 200 && (!kept.exists() || kept.length() == 0); i++) {
                Thread.sleep(100);
            }
            List<String> lines = Files.readAllLines(kept.toPath());
            // Exactly one line, so a repeated request from the app would also fail here.
            assertEquals(1, lines.size());
            // Splitting on & turns the body into name=value fields, so these checks do not depend
            // on field order.
            List<String> fields = Arrays.asList(lines.get(0).split("&"));
            String token = FirebaseInstanceId.getInstance().getToken();
            // The token is compared in form-encoded UTF-8, the way it appears in the request body.
            assertTrue(fields.contains("token=" + URLEncoder.encode(token, "UTF-8")));
            assertTrue(fields.contains("premium=0"));
            assertTrue(fields.contains("language=en"));
            assertTrue(fields.contains("version=1"));
            // Only the presence of time_zone is checked, because its value follows the default
            // time zone of the machine running the test.
            assertTrue(lines.get(0).contains("time_zone="));
            // The same token must also be kept in the app's named preferences under
            // pref_fcm_token.
            assertEquals(token, context.getSharedPreferences(context.getString(R.string.pref_name), 0)
                    .getString(context.getString(R.string.pref_fcm_token), null));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            // Stopping the server here is what makes the second half's request fail.
            server.stop();
        }

        // with the server gone the request fails, and the token counts as not sent
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A fresh service instance started with id 2 and no intent repeats the registration while
        // nothing is listening.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create()
                .startCommand(0, 2).get();
        // the service works on its own thread and stops itself when done, having set the flag; the
        // failure comes back through the main looper, which startCommand may already have run
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Each pass idles the main looper so that a failure posted there is handled. The loop
        // stops once the flag reads false, or after about 10 s.
        for (int i = 0; i < 100 && preferences.getBoolean("sentTokenToServer", false); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The default of true means a missing key also fails: the flag must be stored as false.
        assertFalse(preferences.getBoolean("sentTokenToServer", true));
    }
}
