/*
 * Tests the change-password form reached from My profile in the drawer. open logs in and navigates
 * to the form, change fills the three fields and submits, and shownError reads an error label only
 * while it is visible. The tests check three things. A valid change updates the account's
 * password, renews the stored session id and shows the success layout. Closing that layout by hand
 * keeps My profile. Each form rule and a wrong old password are refused.
 */
package israel14.mobile.fragments;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /** Logs in and opens My profile, then its change password screen, from the drawer. */
    static ModifiedMainMenuActivity open(Account account) {
        ModifiedMainMenuActivity menu = TestApp.login(account);
        menu.findViewById(R.id.layout_nav_my_profile).performClick();
        // The explicit View type argument lets performClick be called on the view that waitFor
        // returns once found.
        TestApp.<View>waitFor(() -> menu.findViewById(R.id.my_profile_change_password)).performClick();
        // Waiting for the change button makes sure the form is attached before its fields are
        // filled.
        TestApp.waitFor(() -> menu.findViewById(R.id.btn_change));
        return menu;
    }

    static void change(ModifiedMainMenuActivity menu, String old, String now, String confirm) {
        ((EditText) menu.findViewById(R.id.old_password)).setText(old);
        ((EditText) menu.findViewById(R.id.new_password)).setText(now);
        ((EditText) menu.findViewById(R.id.confirm_new_password)).setText(confirm);
        menu.findViewById(R.id.btn_change).performClick();
    }

    static String shownError(ModifiedMainMenuActivity menu, int id) {
        TextView error = menu.findViewById(id);
        // A hidden label gives null, so an assertEquals against an expected message fails instead
        // of matching stale text.
        return error.isShown() ? error.getText().toString() : null;
    }

    @Test
    public void changeSetsThePasswordAndLogsInAgain() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = open(account);
        // Mode 0 is MODE_PRIVATE, the same preferences the login writes.
        SharedPreferences stored = menu.getSharedPreferences("logindetails", 0);
        // The session id held before the change, so the wait below can see a fresh login replace
        // it.
        String sid = stored.getString("sid", "");
        change(menu, "secret1", "newpass1", "newpass1");
        // A different sid shows the app logged in again with the new password.
        TestApp.waitFor(() -> !stored.getString("sid", "").equals(sid));
        assertEquals("newpass1", account.password);
        assertTrue(menu.findViewById(R.id.lay_success).isShown());
        // Two seconds of looper time let the success dialog close itself, after which
        // "changepassword" is gone from the menu's tag list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ModifiedMainMenuActivity.tagList.contains("changepassword"));
    }

    @Test
    public void closingTheDialogBeforeItClosesItselfKeepsMyProfile() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = open(account);
        change(menu, "secret1", "newpass1", "newpass1");
        TestApp.waitFor(() -> menu.findViewById(R.id.lay_success).isShown());
        // The dialog is closed by hand first; after the same two seconds of looper time the tag
        // list must hold only "myprofile".
        menu.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("myprofile"), ModifiedMainMenuActivity.tagList);
    }

    @Test
    public void formChecksAndWrongOldPassword() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = open(account);
        // The same form is reused in turn: old password empty, new one too short, confirmation
        // different, and confirmation differing only in case.
        change(menu, "", "newpass1", "newpass1");
        assertEquals(menu.getString(R.string.verify_error_code_empty), shownError(menu, R.id.lay_old_error));
        change(menu, "secret1", "abc", "abc");
        assertEquals(menu.getString(R.string.register_password_length_error), shownError(menu, R.id.lay_new_error));
        change(menu, "secret1", "newpass1", "newpass2");
        assertEquals(menu.getString(R.string.register_password_equalto_error), shownError(menu, R.id.lay_confirm_error));
        // The confirmation check is case-sensitive, so "NEWPASS1" against "newpass1" is refused.
        change(menu, "secret1", "newpass1", "NEWPASS1");
        assertEquals(menu.getString(R.string.register_password_equalto_error), shownError(menu, R.id.lay_confirm_error));
        // A wrong old password passes the local checks and is refused by the server in lay_error,
        // leaving the account on "secret1".
        change(menu, "nope", "newpass1", "newpass1");
        TestApp.waitFor(() -> menu.findViewById(R.id.lay_error).isShown());
        assertEquals("secret1", account.password);
    }
}
