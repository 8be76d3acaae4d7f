/*
 * Tests the profile screen opened from the drawer. For a paid account it checks the name, email,
 * phone, package and expiry date and the button that opens the password change. An account without
 * a package must show no expiry.
 */
package israel14.mobile.fragments.menu;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.ChangePasswordFragment;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    @Test
    public void showsAccountAndOpensPasswordChange() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = TestApp.login(account);
        menu.findViewById(R.id.layout_nav_my_profile).performClick();
        View profile = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("myprofile")).getView();

        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        // Expected expiry is thirty days from now, as a dd-MM-yyyy day in the Asia/Jerusalem zone.
        String expiry = day.format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        // The four fields are joined by spaces, so a failure shows all of them at once.
        assertEquals(account.name + " " + account.email + " " + account.phone + " מלא", text(profile, R.id.my_profile_name)
                + " " + text(profile, R.id.my_profile_email) + " " + text(profile, R.id.my_profile_phone) + " " + text(profile, R.id.my_profile_package));
        // Only the start is compared, so the field may carry more after the date. The actual text
        // is the failure message.
        assertTrue(text(profile, R.id.my_profile_expires), text(profile, R.id.my_profile_expires).startsWith(expiry));

        profile.findViewById(R.id.my_profile_change_password).performClick();
        Fragment change = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("changepassword"));
        assertTrue(change instanceof ChangePasswordFragment);
    }

    @Test
    public void accountWithoutPackageShowsNoExpiry() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(false));
        menu.findViewById(R.id.layout_nav_my_profile).performClick();
        View profile = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("myprofile")).getView();
        // Without a package the expiry field is empty.
        assertEquals("", text(profile, R.id.my_profile_expires));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
