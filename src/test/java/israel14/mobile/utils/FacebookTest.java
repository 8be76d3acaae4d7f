/*
 * Checks that, once logged in, the drawer's Facebook item starts an ACTION_VIEW activity for the
 * Facebook home page. The check reads Robolectric's record of the next started activity, so
 * nothing is actually launched.
 */
package israel14.mobile.utils;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    @Test
    public void drawerItemOpensFacebookPage() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        menu.findViewById(R.id.layout_nav_facebook).performClick();
        // This is null if nothing was started, so the assertion below would then fail with a
        // NullPointerException.
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/", page.getDataString());
    }
}
