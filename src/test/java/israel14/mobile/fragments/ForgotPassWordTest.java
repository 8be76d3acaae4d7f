/*
 * Tests the forgot-password screen opened from the login activity. openScreen starts the app, taps
 * the link and waits for the email field, and send types an address and taps send. For an active
 * account, a new password is mailed, as recorded in the server log, and the login screen returns
 * with the email filled in. An empty, unknown or inactive address only raises a toast.
 */
package israel14.mobile.fragments;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.LoginActivity;
import standin.Account;

import static israel14.mobile.fragments.auth.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassWordTest {

    static void send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.email_forgot_password)).setText(email);
        screen.findViewById(R.id.send_forgot_password).performClick();
    }

    static Activity openScreen() {
        Activity login = TestApp.start();
        login.findViewById(R.id.forgot_password).performClick();
        TestApp.waitFor(() -> login.findViewById(R.id.email_forgot_password) != null);
        return login;
    }

    @After
    public void forgetEmail() {
        // The fragment keeps the typed email in a static field that outlives a test, so it is
        // cleared after each one.
        ForgotPassWordFragment.email_forgot_password_text = "";
    }

    @Test
    public void resetMailsANewPasswordAndReturnsToLogin() {
        Account account = TestApp.account(false);
        Activity screen = openScreen();
        send(screen, account.email);
        waitForToast(screen.getString(R.string.reset_password_success) + " " + account.email);
        // A password other than "secret1" shows the reset replaced it.
        assertNotEquals("secret1", account.password);
        assertEquals("mail to " + account.email + ": new password " + account.password,
                TestApp.server.log().get(TestApp.server.log().size() - 1));
        LoginActivity login = TestApp.next(screen);
        assertEquals(account.email, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void emptyUnknownOrInactiveEmailIsRefused() {
        // A separate account for the inactive case; its password must stay "pw12" after the
        // refusal.
        Account inactive = TestApp.server.addAccount("Noa", "inactive@mail.example", "pw12", "0523333333", "");
        Activity screen = openScreen();
        send(screen, "");
        waitForToast(screen.getString(R.string.enter_email));
        send(screen, "nobody@mail.example");
        waitForToast(screen.getString(R.string.reset_password_error_11009));
        send(screen, inactive.email);
        waitForToast(screen.getString(R.string.reset_password_error_11008));
        assertEquals("pw12", inactive.password);
        // No refusal starts an activity, so the user stays on the forgot-password screen.
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
