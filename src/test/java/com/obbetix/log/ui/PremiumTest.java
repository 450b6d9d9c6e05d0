/*
 * Walks an unpaid user from the statistics chart to the premium screen and through a failed
 * purchase. MainActivity opened at position 6 hides its chart. Learn more starts MainActivity at
 * position 7, which is built from the captured intent and must hold PremiumFragment in
 * content_frame. Buying leaves premium off and the buy button visible, and shows premium_error
 * formatted with 3.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;
import com.obbetix.log.app.AppController;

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
 * An unpaid user: a gated chart shows learn more, which opens MainActivity at the premium screen
 * ("position" 7), and buying ends in the billing service's error message while premium stays off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    /**
     * Runs after the test even when it fails, resetting the database.
     */
    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    @Test
    public void learnMoreShowsPremiumScreenAndPurchaseFails() throws Exception {
        Intent statistics = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        statistics.putExtra("position", 6);
        MainActivity chartScreen = Robolectric.buildActivity(MainActivity.class, statistics).setup().get();
        assertEquals(View.GONE, chartScreen.findViewById(R.id.chart).getVisibility());
        Screens.save(chartScreen, "statistics_unpaid");
        chartScreen.findViewById(R.id.btnLearnMorePremium).performClick();

        Intent intent = shadowOf(chartScreen).getNextStartedActivity();
        // The default of 0 differs from 7, so a missing extra fails this check.
        assertEquals(7, intent.getIntExtra("position", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment instanceof PremiumFragment);
        View buyButton = activity.findViewById(R.id.btnBuyPremium);
        assertEquals(View.VISIBLE, buyButton.getVisibility());
        // Premium is off before buying, so the later check shows the failed purchase did not
        // switch it on.
        assertFalse(AppController.getInstance().isPremium());
        Screens.save(activity, "premium");

        buyButton.performClick();

        TextView message = (TextView) activity.findViewById(R.id.textPremiumMessage);
        // The expected text is the premium_error string formatted with the argument 3.
        assertEquals(activity.getString(R.string.premium_error, 3), message.getText().toString());
        assertFalse(AppController.getInstance().isPremium());
        assertEquals(View.VISIBLE, buyButton.getVisibility());
        Screens.save(activity, "premium_failed");
    }
}
