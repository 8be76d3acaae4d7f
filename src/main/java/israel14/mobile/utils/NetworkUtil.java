package israel14.mobile.utils;

import android.content.Context;

public class NetworkUtil {

    /**
     * Returns Constant.checkNetworkAvailable's result unchanged.
     */
    public static boolean checkNetworkAvailable(Context context) {
        return Constant.checkNetworkAvailable(context);
    }
}
