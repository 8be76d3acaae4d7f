/*
 * Logs in and opens Contact us from the drawer, then its live support link. It checks that the web
 * view loads the support chat page with JavaScript on. It also checks that the back button leaves
 * "contactus" on top of the menu's tag list.
 */
package israel14.mobile.fragments;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveSupportTest {

    @Test
    public void contactUsLinkOpensTheSupportChatAndBackClosesIt() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        menu.findViewById(R.id.layout_nav_contactus).performClick();
        // The explicit View type lets performClick run on the link once waitFor finds it.
        TestApp.<android.view.View>waitFor(() -> menu.findViewById(R.id.live_support_contact_us)).performClick();
        WebView chat = TestApp.waitFor(() -> menu.findViewById(R.id.webview_live_support));
        assertEquals("https://support.streamapp.example/chat.php", shadowOf(chat).getLastLoadedUrl());
        assertTrue(chat.getSettings().getJavaScriptEnabled());
        menu.findViewById(R.id.back_button_activity_live_support).performClick();
        assertEquals("contactus", ModifiedMainMenuActivity.tagList.get(ModifiedMainMenuActivity.tagList.size() - 1));
    }
}
