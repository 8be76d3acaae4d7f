/*
 * Drives the logged-in main menu through TestApp and its API server. Every home tile and drawer
 * item must open its fragment tag, and back must close it. Back from a drawer screen steps the
 * drawer open, then closed, then finishes the activity. Logout must clear the login preferences,
 * keep the language and renew the session UUID. The system message and the player buffers must
 * match what the server sends. Helpers click a view and run the main looper until the expected
 * state appears.
 */
package israel14.mobile.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.tools.SessionTool;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Casts the found view to TextView, so id must name a TextView in the screen's layout.
     */
    public static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void open(ModifiedMainMenuActivity menu, int id, String tag) {
        menu.findViewById(id).performClick();
        // Runs the main looper until a fragment with this tag is attached; waitFor fails after 30
        // seconds.
        TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /** Whether the drawer is open once its slide has run (frames drive it, as the screen's drawing does). */
    static boolean drawerOpen(ModifiedMainMenuActivity menu) {
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout_activity_modified_mainmenu);
        // 50 frames of 20 ms give the drawer's slide one simulated second. Each frame's
        // computeScroll advances it as drawing would.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // START matches SettingManager.getDrawerGravity.
        return drawer.isDrawerOpen(Gravity.START);
    }

    @Test
    public void homeTilesAndDrawerItemsOpenTheirScreens() {
        Account account = TestApp.account(true);
        ModifiedMainMenuActivity menu = TestApp.login(account);
        assertEquals(account.name, text(menu, R.id.text_customer_name));
        assertEquals(account.email, text(menu, R.id.text_customer_email_id));
        // The expected footer combines the version line and the site name, separated by a newline.
        assertEquals("version 2.90\nmediaportal.example", text(menu, R.id.footerview_modified_mainmenu));
        // views and tags are parallel arrays: the view at index i must open the fragment tagged
        // tags[i], so both must keep the same length and order. Several drawer items share a tag
        // with a home tile.
        int[] views = {R.id.layout_live_broadcast, R.id.layout_vod_library, R.id.layout_radio, R.id.layout_favorites,
                R.id.search_button_activity_modified_mainmenu, R.id.layout_nav_livetv, R.id.layout_nav_vod,
                R.id.layout_nav_radio, R.id.layout_nav_guide, R.id.layout_nav_search, R.id.layout_nav_favorites,
                R.id.layout_nav_my_profile, R.id.layout_nav_invite_friend, R.id.layout_nav_invoicing,
                R.id.layout_nav_speed_test, R.id.layout_nav_question, R.id.settings_container, R.id.layout_nav_contactus};
        String[] tags = {"allchannellive", "vodmainpage", "allchannelradio", "favorites", "search", "allchannellive",
                "vodmainpage", "allchannelradio", "guide", "search", "favorites", "myprofile", "invitefriends",
                "invoicing", "speedtest", "question", "settings", "contactus"};
        for (int i = 0; i < views.length; i++) {
            open(menu, views[i], tags[i]);
            // tagList must hold exactly this one tag, which shows that the previous iteration's
            // back press left nothing stacked.
            assertEquals(Collections.singletonList(tags[i]), ModifiedMainMenuActivity.tagList);
            menu.onBackPressed();
            // The back press must pop the fragment it opened, leaving the list empty for the next
            // view.
            assertTrue(ModifiedMainMenuActivity.tagList.isEmpty());
        }
    }

    @Test
    public void backFromADrawerScreenReopensTheDrawerThenClosesItThenLeaves() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        open(menu, R.id.layout_nav_contactus, "contactus");
        // Opening a drawer screen closes the drawer. The first back reopens it, the second closes
        // it, and only the third finishes the activity.
        assertFalse(drawerOpen(menu));
        menu.onBackPressed();
        assertTrue(drawerOpen(menu));
        menu.onBackPressed();
        assertFalse(drawerOpen(menu));
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginButKeepsTheLanguage() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        SharedPreferences stored = menu.getSharedPreferences("logindetails", 0);
        // The language is set before logout, so the final check shows that logout leaves the
        // settings file alone.
        new SettingManager(menu).setLanguage(SettingManager.Language.uuu);
        String session = SessionTool.getInstance().getUuid();
        menu.findViewById(R.id.layout_nav_logout).performClick();
        // The negative button cancels, so the stored sid must survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored.getString("sid", "").isEmpty());

        menu.findViewById(R.id.layout_nav_logout).performClick();
        // The positive button confirms the logout, which must drop sid and email and issue a new
        // session UUID.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored.contains("sid"));
        assertFalse(stored.contains("email"));
        assertNotEquals(session, SessionTool.getInstance().getUuid());
        assertEquals(SettingManager.Language.uuu, new SettingManager(menu).getLanguageEnum());
        // After logout, the menu must start LoginActivity.
        assertTrue(TestApp.next(menu) instanceof LoginActivity);
    }

    @Test
    public void systemMessageShowsTheLastNoticeAsPlainText() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        TestApp.waitFor(() -> menu.findViewById(R.id.system_message_modified_mainmenu).isShown());
        // The title and body must equal the server's last notice with its markup removed; trim
        // drops whitespace around the body.
        assertEquals("ברוכים הבאים", text(menu, R.id.system_message_title_modified_mainmenu));
        assertEquals("ברוכים הבאים לשירות. סרטים חדשים נוספים בכל שבוע.",
                text(menu, R.id.system_message_modified_mainmenu).trim());
    }

    @Test
    public void playerBuffersComeFromTheAccount() {
        Account account = TestApp.account(true);
        // These values differ from the defaults of 2500 and 15000, so passing shows they came from
        // the account. waitFor polls until the login's background fetch has stored them.
        account.playbackBuffer = 3000;
        account.minBuffer = 20000;
        SharedPreferences stored = TestApp.login(account).getSharedPreferences("logindetails", 0);
        TestApp.waitFor(() -> Constant.getEXOPlaybackBufferMS(stored) == 3000);
        assertEquals(20000, Constant.getEXOMinBufferMS(stored));
    }

    @Test
    public void unknownSessionGetsTheDefaultBuffers() {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", 0);
        // Seeds a session the server does not know, with both buffers at 1, so only a reset to
        // 2500 and 15000 can pass. commit writes synchronously before Splash starts.
        stored.edit().putString("sid", "gone").putInt("exoplaybackbuffer", 1).putInt("exominbuffer", 1).commit();
        TestApp.start();
        TestApp.waitFor(() -> Constant.getEXOPlaybackBufferMS(stored) == 2500);
        assertEquals(15000, Constant.getEXOMinBufferMS(stored));
    }
}
