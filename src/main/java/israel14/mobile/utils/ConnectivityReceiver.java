package israel14.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells the player on screen, which sets
 * itself as callbackobj in onResume and clears it in onPause.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectionChange callbackobj;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callbackobj != null) {
            callbackobj.OnNetworkChange();
        }
    }
}
