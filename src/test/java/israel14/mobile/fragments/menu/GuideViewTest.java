/*
 * Drives the TV guide of the logged-in main menu under Robolectric and checks its channel groups,
 * the programmes listed for the first channel, and how reminders are set, deleted or refused. Each
 * test logs in through TestApp, opens the guide from the drawer, then waits for its list, its
 * pending requests and a layout pass before reading rows. programme() expands the first group when
 * needed, so any of its rows can be read. Expected times and titles are derived from the clock in
 * the Asia/Jerusalem zone. Other screen tests call the public static helpers too.
 */
package israel14.mobile.fragments.menu;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import androidx.test.platform.app.InstrumentationRegistry;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ReminderService;
import israel14.mobile.views.ProgressHUD;
import standin.ExtraChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {
    /**
     * Zone used for every expected hour and the reminder start, so the test derives the same "now"
     * whatever the machine's default zone.
     */
    static final ZoneId TZ = ZoneId.of("Asia/Jerusalem");
    /** The guide's first channel, Sport One (group "Sports" comes first): its daily programmes in the catalogue. */
    static final int[] HOURS = {0, 8, 12, 18};
    /**
     * Paired by index with HOURS: TITLES[i] starts at HOURS[i]:00 each day.
     */
    static final String[] TITLES = {"Replays", "Sports Morning", "Football", "Basketball"};

    @Test
    public void showsEachChannelWithItsNextProgrammes() {
        ExpandableListView list = openGuide(TestApp.login(TestApp.account(true)));
        int hour = LocalTime.now(TZ).getHour();
        int onAir = 3;
        while (HOURS[onAir] > hour) onAir--;
        assertEquals(9, list.getExpandableListAdapter().getGroupCount());
        // View 0 is the first group's row, which shows the group name and the next two programmes.
        View row = list.getChildAt(0);
        assertEquals("Sports", text(row, R.id.txtGroupName));
        assertEquals(String.format("%02d:00", HOURS[onAir]), text(row, R.id.txtRecentTime1));
        assertEquals(TITLES[onAir], text(row, R.id.txtRecentTitle1));
        // After 18:00 the index wraps, (3 + 1) % 4 = 0, to tomorrow's "Replays".
        assertEquals(TITLES[(onAir + 1) % 4], text(row, R.id.txtRecentTitle2));
        assertEquals("Sport One", text(programme(list, 0), R.id.txtChannelName));
        // Child 0 is the header, so the first listed programme, child 1, is the one on air rather
        // than the day's first.
        assertEquals(TITLES[onAir], text(programme(list, 1), R.id.txtTitle));
        // the header, the rest of today and tomorrow
        assertEquals(1 + 4 - onAir + 4, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void setsAndDeletesAReminder() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ExpandableListView list = openGuide(menu);
        // Returns the start of tomorrow's 18:00 programme in epoch seconds, reused for the
        // deletion check below.
        long start = remindLast(list);
        assertEquals(menu.getString(R.string.reminder_added), ShadowToast.getTextOfLatestToast());
        // A second tap on the row that now has a reminder deletes it instead of adding another.
        programme(list, list.getExpandableListAdapter().getChildrenCount(0) - 1).performClick();
        TestApp.waitFor(() -> !ReminderService.exist("4", start));
        assertEquals(menu.getString(R.string.deleted_reminder), ShadowToast.getTextOfLatestToast());
        // The server's list is empty as well, so the deletion reached the server and not only the
        // local store.
        assertTrue(serverReminders(menu).contains("\"result\":[]"));
    }

    @Test
    public void refusesAReminderForAShowOnAir() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        // Child 1 is the programme on air, whose start has passed.
        programme(openGuide(menu), 1).performClick();
        assertEquals(menu.getString(R.string.show_already_started), ShadowToast.getTextOfLatestToast());
        assertTrue(ReminderService.getItems().isEmpty());
    }

    @Test
    public void showsTheOtherChannelsWhenTheScheduleLacksOne() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        // Lets the login's requests finish first, so the guide's opening is the only work under
        // way in the block.
        loaded();
        // A channel taken off the line-up after the channel list is sent and before the schedule is.
        try (ExtraChannel channel = new ExtraChannel(TestApp.server, 90, 3, "90", "Sport Two")) {
            menu.findViewById(R.id.layout_nav_guide).performClick();
            menu.getSupportFragmentManager().executePendingTransactions();
            NewSearchTest.answered();
        }
        // All nine groups still show despite the channel missing from the schedule.
        assertEquals(9, guide(menu).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void leavingTheAppBeforeANetworkErrorIsAnsweredShowsNothing() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        loaded();
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the guide's load end in a network error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.findViewById(R.id.layout_nav_guide).performClick();
        menu.getSupportFragmentManager().executePendingTransactions();
        // Kept so the fragment can still be checked after its activity is destroyed.
        Fragment guide = menu.getSupportFragmentManager().findFragmentByTag("guide");
        // Leaves before the error's reply is handled, then lets the requests finish, so the reply
        // meets a destroyed activity.
        leave(menu);
        NewSearchTest.finishRequests();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(guide.isAdded());
    }

    /** Leaves the app: the activity finishes and is destroyed, its screens with it. */
    public static void leave(Activity activity) {
        // After finish() marks the activity finishing, the three callbacks run in the platform's
        // order: pause, stop, destroy.
        activity.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** Opens the guide from the drawer and waits for its channels. */
    public static ExpandableListView openGuide(ModifiedMainMenuActivity menu) {
        // After the tap, guide() waits for a non-empty list, loaded() for the remaining requests
        // and frame() for layout, so getChildAt works on the result.
        menu.findViewById(R.id.layout_nav_guide).performClick();
        ExpandableListView list = guide(menu);
        loaded();
        frame();
        return list;
    }

    /** Waits for the guide's channels. */
    static ExpandableListView guide(ModifiedMainMenuActivity menu) {
        return TestApp.waitFor(() -> {
            ExpandableListView l = menu.findViewById(R.id.guidelist);
            // Looked up anew each try, since the view exists only once the fragment has built it.
            // The list is returned only when it has rows, and null before.
            return l != null && l.getCount() > 0 ? l : null;
        });
    }

    /** Waits until no loading indicator shows: every server call made so far has been answered. */
    public static void loaded() {
        // Only ProgressHUD dialogs that are still showing hold the wait. Other dialogs do not.
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD && d.isShowing()));
    }

    /** Taps Sport One's last programme (tomorrow 18:00) and waits until its reminder is set; returns its start. */
    public static long remindLast(ExpandableListView list) {
        // Worked out before the tap: tomorrow's local date at 18:00 in TZ, as epoch seconds.
        long start = LocalDate.now(TZ).plusDays(1).atTime(18, 0).atZone(TZ).toEpochSecond();
        // The first group's last child is tomorrow's 18:00 programme, the last slot of HOURS.
        programme(list, list.getExpandableListAdapter().getChildrenCount(0) - 1).performClick();
        TestApp.waitFor(() -> ReminderService.exist("4", start));
        return start;
    }

    /** Row `child` of the first channel, expanded by a tap on its logo and scrolled into view; row 0 is the header. */
    static View programme(ExpandableListView list, int child) {
        // A collapsed group has no child views, so its logo is tapped and the looper idled for the
        // expanded layout.
        if (!list.isGroupExpanded(0)) {
            list.getChildAt(0).findViewById(R.id.imgLogo).performClick();
            frame();
        }
        list.setSelectedChild(0, child, true);
        frame();
        // getChildAt counts only visible views, so the flat position is shifted by the first
        // visible one. Flat 7 with position 3 at the top is view 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** The account's reminders as the server lists them. */
    public static String serverReminders(Context context) {
        // One-slot array, because the callback lambda can assign an element but not a local.
        String[] reply = new String[1];
        String sid = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        ServerApi.Reminder.getReminders(context, sid, r -> reply[0] = r);
        return TestApp.waitFor(() -> reply[0]);
    }

    /** Lets the screen lay itself out. */
    public static void frame() {
        // Advances the paused main looper by 100 ms, running the layout and other work posted in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
