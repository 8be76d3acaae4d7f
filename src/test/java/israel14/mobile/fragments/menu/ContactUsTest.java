/*
 * Tests the contact-us form opened from the drawer. A complete message reaches the server as a
 * support mail and closes the form, while an empty field stops sending with a toast. The live
 * support link opens the chat page, and lost or late answers leave the app running. JUnit makes a
 * new instance per test, so the fields log in and open the form again for each test.
 * unreachableAfter changes the JVM-wide default ProxySelector so requests fail, and
 * rebuiltBeforeAnswer holds the server's lock so answers come only after the activity is rebuilt.
 */
package israel14.mobile.fragments.menu;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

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
    /**
     * Initialisers run in declaration order for each test: the account, then a login with it, then
     * the form opened on that menu.
     */
    private Account account = TestApp.account(true);
    private ModifiedMainMenuActivity menu = TestApp.login(account);
    private Fragment form = open(menu);

    /**
     * Taps the drawer's contact item and waits until the fragment tagged contactus exists.
     */
    static Fragment open(ModifiedMainMenuActivity menu) {
        menu.findViewById(R.id.layout_nav_contactus).performClick();
        return TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("contactus"));
    }

    /**
     * Lets the given number of the app's next requests through, then sends the rest to a proxy on a
     * closed port, as when the server can no longer be reached. The caller puts the old selector back.
     */
    static void unreachableAfter(int requests) throws IOException {
        // Kept so that the first requests still take the normal route.
        ProxySelector reachable = ProxySelector.getDefault();
        ProxySelector closed;
        // Port 0 picks a free loopback port; the socket closes as the try block ends, leaving an
        // address where nothing listens, so connections through that proxy are refused.
        try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = ProxySelector.of((InetSocketAddress) port.getLocalSocketAddress());
        }
        // Counts every select call: with requests 2, calls 0 and 1 use the normal selector and
        // every later call uses the closed proxy.
        AtomicInteger count = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return (count.getAndIncrement() < requests ? reachable : closed).select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Taps, then rebuilds the menu, as a change of a system setting does, while the server holds
     * its answers; then waits until every answer has come.
     */
    static void rebuiltBeforeAnswer(ModifiedMainMenuActivity menu, View tap) {
        // The server sends answers only when it can take this monitor, so holding it keeps every
        // reply back until the tap, the recreate and the queued main-thread work are done.
        synchronized (TestApp.server) {
            tap.performClick();
            menu.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, waits until no AsyncTask worker is active, that is, until
        // every held answer has been delivered.
        TestApp.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    private void type(int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    @Test
    public void sendsMessageWithDetailsInForm() {
        // The name field is prefilled from the account.
        assertEquals(account.name, ((EditText) form.getView().findViewById(R.id.contactus_full_name)).getText().toString());
        type(R.id.contactus_email, "dana@work.example");
        type(R.id.contactus_topic, "Picture");
        type(R.id.contactus_message, "Channel 2 freezes");
        form.getView().findViewById(R.id.contact_us_send).performClick();
        // A sent message closes the form; either removal state counts.
        TestApp.waitFor(() -> form.isRemoving() || !form.isAdded());
        assertEquals(menu.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
        // The expected line joins name, email, topic and message; the whole log is the failure
        // message.
        assertTrue(TestApp.server.log().toString(), TestApp.server.log().contains(
                "mail to support: from Dana Levi <dana@work.example>: Picture: Channel 2 freezes"));
    }

    @Test
    public void lostAndLateAnswersAreSafe() throws IOException {
        type(R.id.contactus_topic, "Picture");
        type(R.id.contactus_message, "Channel 2 freezes");
        // Saved before unreachableAfter, so the finally block can restore it even if that call
        // throws partway.
        ProxySelector reachable = ProxySelector.getDefault();
        try {
            // With 0, the send request itself already goes to the closed port.
            unreachableAfter(0);
            form.getView().findViewById(R.id.contact_us_send).performClick();
            GuideViewTest.loaded();
        } finally {
            // Restored before the rebuild below, so its request can reach the server.
            ProxySelector.setDefault(reachable);
        }
        // A failed send leaves the form in place.
        assertTrue(form.isAdded());

        // The answer comes to a form no longer attached: nothing is left to update.
        rebuiltBeforeAnswer(menu, form.getView().findViewById(R.id.contact_us_send));
    }

    @Test
    public void emptyFieldIsNotSent() {
        type(R.id.contactus_message, "Channel 2 freezes");
        form.getView().findViewById(R.id.contact_us_send).performClick();
        assertEquals(menu.getString(R.string.please_complete_missing_fields), ShadowToast.getTextOfLatestToast());
        // The email followed by ">" would appear in the log only if a mail from this account had
        // been sent.
        assertFalse(TestApp.server.log().toString(), TestApp.server.log().toString().contains(account.email + ">"));
        // The form stays open for the missing fields to be completed.
        assertTrue(form.isAdded());
    }

    @Test
    public void liveSupportLinkOpensChat() {
        form.getView().findViewById(R.id.live_support_contact_us).performClick();
        Fragment chat = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("livesupport"));
        WebView page = chat.getView().findViewById(R.id.webview_live_support);
        // The chat address is checked as the last URL the WebView loaded.
        assertEquals("https://support.streamapp.example/chat.php", shadowOf(page).getLastLoadedUrl());
    }
}
