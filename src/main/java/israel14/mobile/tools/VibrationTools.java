package israel14.mobile.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationTools {

    private static final long CLICK_MS = 50;

    public static void vibrateClick(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later take a VibrationEffect; a 50 ms one-shot at default amplitude gives
            // a short click.
            vibrator.vibrate(VibrationEffect.createOneShot(CLICK_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Below API 26 only the duration-only call is available.
            vibrator.vibrate(CLICK_MS);
        }
    }
}
