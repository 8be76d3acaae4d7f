package israel14.mobile.activities;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import israel14.mobile.TestApp;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void routesToLoginWithoutSid() {
        Activity reached = TestApp.start();
        assertTrue(TestApp.screen(reached), reached instanceof LoginActivity);
    }

    @Test
    public void routesToMainMenuWithSid() {
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE)
                .edit().putString("sid", "x").apply();
        Activity reached = TestApp.start();
        assertTrue(TestApp.screen(reached), reached instanceof ModifiedMainMenuActivity);
    }
}
