/*
 * Tests the dialog the reminder service shows when a saved reminder falls due. Each test logs in,
 * waits for the guide to load, and adds reminders with remind the way the guide adds them.
 * nextMinute then advances the main looper one minute so the service's check runs, and returns the
 * dialog that belongs to this activity. The tests cover switching to the channel, cancelling, and
 * moving between two due reminders with the arrows while channel details are still loading.
 */
package israel14.mobile.views;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.menu.NewSearchTest;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.ReminderObject;
import israel14.mobile.service.ReminderService;

import static israel14.mobile.fragments.menu.GuideViewTest.frame;
import static israel14.mobile.fragments.menu.GuideViewTest.loaded;
import static israel14.mobile.fragments.menu.GuideViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {
    @Test
    public void dueReminderAlertsAndSwitchOpensTheChannel() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        loaded();
        // A show 120 s ahead is shown after one minute; one 3600 s ahead is not, as the cancel
        // test shows.
        remind(3, 120);
        ReminderDialog dialog = nextMinute(menu);
        View popup = dialog.getWindow().getDecorView();
        assertEquals("News 24", text(popup, R.id.channel_name));
        // The pattern accepts any seconds because remind reads the real clock.
        assertTrue(text(popup, R.id.time_text).matches(menu.getString(R.string.show_begin) + " 01:[0-5]\\d"));

        dialog.findViewById(R.id.switch_channel).performClick();
        frame();
        assertFalse(dialog.isShowing());
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel") instanceof ModifiedLiveChannelsFragment);
        // Switching sets the static channel id to the reminder's channel.
        assertEquals("3", AllChannelsFragment.channel_id);
        // A TV channel, with its recordings.
        assertEquals(View.VISIBLE, TestApp.<View>waitFor(() -> menu.findViewById(R.id.records_live_channels)).getVisibility());
        // Switching removes the reminder.
        assertTrue(ReminderService.getItems().isEmpty());
    }

    @Test
    public void cancelDropsTheDueRemindersOnly() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        loaded();
        remind(3, 120);
        ReminderObject later = remind(4, 3600);
        ReminderDialog dialog = nextMinute(menu);
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Cancel drops only the due reminder. The one an hour ahead stays, as the same object.
        assertEquals(1, ReminderService.getItems().size());
        assertSame(later, ReminderService.getItems().get(0));
    }

    @Test
    public void aChannelArrivingAfterAnArrowOrCancelIsDropped() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        loaded();
        remind(3, 120);
        remind(4, 120);
        ReminderDialog dialog = nextMinute(menu);
        // Each arrow starts loading channel details. They finish only after the arrows are
        // pressed, and the late reply for the channel left behind must not replace the name shown.
        dialog.findViewById(R.id.right_arrow).performClick();
        dialog.findViewById(R.id.left_arrow).performClick();
        NewSearchTest.finishRequests();
        assertEquals("News 24", text(dialog.getWindow().getDecorView(), R.id.channel_name));
        dialog.findViewById(R.id.right_arrow).performClick();
        // Replies arriving after cancel must not reopen the dialog.
        dialog.findViewById(R.id.cancel_btn).performClick();
        NewSearchTest.finishRequests();
        assertFalse(dialog.isShowing());
    }

    /**
     * A reminder of the channel's show starting in `seconds`, added as the guide adds one. (App and stand-in read the
     * real clock and the catalogue's shows start on the hour, so the server cannot hand a due one to a test.)
     */
    public static ReminderObject remind(int channel, long seconds) {
        ReminderObject reminder = new ReminderObject();
        reminder.channel = channel;
        // The show's start time in epoch seconds.
        reminder.rdatetime = System.currentTimeMillis() / 1000 + seconds;
        ReminderService.addItem(reminder);
        return reminder;
    }

    /** Lets the reminder service's minute pass and returns the reminder dialog this main menu shows (not an earlier test's). */
    public static ReminderDialog nextMinute(ModifiedMainMenuActivity menu) {
        // One minute of main-looper time runs the reminder service's check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        return TestApp.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The dialog's context wraps the activity, so its base context is compared with
                // menu. That skips a dialog still showing from an earlier test.
                if (d instanceof ReminderDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == menu) {
                    return (ReminderDialog) d;
                }
            }
            return null;
        });
    }
}
