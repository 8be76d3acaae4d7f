package israel14.mobile.tools;

import android.os.Build;

public class Utility {

    /**
     * Sent as the User-Agent, so anything outside printable ASCII is dropped: OkHttp rejects such
     * header values.
     */
    public static String getDeviceInfo() {
        String info = Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + "; API " + Build.VERSION.SDK_INT;
        return info.replaceAll("[^\\x20-\\x7E]", "");
    }
}
