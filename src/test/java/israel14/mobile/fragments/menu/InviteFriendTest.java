/*
 * Tests the invite-a-friend screen: sending an invite, the row it adds, how that row's status
 * follows the friend's account, the form checks, the daily limit and lost-server cases. The fields
 * menu, screen and list hold the current activity, fragment and list. open() replaces them
 * whenever the screen is reopened, so every helper reads the latest screen. invite() fills the
 * form found inside the list and taps send, and error() and row() read back what the screen shows.
 */
package israel14.mobile.fragments.menu;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ProxySelector;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
    private ModifiedMainMenuActivity menu;
    private Fragment screen;
    private ListView list;

    /**
     * Logs in with the account and opens the screen for the first time.
     */
    private void open(Account account) {
        menu = TestApp.login(account);
        open();
    }

    /** Opens the screen from the drawer, after closing the one open. */
    private void open() {
        // Remembered so the wait below can tell the new fragment from the closed one.
        Fragment old = screen;
        if (old != null) {
            // Closes the open screen and idles the main looper, so the back press takes effect
            // before the drawer is used.
            menu.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        menu.findViewById(R.id.layout_nav_invite_friend).performClick();
        screen = TestApp.waitFor(() -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentByTag("invitefriends");
            // The closed fragment can still be found under the tag, so only a different instance
            // counts as opened.
            return f != old ? f : null;
        });
        list = screen.getView().findViewById(R.id.invite_friendlist);
        // Clears earlier toasts, so later toast checks see only this screen's.
        ShadowToast.reset();
    }

    private void invite(String name, String email) {
        ((EditText) list.findViewById(R.id.send_friend_name)).setText(name);
        ((EditText) list.findViewById(R.id.send_friend_emailto)).setText(email);
        list.findViewById(R.id.send_btn).performClick();
    }

    private String error() {
        // Null while the error layout is hidden, so a test can assert there is no error.
        return list.findViewById(R.id.lay_error).getVisibility() == View.VISIBLE
                ? ((TextView) list.findViewById(R.id.txt_error)).getText().toString() : null;
    }

    /** The texts of the invite's row in the list, once it shows. */
    private String row() {
        return TestApp.waitFor(() -> {
            // With fewer than two entries there is no invite row at position 1 yet.
            if (list.getAdapter().getCount() < 2) return null;
            // A fresh view from the adapter, so the row is read even when it is off screen.
            View row = list.getAdapter().getView(1, null, list);
            return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.email)).getText()
                    + " " + ((TextView) row.findViewById(R.id.freind_status)).getText();
        });
    }

    @Test
    public void sendsInviteAndListsIt() {
        open(TestApp.account(true));
        invite("Noa", "noa@mail.example");
        TestApp.waitFor(() -> list.findViewById(R.id.lay_success).getVisibility() == View.VISIBLE);
        assertEquals("Noa noa@mail.example " + menu.getString(R.string.email_send_waiting_friend), row());
        // The server log must record the invite mail to that address, with the friend's and the
        // inviter's names.
        assertTrue(TestApp.server.log().toString().contains("mail to noa@mail.example: Noa, Dana Levi invites you"));
    }

    @Test
    public void statusFollowsFriendsAccount() {
        Account account = TestApp.account(true);
        open(account);
        invite("Noa", "noa2@mail.example");
        row();
        View first = list.getAdapter().getView(1, null, list);
        // The invite's unique key, passed to the new account so that account is tied to this
        // invite.
        String key = ((TextView) first.findViewById(R.id.friend_uniquekey)).getText().toString();
        Account friend = TestApp.server.addAccount("Noa", "noa2@mail.example", "secret1", "0547654321", key);
        // Reopening reloads the list, now showing a registered friend without a package.
        open();
        assertTrue(row().endsWith(menu.getString(R.string.member_registred_but_no_package)));
        // After the friend pays, the reopened list shows the bonus status.
        friend.pay("1", 30, "1111");
        open();
        assertTrue(row().endsWith(menu.getString(R.string.well_done_bonus_will_be_added_to_your_account)));
    }

    @Test
    public void formChecksComeBeforeServer() {
        open(TestApp.account(true));
        invite("", "noa@mail.example");
        // Read at once without waiting, so this check ran before any request.
        assertEquals("הערך לא אמור להיות ריק.", error());
        invite("Noa", "a@b.c");
        assertEquals("הערך קצר מידי. הוא צריך להכיל 6 תווים לפחות.", error());
        invite("Noa", "noa at mail");
        assertEquals("כתובת המייל אינה תקינה.", error());
        invite("Noa", TestApp.account(false).email);
        // A registered address passes the form checks. Its refusal comes back from the server,
        // hence the wait.
        assertEquals("לא ניתן לשלוח הזמנה לכתובת אימייל שכבר רשום אצלנו במערכת", TestApp.waitFor(this::error));
    }

    @Test
    public void unpaidAccountGetsNoCode() {
        open(TestApp.account(false));
        invite("Noa", "noa@mail.example");
        assertEquals("You have to pay to continue", TestApp.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void fiveCodesPerDay() {
        open(TestApp.account(true));
        for (int i = 1; i <= 5; i++) {
            invite("Friend", "friend" + i + "@mail.example");
            // Position 0 plus i invite rows, copied to a local for the lambda.
            int rows = i + 1;
            TestApp.waitFor(() -> list.getAdapter().getCount() == rows);
        }
        // The sixth invite of the day is refused with the wait-24-hours toast.
        invite("Friend", "friend6@mail.example");
        assertEquals("please wait 24 hours to get more", TestApp.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void lostServerIsNoSuccess() throws IOException {
        open(TestApp.account(true));
        // Saved and restored in finally, so later tests reach the server.
        ProxySelector reachable = ProxySelector.getDefault();
        try {
            ContactUsTest.unreachableAfter(0);
            invite("Noa", "noa@mail.example");
            GuideViewTest.loaded();
            // With no request answered, no error shows.
            assertNull(error());
            // Reset before the second setup so it starts from the reachable selector.
            ProxySelector.setDefault(reachable);
            // The key comes, then the server is gone before the invite.
            ContactUsTest.unreachableAfter(1);
            invite("Noa", "noa@mail.example");
            assertEquals("some error occured", TestApp.waitFor(this::error));
        } finally {
            ProxySelector.setDefault(reachable);
        }
    }

    @Test
    public void answerToRebuiltScreenIsDropped() {
        // An unpaid account, whose send is answered with "pay to continue". The fields are filled
        // directly so the tap is left to the helper.
        open(TestApp.account(false));
        ((EditText) list.findViewById(R.id.send_friend_name)).setText("Noa");
        ((EditText) list.findViewById(R.id.send_friend_emailto)).setText("noa@mail.example");
        // "Pay to continue" comes to a screen no longer attached: nothing is left to update.
        ContactUsTest.rebuiltBeforeAnswer(menu, list.findViewById(R.id.send_btn));
    }
}
