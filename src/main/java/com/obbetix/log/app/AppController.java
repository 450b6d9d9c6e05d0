package com.obbetix.log.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obbetix.log.BillingConfig;
import com.obbetix.log.notification.NotificationEveryDayReceiver;
import com.obbetix.log.sync.BillingHelper;
import com.yandex.metrica.push.core.PushSdk;

/**
 * The application: one Volley queue for the process and the premium state.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    private BillingHelper billingHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PushSdk.getInstance(this).starter.start(this);
        billingHelper = new BillingHelper(this);
        billingHelper.start();
        // The daily quote's first alarm; after that NotificationEveryDayReceiver (or a reboot) sets
        // the next one itself.
        if (PendingIntent.getBroadcast(this, 11111, new Intent(this, NotificationEveryDayReceiver.class),
                PendingIntent.FLAG_NO_CREATE) == null) {
            NotificationEveryDayReceiver.setNextAlarm(this);
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Premium is either bought or given for free.
     */
    public boolean isPremium() {
        return hasPaidPremium() || hasFreePremium();
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Bought: the billing service's owned purchases hold the premium product.
     */
    public boolean hasPaidPremium() {
        return billingHelper.getRegistry().getRecord(BillingConfig.premiumAccount) != null;
    }

    public boolean hasFreePremium() {
        return false;
    }
}
