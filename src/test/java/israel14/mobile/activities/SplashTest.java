/*
 * Launches the splash activity under Robolectric and checks where it goes. With no stored session
 * id it reaches the login screen, and with an "sid" in the "logindetails" preferences it reaches
 * the main menu. If the splash is paused and stopped before its delay ends, it starts nothing.
 */
package israel14.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import israel14.mobile.TestApp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void routesToLoginWithoutSid() {
        Activity reached = TestApp.start();
        assertTrue(TestApp.screen(reached), reached instanceof LoginActivity);
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("israel14.mobile", Splash.class.getName());
        // Pausing and stopping straight after setup acts like the user leaving while the splash is
        // still on screen.
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().pause().stop().get();
        // Real time passes first, then the main looper runs what it has queued, so a start posted
        // for later would appear as the next started activity.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void routesToMainMenuWithSid() {
        // The session id is stored before TestApp.start() so the splash finds it at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE)
                .edit().putString("sid", "x").apply();
        Activity reached = TestApp.start();
        assertTrue(TestApp.screen(reached), reached instanceof ModifiedMainMenuActivity);
    }
}
