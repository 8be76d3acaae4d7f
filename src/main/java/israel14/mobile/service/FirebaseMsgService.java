/*
 * Receives Firebase Cloud Messaging callbacks and turns the notification part of an incoming
 * message into a local system notification that opens the Splash activity. onMessageReceived logs
 * the sender and any data payload, then hands only the notification body to createNotification.
 * createNotification fetches the system NotificationManager into a field on first use and creates
 * the notification channel once on Android 8.0 and later. It then posts with a fixed id, so each
 * new message replaces the previous one.
 */
package israel14.mobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import israel14.mobile.R;
import israel14.mobile.activities.Splash;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "DevoloFirebase";
    /**
     * Set on the first createNotification call and reused for later messages handled by this
     * service instance.
     */
    private NotificationManager notifManager;

    @Override
    public void onNewToken(String s) {
        // The refreshed token is only logged; this method does not send it anywhere.
        Log.d(TAG, "Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The data payload is logged but never shown or acted on.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Messages without a notification part, such as data-only ones, end here without showing
        // anything.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Body: " + body);
            createNotification(body, this);
        }

    }

    public void createNotification(String aMessage, Context context) {
        // The channel id, the channel's visible name and its description all read the same string
        // resource.
        final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        String channelId = context.getString(R.string.default_notification_channel_id);
        String channelDescription = context.getString(R.string.default_notification_channel_id);
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getNotificationChannel returns null until the channel exists, so the channel, with
            // its importance and vibration pattern, is created only once. The system keeps a
            // created channel's settings, so later edits to these values do not reach an existing
            // channel.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, channelDescription, importance);

                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, channelId);

            Intent intent = new Intent(this, Splash.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with flags 0 matches the same PendingIntent on every call, so every
            // notification opens Splash as a launcher start.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.israel_notification_logo)
                    .setContentText(aMessage)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setTicker(aMessage)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Before Android 8.0 the channel id has no effect and priority is set on the
            // notification itself, which is why only this branch calls setPriority. On newer
            // systems the channel's IMPORTANCE_HIGH takes that role.
            builder = new NotificationCompat.Builder(context, channelId);

            Intent intent = new Intent(this, Splash.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.israel_notification_logo)
                    .setContentText(aMessage)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setTicker(aMessage)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        // Id 0 is fixed, so a new message replaces the notification already shown rather than
        // adding another.
        notifManager.notify(0, notification);
    }
}
