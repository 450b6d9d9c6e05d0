/*
 * Checks that the app turns premium on once the billing service reports the premium product as
 * owned. Each test starts as a free user. It adds the product id to the service's static `owned`
 * list, then broadcasts the purchases-updated action so the app queries purchases again. It then
 * opens `MainActivity` at two positions, checks what each screen shows and saves screenshots. The
 * `@After` method undoes both kinds of static state this test leaves behind.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.view.View;

import com.obbetix.log.BillingConfig;
import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.app.AppController;
import com.obbetix.log.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the billing stand-in to paid (this package alone can): once the store announces changed
 * purchases, premium is on, the premium screen no longer offers to buy and a gated chart shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidStoreTest {

    @After
    public void unpaid() throws Exception {
        // `owned` is static, so without clearing it every later test in the same run would see a
        // paid user.
        IInAppBillingService.Stub.owned.clear();
        TestDb.reset();
    }

    @Test
    public void paidStoreTurnsPremiumOn() throws Exception {
        AppController app = AppController.getInstance();
        // Runs the queued main-thread work first, so the free state is checked only after startup
        // has settled.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        assertFalse(app.isPremium());

        // `getPurchases` copies `owned` into `INAPP_PURCHASE_ITEM_LIST`, so the next purchase
        // query reports this id.
        IInAppBillingService.Stub.owned.add(BillingConfig.premiumAccount);
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // The broadcast and the purchase query it triggers run on the main looper, so the checks
        // below need it drained first.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();

        assertTrue(app.hasPaidPremium());
        // Premium must come from the purchase alone, not from the free route.
        assertFalse(app.hasFreePremium());
        assertTrue(app.isPremium());

        Intent intent = new Intent(app, MainActivity.class).putExtra("position", 7);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // `GONE` rather than `INVISIBLE`: the buy button takes no space once premium is paid.
        assertEquals(View.GONE, activity.findViewById(R.id.btnBuyPremium).getVisibility());
        Screens.save(activity, "premium_paid");

        intent = new Intent(app, MainActivity.class).putExtra("position", 6);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart).getVisibility());
        // The chart shows and the no-premium notice is hidden, the reverse of the free layout.
        assertEquals(View.GONE, activity.findViewById(R.id.linNoPremium).getVisibility());
        Screens.save(activity, "statistics_paid");
    }
}
