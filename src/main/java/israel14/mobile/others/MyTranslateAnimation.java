package israel14.mobile.others;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view from an offset of (fromX, fromY) pixels to (toX, toY). The floating window starts
 * it on the player with the player's own width and height as the start offset, so the player
 * slides in from the bottom-right corner into its place while the window shrinks around it.
 */
public class MyTranslateAnimation extends Animation {

    private final int fromX, fromY, toX, toY;

    /**
     * view is the view the caller starts the animation on; the offsets are in its pixels.
     */
    public MyTranslateAnimation(View view, int fromX, int fromY, int toX, int toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime);
    }
}
