package israel14.mobile.fragments.menu;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    private Account account = TestApp.account(true);
    private ModifiedMainMenuActivity menu = TestApp.login(account);
    private Fragment form = open(menu);

    static Fragment open(ModifiedMainMenuActivity menu) {
        menu.findViewById(R.id.layout_nav_contactus).performClick();
        return TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("contactus"));
    }

    private void type(int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    @Test
    public void sendsMessageWithLoginDetails() {
        assertEquals(account.name, ((EditText) form.getView().findViewById(R.id.contactus_full_name)).getText().toString());
        type(R.id.contactus_topic, "Picture");
        type(R.id.contactus_message, "Channel 2 freezes");
        form.getView().findViewById(R.id.contact_us_send).performClick();
        TestApp.waitFor(() -> form.isRemoving() || !form.isAdded());
        assertEquals(menu.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.server.log().toString(), TestApp.server.log().contains(
                "mail to support: from Dana Levi <" + account.email + ">: Picture: Channel 2 freezes"));
    }

    @Test
    public void emptyFieldIsNotSent() {
        type(R.id.contactus_message, "Channel 2 freezes");
        form.getView().findViewById(R.id.contact_us_send).performClick();
        assertEquals(menu.getString(R.string.please_complete_missing_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.server.log().toString(), TestApp.server.log().toString().contains(account.email + ">"));
        assertTrue(form.isAdded());
    }

    @Test
    public void liveSupportLinkOpensChat() {
        form.getView().findViewById(R.id.live_support_contact_us).performClick();
        Fragment chat = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("livesupport"));
        WebView page = chat.getView().findViewById(R.id.webview_live_support);
        assertEquals("https://support.streamapp.example/chat.php", shadowOf(page).getLastLoadedUrl());
    }
}
