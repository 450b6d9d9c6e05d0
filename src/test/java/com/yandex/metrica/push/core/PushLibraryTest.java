/*
 * Pushes arrive as GCM receive intents at the service the manifest resolves for that action. Their
 * notifications are read back by tag and id from the notification manager shadow. Tap and dismiss
 * broadcasts must resolve to NotificationActionReceiver before they are sent. Every library report
 * is checked by counting messages logged under the YandexMetrica tag. PushSdk's static instance
 * and the broadcaster's reporters are cleared before and after each test, and a new instance is
 * created in setUp. Token work runs off the main thread, so those tests poll the log for up to
 * five seconds.
 */
package com.yandex.metrica.push.core;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.ui.MainActivity;
import com.yandex.metrica.push.gcm.MetricaGcmListenerService;
import com.yandex.metrica.push.gcm.MetricaInstanceIDListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push library as the app joins it: pushes through MetricaGcmListenerService, the
 * notification's tap and dismiss through the manifest receiver, the token refresh through
 * MetricaInstanceIDListenerService and the start AppController runs. Reports are read from the
 * log of the AppMetrica stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushLibraryTest {

    /**
     * The broadcast action expected for a silent push, prefixed with the app's package name.
     */
    private static final String SILENT_ACTION = "com.obbetix.log.action.ymp.SILENT_PUSH_RECEIVE";

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The static state is cleared before getInstance, so every test works on an instance
        // created for this test's application.
        resetSdk();
        PushSdk.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        resetSdk();
    }

    @Test
    public void gcmPushIsShownOrBroadcastAndReported() throws Exception {
        // In the payload under "yamp", "a" is the push id and "c" the text, and with "b" false the
        // push is shown. "d" holds nested JSON that this push can parse.
        deliver(push("{\"a\":\"42\",\"b\":\"false\",\"c\":\"Time to train\",\"d\":\"{\\\"a\\\":1000}\"}"));
        // The notification is posted with the push id "42" as its tag and 1 as its id.
        Notification shown = shadowOf(manager).getNotification("42", 1);
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time to train", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, count("{\"notification_id\":\"42\",\"action\":{\"type\":\"receive\"}}"));
        assertEquals(1, count("GcmListenerService receive push"));
        // The posted notification is drawn and saved as a screenshot.
        showNotification(shown, "push_notification");

        // With "b" true, no new notification appears. Instead a broadcast limited to the app's
        // package carries "c" as its payload.
        deliver(push("{\"a\":\"43\",\"b\":\"true\",\"c\":\"sync\"}"));
        assertEquals(1, shadowOf(manager).size());
        Intent silent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SILENT_ACTION, silent.getAction());
        assertEquals("com.obbetix.log", silent.getPackage());
        assertEquals("sync", silent.getStringExtra(".extra.payload"));
        // A silent push is still reported as received.
        assertEquals(1, count("\"notification_id\":\"43\",\"action\":{\"type\":\"receive\"}"));
    }

    @Test
    public void pushWithoutYampSeenIdOrBadTimeInfo() throws Exception {
        // A bundle without the "yamp" key is neither shown nor reported.
        Bundle foreign = new Bundle();
        foreign.putString("message", "not ours");
        deliver(foreign);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, count("\"type\":\"receive\""));

        deliver(push("{\"a\":\"1\",\"c\":\"first\"}"));
        // The same push id delivered twice is shown once and reported once.
        deliver(push("{\"a\":\"1\",\"c\":\"first\"}"));
        deliver(push("{\"a\":\"2\",\"c\":\"second\",\"d\":\"{}\"}"));
        assertEquals(2, shadowOf(manager).size());
        assertEquals(2, count("\"type\":\"receive\""));
        // Push "2" with an empty "d" logs one parse error, yet it is still shown and reported,
        // which makes the count 2.
        assertEquals(1, count("Error parsing push notification"));
        // Each push's tap carries its own push id and payload.
        Intent tap = shadowOf(shadowOf(manager).getNotification("1", 1).contentIntent).getSavedIntent();
        assertEquals("1", tap.getStringExtra(NotificationActionReceiver.EXTRA_PUSH_ID));
        assertEquals("first", tap.getStringExtra(NotificationActionReceiver.EXTRA_PAYLOAD));
    }

    @Test
    public void tapOpensAppAndDismissIsReported() throws Exception {
        deliver(push("{\"a\":\"7\",\"c\":\"Leg day\"}"));
        Notification shown = shadowOf(manager).getNotification("7", 1);

        // The tap intent goes through the receiver, which starts MainActivity with the push
        // payload and reports an "open".
        fire(shown.contentIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Leg day", started.getStringExtra(".extra.payload"));
        assertEquals(1, count("\"notification_id\":\"7\",\"action\":{\"type\":\"open\"}"));
        Screens.save(Robolectric.buildActivity(MainActivity.class, started).setup().get(), "push_tap");

        // Dismissing reports a "dismiss" and starts no activity.
        fire(shown.deleteIntent);
        assertEquals(1, count("\"notification_id\":\"7\",\"action\":{\"type\":\"dismiss\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A custom action is sent to the dispatcher directly and is reported with type "custom"
        // and the action id.
        PushSdk.getInstance(app).components.getDispatcher().dispatch(app, "7", "promo", ActionKind.ADDITIONAL_ACTION, null, null);
        assertEquals(1, count("\"notification_id\":\"7\",\"action\":{\"type\":\"custom\",\"id\":\"promo\"}"));
    }

    @Test
    public void tokenRefreshReportsInstanceIdToken() throws Exception {
        Intent intent = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(MetricaInstanceIDListenerService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Starting the service triggers a token refresh, which reports its token from another
        // thread.
        Robolectric.buildService(MetricaInstanceIDListenerService.class, intent).create().startCommand(0, 1);

        awaitLog("push event " + EventType.EVENT_PUSH_TOKEN);
        // The token is requested again with the same sender and scope. The test expects the value
        // that was reported.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_PROJECT_NUMBER", "GCM");
        assertEquals(1, count("push event " + EventType.EVENT_PUSH_TOKEN + " null " + token));
        assertEquals(token, PushSdk.getInstance(app).token);
        assertEquals(1, count("InstanceIDListenerService refresh token"));
    }

    @Test
    public void startReportsMissingPlayServicesOrRegisters() throws Exception {
        // AppController started the library when Robolectric created the app: no Play services.
        assertEquals(1, count("Google play services not available"));
        assertEquals(0, count("push event " + EventType.EVENT_PUSH_TOKEN));

        installPlayServices();
        // Zero is the success result of the availability check, which means the installed packages
        // are accepted.
        assertEquals(0, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app));
        // Starting again now registers and reports a token, but does not log a second
        // unavailability message.
        PushSdk.getInstance(app).starter.start(app);
        awaitLog("push event " + EventType.EVENT_PUSH_TOKEN + " null "
                + InstanceID.getInstance(app).getToken("YOUR_GCM_PROJECT_NUMBER", "GCM"));
        assertEquals(1, count("Google play services not available"));
    }

    @Test
    public void noTokenWithoutProjectNumber() throws Exception {
        // Removes the project number from the app's manifest meta-data before the refresh is asked
        // for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("ymp_gcm_project_number");
        com.yandex.metrica.push.PushService.refreshToken(app);
        // There is no report to wait for, so a fixed pause gives the token thread time to act
        // before the checks.
        Thread.sleep(200);
        assertNull(PushSdk.getInstance(app).token);
        assertEquals(0, count("push event " + EventType.EVENT_PUSH_TOKEN));
    }

    /** Sends the data to the service the manifest gives the GCM receive action. */
    private void deliver(Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Checks that the manifest maps the GCM receive action to this service, then sends the
        // push to it.
        assertEquals(MetricaGcmListenerService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        intent.putExtras(data);
        // The sender is set to the same project value the token tests request tokens with.
        intent.putExtra("from", "YOUR_GCM_PROJECT_NUMBER");
        Robolectric.buildService(MetricaGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Wraps the JSON string under the "yamp" key the library looks for.
     */
    private static Bundle push(String yamp) {
        Bundle bundle = new Bundle();
        bundle.putString("yamp", yamp);
        return bundle;
    }

    /** Sends the notification's broadcast, which only the manifest's receiver answers. */
    private void fire(PendingIntent pendingIntent) throws Exception {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        assertEquals(NotificationActionReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        pendingIntent.send();
        // Runs the main looper so the broadcast is delivered before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the notification's own view into target/screens/NAME.png. */
    private void showNotification(Notification notification, String name) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        // Rebuilds the notification's builder, then inflates its content view into the frame of an
        // empty activity.
        frame.addView(Notification.Builder.recoverBuilder(host, notification).createContentView().apply(host, frame));
        host.setContentView(frame);
        assertTrue(Screens.save(host, name).length() > 0);
    }

    /**
     * Play services' check accepts only Google's certificate, so the stand-in packages carry the
     * one the client library itself holds.
     */
    private void installPlayServices() throws Exception {
        // Reflection reads the first entry of a static certificate array inside the client
        // library, then its getBytes result.
        Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        // Installs the Play services and Play Store packages, enabled, signed with that
        // certificate, at the version code the library requires.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** Robolectric keeps static fields between tests: drop the push singleton and its reporters. */
    private static void resetSdk() throws Exception {
        // Nulls the static singleton so the next getInstance builds a new one, and replaces the
        // broadcaster's reporters with an empty list.
        Field instance = PushSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventReporterBroadcaster.getInstance().reporters = new ArrayList<>();
    }

    private static int count(String part) {
        int count = 0;
        // A copy of the log list is iterated, since token threads may log while it is being
        // counted.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("YandexMetrica"))) {
            if (item.msg.contains(part)) {
                count++;
            }
        }
        return count;
    }

    /** The token is got on a thread of its own: wait up to 5 s for its report. */
    private static void awaitLog(String part) throws InterruptedException {
        // Polls at most 500 times at 10 ms intervals, five seconds in all, then requires exactly
        // one matching message.
        for (int i = 0; i < 500 && count(part) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, count(part));
    }
}
