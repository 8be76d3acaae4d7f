/*
 * Runs as a foreground service that keeps an in-memory list of reminders. Once a minute it posts
 * through EventBus the reminders whose start is less than three minutes away. The list, the
 * CountDownTimer and the current instance are static, so the static helpers work on the same
 * shared state whether or not the service is running. onCreate stores the instance, resets the
 * list, and builds and starts the timer; onStartCommand moves the service to the foreground;
 * onDestroy cancels and drops the timer. preloadChannelsInfo fills missing channel details, first
 * from other reminders, then with one server request.
 */
package israel14.mobile.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import israel14.mobile.R;
import israel14.mobile.fragments.ReminderFragment;
import israel14.mobile.models.ReminderObject;
import israel14.mobile.models.response.ChannelResponse;
import israel14.mobile.server.ServerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReminderService extends Service {

    public static String TAG = "DevoloLogoutService";
    /**
     * Shared by the static helpers and the timer. It is null until onCreate, addItem or setItems
     * sets it, which is why the helpers check for null.
     */
    private static List<ReminderObject> reminderObjects;
    public static CountDownTimer timer;
    private ReminderFragment.ReminderAdapter reminderAdapter;
    private SimpleDateFormat formatter;
    private static ReminderService reminderService;

    /**
     * Returns the instance stored by the latest onCreate, or null before any service has been
     * created.
     */
    public static ReminderService getReminderService() {
        return reminderService;
    }

    /**
     * Cancelling before starting restarts the countdown from its full length rather than running a
     * second one. With no timer built yet, this does nothing.
     */
    public static void start() {
        if (timer != null) {
            Log.i(TAG, "LogoutService start");
            timer.cancel();
            timer.start();
        }
    }

    public static void cancel() {
        if (timer != null) {
            Log.i(TAG, "LogoutService cancel");
            timer.cancel();
        }
    }

    /**
     * No duplicate check is made here; exist can tell whether a channel and time pair is already
     * present.
     */
    public static void addItem(ReminderObject reminderObject) {
        if (reminderObjects == null) {
            reminderObjects = new ArrayList<>();
        }
        reminderObjects.add(reminderObject);
    }

    public static void deleteItems() {
        if (reminderObjects != null) {
            reminderObjects.clear();
        }
    }

    /**
     * When the list is null, a fresh empty list is returned without being stored, so items added
     * to it are lost. Otherwise the live shared list is returned.
     */
    public static List<ReminderObject> getItems() {
        return reminderObjects == null ? new ArrayList<>() : reminderObjects;
    }

    public static void setItems(List<ReminderObject> items) {
        reminderObjects = items;
    }

    /**
     * A reminder matches when its channel, turned into a string, equals the given text and its
     * rdatetime equals the given value exactly. For example, a reminder on channel 12 with
     * rdatetime 1700 matches exist("12", 1700).
     */
    public static boolean exist(String channel, long rdattime) {
        if (reminderObjects == null) {
            return false;
        }
        for (ReminderObject r : reminderObjects) {
            if (String.valueOf(r.channel).equals(channel) && r.rdatetime.longValue() == rdattime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match rule as exist but removes only the last matching reminder in list order.
     * Removal waits until after the loop, since removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    public static void deleteItem(String channel, long rdattime) {
        if (reminderObjects == null) {
            return;
        }
        ReminderObject reminderObjectToDelete = null;
        for (ReminderObject r : reminderObjects) {
            if (String.valueOf(r.channel).equals(channel) && r.rdatetime.longValue() == rdattime) {
                reminderObjectToDelete = r;
            }
        }
        if (reminderObjectToDelete != null) {
            reminderObjects.remove(reminderObjectToDelete);
        }

    }

    public ReminderFragment.ReminderAdapter getReminderAdapter() {
        return reminderAdapter;
    }

    public void setReminderAdapter(ReminderFragment.ReminderAdapter reminderAdapter) {
        this.reminderAdapter = reminderAdapter;
    }

    /**
     * Calls startForeground with id 1, showing a notification on channel "default" whose tap opens
     * the app's launch activity. START_NOT_STICKY tells the system not to recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Intent intent1 = notificationIntent.setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.israel_notification_logo)
                        .setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        startForeground(1, notification);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        reminderService = this;
        // Replacing the list discards any reminders added through addItem or setItems before the
        // service was created.
        reminderObjects = new ArrayList<>();
        formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm");
        // The timer is static and built once, until onDestroy drops it. Its onFinish calls
        // stopSelf on the instance that created it.
        if (timer == null) {
            // Checks once a minute for reminders starting within the next three minutes
            timer = new CountDownTimer(216000000L, 60000) {

                // 216000000 ms is 60 hours, so at one tick per minute the timer ticks about 3600
                // times before onFinish.
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i(TAG, "israelTvConstants.GENERAL_RANGE: 216000000");
                    Log.i(TAG, "millisUntilFinished: " + millisUntilFinished);
                    Log.i(TAG, "reminderObjects size: " + reminderObjects.size());
                    List<ReminderObject> reminderObjectList = new ArrayList<>();
                    for (ReminderObject reminderObject : reminderObjects) {
                        long currentTime = new Date().getTime();
                        // rdatetime is read as Unix seconds, turned into milliseconds, and three
                        // minutes (180000 ms) are subtracted. For rdatetime 1000 the threshold is
                        // 1000000 − 180000 = 820000 ms, so the reminder is collected once the
                        // current time passes it. Past reminders keep matching and are not removed
                        // here, so each tick posts them again while they stay in the list.
                        long reminderTime = new Date(reminderObject.rdatetime.longValue() * 1000L).getTime() - 180000L;
                        if (reminderTime < currentTime) {
                            reminderObjectList.add(reminderObject);
                        }
                    }
                    // The event type is ArrayList, so only subscribers for that class receive it.
                    // Nothing is posted when no reminder is due or no such subscriber is
                    // registered.
                    if (reminderObjectList.size() > 0 && EventBus.getDefault().hasSubscriberForEvent(reminderObjectList.getClass())) {
                        EventBus.getDefault().post(reminderObjectList);
                    }
                }

                @Override
                public void onFinish() {
                    // After the full 60 hours the service stops itself, and its onDestroy then
                    // clears the static timer.
                    stopSelf();
                }
            };
            // start acts only on a non-null timer, so this call must follow the assignment above.
            start();
        }
    }

    /**
     * Collects the distinct channel ids of reminders that lack channelObject and that getFromOther
     * cannot fill, then asks the server once for all of them. Example: reminders on channel 5
     * without details, on channel 5 with details, and on channel 7 without details lead the first
     * to copy the second's details and a request for channel 7 only.
     */
    public void preloadChannelsInfo() {
        Log.i("DevoloNEW", "preloadChannelsInfo");
        // When no login details are stored, an empty sid is sent.
        String sid = getApplicationContext().getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        List<String> list = new ArrayList<>();
        for (ReminderObject reminderObject : reminderObjects) {
            if (!list.contains(String.valueOf(reminderObject.channel)))
                if (reminderObject.channelObject == null) {
                    if (!getFromOther(reminderObject)) {
                        list.add(String.valueOf(reminderObject.channel));
                    }
                }
        }
        if (list.size() > 0) {
            // The callback fills every reminder still lacking details by matching its channel
            // against each result id. This also covers reminders skipped by the contains check
            // above. A null response leaves them unfilled.
            ServerApi.General.getChannelsInfo(getBaseContext(), sid, list, channelResponses -> {
                if (channelResponses != null) {
                    Log.i("DevoloNEW", "getChannelsInfo: " + channelResponses.size());
                    for (ReminderObject reminderObject : reminderObjects) {
                        if (reminderObject.channelObject == null) {
                            for (ChannelResponse channelResponse : channelResponses) {
                                if (reminderObject.channel.equals(channelResponse.result.id)) {
                                    reminderObject.channelObject = channelResponse.result;
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the first non-null channelObject found on a reminder with an equal channel and
     * reports whether it found one. The reminder itself is also scanned, but from
     * preloadChannelsInfo its own channelObject is null.
     */
    private boolean getFromOther(ReminderObject originalReminderObject) {
        Log.i("DevoloNEW", "getFromOther:" + new Gson().toJson(originalReminderObject));
        for (ReminderObject reminderObject : reminderObjects) {
            if (originalReminderObject.channel.equals(reminderObject.channel)) {
                Log.i("DevoloNEW", "reminderObject.channel: " + originalReminderObject.channel);
                Log.i("DevoloNEW", "object.channel: " + reminderObject.channel);
                if (reminderObject.channelObject != null) {
                    originalReminderObject.channelObject = reminderObject.channelObject;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancelling before nulling stops further ticks from the old timer, and its onFinish from
        // calling stopSelf on this destroyed instance.
        super.onDestroy();
        // The next onCreate builds the timer anew for its own instance.
        cancel();
        timer = null;
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }
}
