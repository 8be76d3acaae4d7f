package israel14.mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class UiUtils {

    private static final String FACEBOOK_URL = "https://www.facebook.com/";

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the Facebook page in the Facebook app or the browser, whichever handles the link.
     */
    public static void callFaceBook(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an OrientationEventListener angle (0-359) and returns true when it is nearer to 90
     * or 270 than to 0 or 180, e.g. 60 and 300 are landscape, 30 and 200 are not.
     */
    public static boolean isLandscape(int orientationDeg) {
        int deg = orientationDeg % 180;
        return deg > 45 && deg < 135;
    }
}
