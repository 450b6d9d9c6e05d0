/*
 * Resolves the package's launcher intent and checks that it targets MainActivity and that the
 * application object is an AppController. It then runs MainActivity from that intent and checks
 * that Screens.save returns a non-empty result.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.content.Intent;

import com.obbetix.log.Screens;
import com.obbetix.log.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: the launcher intent of the package, then a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivity() throws Exception {
        // Read through the package manager from the manifest, as the launcher would; a null here
        // would fail on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obbetix.log");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(Screens.save(activity, "start").length() > 0);
    }
}
