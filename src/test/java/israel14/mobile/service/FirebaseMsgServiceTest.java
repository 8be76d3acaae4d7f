/*
 * Feeds FCM messages straight into FirebaseMsgService.onMessageReceived and checks what the
 * application's notification manager then holds. deliver creates the service with Robolectric and
 * wraps the Bundle in a RemoteMessage. One test sends a notification payload and checks the
 * notification's title, text, channel and target. The other sends data keys only and expects no
 * notification.
 */
package israel14.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import israel14.mobile.R;
import israel14.mobile.activities.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgServiceTest {

    static ShadowNotificationManager deliver(Bundle message) {
        FirebaseMsgService service = Robolectric.buildService(FirebaseMsgService.class).create().get();
        // A RemoteMessage built from a Bundle reads both the routing keys and the
        // gcm.notification.* keys from it.
        service.onMessageReceived(new RemoteMessage(message));
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationMessageBecomesANotificationThatOpensTheApp() {
        Bundle message = new Bundle();
        message.putString("from", "/topics/all");
        // A gcm.notification.* key makes the message carry a notification payload. Without one,
        // only data is delivered.
        message.putString("gcm.notification.body", "New movies this week");
        message.putString("kind", "vod");
        Notification shown = deliver(message).getNotification(0);
        Context app = RuntimeEnvironment.getApplication();
        // No title key is sent, so the title is the app name.
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New movies this week", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        // Tapping the notification starts Splash.
        assertEquals(Splash.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle message = new Bundle();
        message.putString("from", "/topics/all");
        message.putString("kind", "vod");
        // With only data keys, the service posts nothing.
        assertTrue(deliver(message).getAllNotifications().isEmpty());
    }
}
