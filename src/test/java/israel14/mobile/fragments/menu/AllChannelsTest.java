/*
 * Checks the channel lists of the main menu: live TV by category from the home tile, radio from
 * the drawer, and the radio-only home of the tester1 account. On that home a station plays with
 * its recordings control gone and the last row offers logout. The helper channels polls until the
 * list has rows and its title names the wanted section. It can therefore be called right after a
 * tap that switches sections.
 */
package israel14.mobile.fragments.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import standin.Account;

import static israel14.mobile.fragments.players.LiveChannelsTest.playing;
import static israel14.mobile.fragments.players.LiveChannelsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AllChannelsTest {

    /**
     * Returns null until the list has children and the title matches, so waitFor keeps polling;
     * the title check stops it returning the list before the switch to this section shows.
     */
    private static RecyclerView channels(ModifiedMainMenuActivity menu, String title) {
        return TestApp.waitFor(() -> {
            RecyclerView list = menu.findViewById(R.id.list_all_channels);
            TextView shown = menu.findViewById(R.id.title_all_channels);
            return list != null && list.getChildCount() > 0 && title.equals(shown.getText().toString()) ? list : null;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void liveTvByCategoryFromTheHomeTileThenRadioFromTheDrawer() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        menu.findViewById(R.id.layout_live_broadcast).performClick();
        RecyclerView live = channels(menu, "Live TV");
        // Seven category rows; the first is the Israeli channels row, and its show time must have
        // the form 12:00 - 13:30, which the show time text is printed with on failure.
        assertEquals(7, live.getAdapter().getItemCount());
        assertEquals("Israeli channels", text(live.getChildAt(0), R.id.textView8));
        assertTrue(text(live.getChildAt(0), R.id.show_time), text(live.getChildAt(0), R.id.show_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        menu.findViewById(R.id.nav_button_activity_modified_mainmenu).performClick();
        menu.findViewById(R.id.layout_nav_radio).performClick();
        RecyclerView radio = channels(menu, "Radio");
        // Radio is a single row holding the radio layout.
        assertEquals(1, radio.getAdapter().getItemCount());
        assertEquals("Radio", text(radio.getChildAt(0), R.id.textView8));
        assertNotNull(radio.getChildAt(0).findViewById(R.id.total_layout_child_recyclerview_radio));
        // After this navigation the tag list holds only the radio screen's tag.
        assertEquals("[allchannelradio]", ModifiedMainMenuActivity.tagList.toString());
    }

    @Test
    public void restrictedAccountHasTheRadioListAsHome() throws InterruptedException {
        // Reuses tester1 when the server already has it, otherwise adds it, then makes it active
        // and records a payment before login.
        Account account = TestApp.server.account("tester1") != null ? TestApp.server.account("tester1")
                : TestApp.server.addAccount("Tester", "tester1", "secret1", "0541234567", "");
        account.active = true;
        account.pay("2", 30, "4580");
        ModifiedMainMenuActivity menu = TestApp.login(account);
        RecyclerView radio = channels(menu, "Radio");
        // The section buttons and the drawer button are GONE for this account, not merely hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.buttons_all_channels).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.nav_button_activity_modified_mainmenu).getVisibility());

        // A station plays without programme or recordings.
        Thread.sleep(600);
        // livePlaying is a static flag, so it is cleared before the tap instead of depending on
        // what an earlier test left.
        ModifiedMainMenuActivity.livePlaying = false;
        ((RecyclerView) radio.getChildAt(0).findViewById(R.id.rec_view)).getChildAt(0).performClick();
        // The player is added under the tag modifiedlivechannel; waitFor polls until the lookup
        // returns it.
        ModifiedLiveChannelsFragment station = TestApp.waitFor(() ->
                (ModifiedLiveChannelsFragment) menu.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel"));
        playing(station, 0);
        // A radio station shows no recordings control.
        assertEquals(View.GONE, menu.findViewById(R.id.records_live_channels).getVisibility());

        // The last row of the list logs out.
        radio.scrollToPosition(radio.getAdapter().getItemCount() - 1);
        // The logout row exists only after the scroll has bound the last item, so it is looked up
        // repeatedly.
        View logout = until(() -> menu.findViewById(R.id.layout_nav_logout1));
        logout.performClick();
        // Yields null until a dialog exists, then its message text, which must be the logout
        // confirmation.
        assertEquals(menu.getString(R.string.sure_logout), TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
    }
}
