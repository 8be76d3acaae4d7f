/*
 * Tests the reminder screen opened from the guide. The first test sets a reminder through the
 * guide, then restarts the app so the reminder service loads it from the server. It checks the
 * list row and deletes the reminder only through the confirmation dialog's positive button,
 * leaving the server's list empty. The second test schedules a reminder and opens the list, then
 * gets its dialog. It passes the activity through pause and resume and checks that cancelling the
 * dialog empties the list.
 */
package israel14.mobile.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.NewSearchTest;
import israel14.mobile.service.ReminderService;
import israel14.mobile.views.ReminderDialog;
import standin.Account;

import static israel14.mobile.fragments.menu.GuideViewTest.frame;
import static israel14.mobile.fragments.menu.GuideViewTest.loaded;
import static israel14.mobile.fragments.menu.GuideViewTest.openGuide;
import static israel14.mobile.fragments.menu.GuideViewTest.remindLast;
import static israel14.mobile.fragments.menu.GuideViewTest.serverReminders;
import static israel14.mobile.fragments.menu.GuideViewTest.text;
import static israel14.mobile.views.ReminderDialogTest.nextMinute;
import static israel14.mobile.views.ReminderDialogTest.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {
    @Test
    public void listsTheAccountsRemindersAndDeletesOneAfterConfirmation() {
        Account account = TestApp.account(true);
        // The reminder is set through the guide so the server holds one for this account before
        // the restart.
        remindLast(openGuide(TestApp.login(account)));
        // the app's next start loads the account's reminders from the server; TestApp.start() reads the app's queue
        // of started activities, so the screens started so far (the main menu's overlay permission) are dropped first
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The cast works because a stored sid makes the splash route to the main menu.
        ModifiedMainMenuActivity menu = (ModifiedMainMenuActivity) TestApp.start();
        // Waits until the single reminder has its channel attached, since the row's channel name
        // is asserted below.
        TestApp.waitFor(() -> ReminderService.getItems().size() == 1 && ReminderService.getItems().get(0).channelObject != null);
        openGuide(menu);
        menu.findViewById(R.id.reminder_container).performClick();
        frame();
        View screen = menu.getSupportFragmentManager().findFragmentByTag("reminder").getView();
        ListView list = screen.findViewById(R.id.reminder_list);
        View row = list.getChildAt(0);
        assertEquals("Sport One", text(row, R.id.channel_name));
        assertEquals("כדורסל", text(row, R.id.show_name));
        assertEquals("18:00 - 00:00", text(row, R.id.guidepage_guidelist_item_text_guide_time));

        // The first click is answered with the negative button, which must keep the reminder; the
        // second is confirmed and the removal awaited.
        list.performItemClick(row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, ReminderService.getItems().size());
        list.performItemClick(row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ReminderService.getItems().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_item).getVisibility());
        // An empty result array in the server's reminder reply shows the delete reached the
        // server.
        assertTrue(serverReminders(menu).contains("\"result\":[]"));
    }

    @Test
    public void aReminderCancelledAfterReturningToTheAppLeavesTheList() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        loaded();
        remind(3, 120);
        openGuide(menu);
        menu.findViewById(R.id.reminder_container).performClick();
        frame();
        View screen = menu.getSupportFragmentManager().findFragmentByTag("reminder").getView();
        assertEquals(1, ((ListView) screen.findViewById(R.id.reminder_list)).getCount());
        // The reminder's dialog is taken before the activity goes through pause and resume.
        ReminderDialog dialog = nextMinute(menu);

        // Pause and resume act like leaving and returning to the app; pending requests are
        // finished before the dialog is cancelled.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        NewSearchTest.finishRequests();
        dialog.findViewById(R.id.cancel_btn).performClick();
        frame();
        assertEquals(0, ((ListView) screen.findViewById(R.id.reminder_list)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_item).getVisibility());
    }
}
