package com.obbetix.log.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An unpaid user: learn more (MainActivity with "position" 7) shows the premium screen, and buying
 * ends in the billing service's error message while premium stays off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    @Test
    public void learnMoreShowsPremiumScreenAndPurchaseFails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("position", 7);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment instanceof PremiumFragment);
        View buyButton = activity.findViewById(R.id.btnBuyPremium);
        assertEquals(View.VISIBLE, buyButton.getVisibility());
        assertFalse(AppController.getInstance().isPremium());
        Screens.save(activity, "premium");

        buyButton.performClick();

        TextView message = (TextView) activity.findViewById(R.id.textPremiumMessage);
        assertEquals(activity.getString(R.string.premium_error, 3), message.getText().toString());
        assertFalse(AppController.getInstance().isPremium());
        assertEquals(View.VISIBLE, buyButton.getVisibility());
        Screens.save(activity, "premium_failed");
    }
}
