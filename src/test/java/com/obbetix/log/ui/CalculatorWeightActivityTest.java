/*
 * Drives CalculatorWeightActivity through its fields. calculate enters a one-rep maximum and a
 * number of repeats, presses Calculate and returns the result text, and the toasts are read from
 * ShadowToast. One test reaches the activity from its drawer item; the other builds it directly
 * and walks each formula, its limits and the refused inputs. The chosen radio button stays
 * selected across calls.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.Screens;
import com.obbetix.log.TestDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weight calculator: the drawer opens it, and it gives the working weight for a one-rep
 * maximum and a number of repeats by the chosen formula.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorWeightActivityTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static String calculate(CalculatorWeightActivity activity, String weight, String repeats) {
        ((EditText) activity.findViewById(R.id.edit1RM)).setText(weight);
        ((EditText) activity.findViewById(R.id.editRepeats)).setText(repeats);
        activity.findViewById(R.id.btnCalculate).performClick();
        // Reads the result view even when the click was refused, so callers see either the text
        // left from an earlier calculation or an empty one.
        return ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
    }

    @Test
    public void drawerOpensCalculatorThatGivesWorkingWeight() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The navigation callback is called directly with the calculator item instead of opening
        // the drawer. The activity it starts is then built from that intent.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_calculator));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CalculatorWeightActivity.class.getName(), started.getComponent().getClassName());

        CalculatorWeightActivity activity = Robolectric.buildActivity(CalculatorWeightActivity.class, started)
                .setup().get();
        // With no radio button clicked, 100 and 5 give 88.88 kg, the same result Brzycki gives
        // later in eachFormulaAndItsErrors.
        assertEquals("88.88 kg", calculate(activity, "100", "5"));
        Screens.save(activity, "calculator");
    }

    @Test
    public void eachFormulaAndItsErrors() {
        CalculatorWeightActivity activity = Robolectric.buildActivity(CalculatorWeightActivity.class)
                .setup().get();
        activity.findViewById(R.id.radioEpley).performClick();
        assertEquals("85.84 kg", calculate(activity, "100", "5"));
        activity.findViewById(R.id.radioLander).performClick();
        assertEquals("87.94 kg", calculate(activity, "100", "5"));
        // Lander's factor turns negative from 38 repeats, Brzycki's from 37
        assertEquals("", calculate(activity, "100", "38"));
        assertEquals(activity.getString(R.string.error_calculate), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.radioBrzycki).performClick();
        // At 36 repeats Brzycki still returns a positive weight; at 37 it fails, as Lander does at
        // 38.
        assertEquals("2.70 kg", calculate(activity, "100", "36"));
        assertEquals("", calculate(activity, "100", "37"));

        // an empty field shows its toast and keeps the last result
        calculate(activity, "100", "5");
        assertEquals("88.88 kg", calculate(activity, "", "5"));
        assertEquals(activity.getString(R.string.enter_1rm), ShadowToast.getTextOfLatestToast());
        // The result is not checked here, only the toast for missing repeats.
        calculate(activity, "100", "");
        assertEquals(activity.getString(R.string.enter_repeats), ShadowToast.getTextOfLatestToast());
        // no number: a lone point, or more repeats than can be counted
        assertEquals("", calculate(activity, ".", "5"));
        assertEquals(activity.getString(R.string.error_calculate), ShadowToast.getTextOfLatestToast());
        calculate(activity, "100", "5");
        // Like the lone point, this clears the result rather than keeping 88.88 kg.
        assertEquals("", calculate(activity, "100", "99999999999"));
    }
}
