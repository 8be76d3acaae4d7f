/*
 * Drives the login screen under Robolectric against the server that TestApp holds. A successful
 * login stores the session in the "logindetails" preferences and opens the main menu. Empty fields
 * raise field errors, and wrong credentials show the server's reply as a toast. An account that is
 * not active lands on the verification screen, and tester1 gets a restricted menu. The static
 * helpers logIn and waitForToast are also used by VerifyCodeTest.
 */
package israel14.mobile.fragments.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Sets both texts before the click, so the tap submits these values and not what an earlier
     * call left in the fields.
     */
    public static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Polls until the latest toast has exactly this text; only the most recent toast is compared,
     * so an earlier one with other text does not satisfy it.
     */
    public static void waitForToast(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginStoresAccountAndOpensMainMenu() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = TestApp.login(account);
        // Mode 0 is MODE_PRIVATE; the test reads the same named preferences file the app wrote at
        // login.
        SharedPreferences stored = menu.getSharedPreferences("logindetails", 0);
        assertEquals(account.email, stored.getString("email", ""));
        assertEquals(account.name, stored.getString("name", ""));
        // The session id is made by the server, so only its presence is checked, not its value.
        assertFalse(stored.getString("sid", "").isEmpty());
        assertTrue(stored.getBoolean("full", false));
    }

    @Test
    public void backReturnsFromRegistrationThenLeaves() {
        Activity login = TestApp.start();
        login.findViewById(R.id.register).performClick();
        TestApp.waitFor(() -> RegistrationTest.shown(login) instanceof RegistrationFragment);
        // The first back press pops the registration fragment and keeps the activity; only the
        // second, with nothing left to pop, finishes it.
        login.onBackPressed();
        assertTrue(RegistrationTest.shown(login) instanceof LoginFragment);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        Activity login = TestApp.start();
        EditText user = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        logIn(login, "", "");
        assertEquals(login.getString(R.string.enter_mail), String.valueOf(user.getError()));
        assertEquals(login.getString(R.string.enter_a_pass), String.valueOf(password.getError()));
        // Cleared so that the assertNull below proves the email passed on this tap, rather than an
        // error left from the first tap.
        user.setError(null);
        password.setError(null);
        // With the email filled and the password empty, only the password error comes back.
        logIn(login, "a@mail.example", "");
        assertNull(user.getError());
        assertEquals(login.getString(R.string.enter_a_pass), String.valueOf(password.getError()));
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheServersAnswer() {
        Account account = TestApp.account(true);
        Activity login = TestApp.start();
        logIn(login, account.email, "wrong");
        // Both texts are the server's replies, shown as received, so they are compared as literals
        // rather than string resources.
        waitForToast("דוא\"ל או סיסמה שגויים");
        logIn(login, "nobody@mail.example", "secret1");
        waitForToast("החשבון אינו קיים");
        // Neither failed attempt started another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountNotYetActiveGoesToVerification() {
        TestApp.server.addAccount("Noa", "new@mail.example", "pw12", "0521111111", "");
        Activity login = TestApp.start();
        logIn(login, "new@mail.example", "pw12");
        TestApp.waitFor(() -> ((FragmentActivity) login).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof VerifyCodeFragment);
    }

    @Test
    public void tester1SeesTheRadioListOnly() {
        // Reuses tester1 when the server already holds it, otherwise adds it; either way it is
        // then made active so login reaches the menu.
        Account tester = TestApp.server.account("tester1") != null ? TestApp.server.account("tester1")
                : TestApp.server.addAccount("T", "tester1", "pw", "050", "");
        tester.active = true;
        ModifiedMainMenuActivity menu = TestApp.login(tester);
        // The default true makes an absent key fail, so the app must have written false for this
        // account.
        assertFalse(menu.getSharedPreferences("logindetails", 0).getBoolean("full", true));
        AllChannelsFragment shown = (AllChannelsFragment) menu.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The restricted menu opens on the radio list, with the drawer button, search and VOD
        // library not shown.
        assertTrue(shown.isRadio());
        assertFalse(menu.findViewById(R.id.nav_button_activity_modified_mainmenu).isShown());
        assertFalse(menu.findViewById(R.id.search_button_activity_modified_mainmenu).isShown());
        assertFalse(menu.findViewById(R.id.layout_vod_library).isShown());
    }
}
