/*
 * Registers the device's FCM token with a server, along with its UTC offset, saved language, app
 * version code and premium flag. onHandleIntent gathers these values and calls sendTokenToServer,
 * which stores the token and queues a Volley POST through AppController. The "sentTokenToServer"
 * preference is set true once the request is queued. It goes back to false if gathering the values
 * throws or the server call fails. A local "registrationComplete" broadcast is sent after every
 * run, whatever the outcome.
 */
package com.obbetix.log.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obbetix.log.R;
import com.obbetix.log.app.AppController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RegistrationIntentService extends IntentService {

    private final String logTag = "myLogs";
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("RegIntentService", "FCM Registration Token received");
            String language = sharedPreferences.getString(getString(R.string.pref_language),
                    getString(R.string.pref_default_language));
            TimeZone tz = TimeZone.getDefault();

            // The offset in seconds for the current instant, so daylight saving in effect now is
            // included.
            int offset = tz.getOffset(new Date().getTime()) / 1000;
            int hour = offset / 3600;
            // For negative offsets only the hour carries the sign, e.g. -3.5 h gives "-3:30:00", and
            // hour keeps two digits only when it is positive.
            int minutes = Math.abs(offset % 3600) / 60;
            int seconds = Math.abs(offset % 60);
            // For +5:45 the offset is 20700, so hour is 5, minutes is 2700 / 60 = 45 and seconds
            // is 0, giving "05:45:00".
            String time_zone = String.format("%02d:%02d:%02d", hour, minutes, seconds);

            // Sent as 1 or 0 because the request parameters are strings.
            int premium = (AppController.getInstance().isPremium()) ? 1 : 0;
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            sendTokenToServer(token, time_zone, language, version, premium);
            // The flag records that the request was queued; a failed response sets it back to false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Reached if any step above throws, such as the package lookup; no request is queued
            // in that case.
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Sent on success and failure alike, so receivers must check the preference flag to learn
        // the outcome.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Saves the token locally, then queues a POST carrying the five values as form parameters.
     */
    private void sendTokenToServer(final String token, final String time_zone, final
    String language, final int version, final int premium) {
        String tag_string_req = "req_register";
        String url = "https://fitness-app.example/android/register_fcm_v2.php";
        // This is a named preference file, separate from the default preferences that hold the
        // "sentTokenToServer" flag.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_fcm_token), token);
        editor.apply();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any response body counts as success and is only logged, so the flag stays true.
                Log.d(logTag, "Response FCM: " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Writes to the default preferences, the same file onHandleIntent uses, so this
                // overrides the true value it stored earlier.
                PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this).edit()
                        .putBoolean("sentTokenToServer", false).apply();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("time_zone", time_zone);
                params.put("language", language);
                params.put("version", String.valueOf(version));
                params.put("premium", String.valueOf(premium));
                return params;
            }

        };
        // Because the request only runs from the queue, these callbacks can fire after
        // onHandleIntent has already stored true and broadcast completion.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
