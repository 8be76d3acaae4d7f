/*
 * Checks that the navigation menu's speed test entry opens the fragment tagged "speedtest" and
 * that its web view is asked to load the speed test page of the service.
 */
package israel14.mobile.fragments.menu;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    @Test
    public void loadsSpeedTestPage() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        menu.findViewById(R.id.layout_nav_speed_test).performClick();
        WebView page = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("speedtest"))
                .getView().findViewById(R.id.webview_speed_test);
        // Robolectric's shadow web view fetches nothing and only records the URL given to loadUrl,
        // so this compares the address the fragment asked for.
        assertEquals("http://mobile.tvservice.example/he/speedtest", shadowOf(page).getLastLoadedUrl());
    }
}
