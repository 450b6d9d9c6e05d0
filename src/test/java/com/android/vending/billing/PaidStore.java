package com.android.vending.billing;

import android.content.Intent;

import com.obbetix.log.BillingConfig;
import com.obbetix.log.app.AppController;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests alone: the billing stand-in owns the premium account and announces it, as a store does
 * after a purchase. clear() makes it unpaid again; call it from an @After method.
 */
public final class PaidStore {

    private PaidStore() {
    }

    public static void pay() {
        IInAppBillingService.Stub.owned.add(BillingConfig.premiumAccount);
        AppController.getInstance().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    public static void clear() {
        IInAppBillingService.Stub.owned.clear();
    }
}
