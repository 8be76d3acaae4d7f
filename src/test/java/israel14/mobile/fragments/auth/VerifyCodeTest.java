/*
 * Covers the verification screen, reached either after registration or by logging in with an
 * inactive account. The right code activates the account and returns to the login activity. An
 * empty code is refused with a field error and a wrong one with the server's toast. Resending
 * mails the same code a second time.
 */
package israel14.mobile.fragments.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.LoginActivity;
import standin.Account;

import static israel14.mobile.fragments.auth.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest {

    /**
     * Types the code and taps send; each call replaces the text the previous call left.
     */
    static void send(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.code_verify_code)).setText(code);
        screen.findViewById(R.id.send_verify_code).performClick();
    }

    @Test
    public void rightCodeActivatesTheAccountAndReturnsToLogin() {
        Activity screen = RegistrationTest.register("verify@mail.example");
        Account account = TestApp.server.account("verify@mail.example");
        // activekey is read from the server's own record, so it is the code that was mailed.
        send(screen, account.activekey);
        waitForToast(screen.getString(R.string.activation_success));
        assertTrue(account.active);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        Account account = TestApp.server.addAccount("Noa", "wrong@mail.example", "pw12", "0522222222", "");
        Activity login = TestApp.start();
        LoginTest.logIn(login, account.email, account.password);
        TestApp.waitFor(() -> RegistrationTest.shown(login) instanceof VerifyCodeFragment);
        // An empty code is stopped locally with a field error, so there is no toast to wait for.
        send(login, "");
        assertEquals(login.getString(R.string.verify_error_code_empty),
                String.valueOf(((EditText) login.findViewById(R.id.code_verify_code)).getError()));
        // Putting a character before the real key gives a code that cannot equal it, and the
        // account stays inactive.
        send(login, "x" + account.activekey);
        waitForToast(login.getString(R.string.activation_code_wrong));
        assertFalse(account.active);
    }

    @Test
    public void resendMailsTheCodeAgain() {
        Activity screen = RegistrationTest.register("again@mail.example");
        screen.findViewById(R.id.resend_verify_code).performClick();
        waitForToast(screen.getString(R.string.activation_mail_sent) + " again@mail.example");
        String mail = "mail to again@mail.example: activation code " + TestApp.server.account("again@mail.example").activekey;
        // Registration mailed the code once and the resend once more, so this exact line appears
        // twice in the server log.
        assertEquals(2, TestApp.server.log().stream().filter(mail::equals).count());
    }
}
