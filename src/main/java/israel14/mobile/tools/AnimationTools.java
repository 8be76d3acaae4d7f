/*
 * Holds static helpers for small view animations.
 */
package israel14.mobile.tools;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationTools {

    /**
     * Shakes the view sideways three times over 300 ms.
     */
    public static void shakeView(View view) {
        // The shift is 10 px on x. CycleInterpolator(3) turns it into three sine cycles of about
        // 100 ms each, so the view swings between −10 and +10 px and ends at rest.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(300);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }
}
