/*
 * Draws an ExoPlayer TimeBar from three longs (position, buffered position and duration), each set
 * from outside, with every setter calling invalidate. onDraw turns times into x coordinates with
 * xOf, and touches turn x coordinates back into times with timeAt. While the scrubbing flag is
 * set, scrubPosition stands in for position. Listeners get start, move and stop calls in that
 * order for each drag.
 */
package israel14.mobile.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.TimeBar;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The seek bar of the cast remote: a track showing the buffered and played parts with a round
 * handle at the position. Dragging the handle reports the position under the finger to the
 * listeners; while dragging, positions set from outside do not move the handle.
 */
public class CustomTimeBarForPlayer extends View implements TimeBar {

    /**
     * The colours are ARGB values: played is opaque white, buffered is white at about 80% alpha
     * (0xCC), and unplayed is white at about 20% alpha (0x33).
     */
    private static final int COLOR_PLAYED = 0xFFFFFFFF;
    private static final int COLOR_BUFFERED = 0xCCFFFFFF;
    private static final int COLOR_UNPLAYED = 0x33FFFFFF;

    /**
     * A copy-on-write list lets a listener be added while a drag loop is iterating. Each loop sees
     * a snapshot, so no ConcurrentModificationException is thrown.
     */
    private final CopyOnWriteArrayList<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These are pixel sizes converted once in the constructor from 4, 6 and 26 dp.
     */
    private final float barHeight, handleRadius, touchHeight;
    private long position, bufferedPosition, duration;
    private long scrubPosition;
    private boolean scrubbing;

    public CustomTimeBarForPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = dp(4);
        handleRadius = dp(6);
        touchHeight = dp(26);
    }

    /**
     * Converts dp to pixels for the screen density. On a density of 2.0, dp(6) is 12 px.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Redraws the bar with the values last set.
     */
    public void refresh() {
        invalidate();
    }

    /**
     * The track is inset by the handle radius on both sides, so the handle stays inside the
     * padding even at time 0 or at the full duration.
     */
    private float left() {
        return getPaddingLeft() + handleRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - handleRadius;
    }

    private float xOf(long time) {
        // A duration of zero or less gives fraction 0 and avoids dividing by zero. Otherwise the
        // fraction is clamped to 0..1. For example, with the track running from 12 to 188 px, a
        // duration of 1000 and a time of 250 give 12 + 176 × 0.25 = 56.
        float fraction = duration <= 0 ? 0 : Math.max(0, Math.min(1, (float) time / duration));
        return left() + (right() - left()) * fraction;
    }

    private long timeAt(float x) {
        // This is the inverse of xOf, clamped to the track. x = 56 on the same track gives 0.25 ×
        // 1000 = 250, and the cast to long truncates any fraction.
        float fraction = Math.max(0, Math.min(1, (x - left()) / (right() - left())));
        return (long) (fraction * duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height asks for the 26 dp touch area plus
        // vertical padding, unless the spec forces another size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) touchHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - barHeight / 2, bottom = centerY + barHeight / 2;
        // While dragging, the handle follows the finger, so setPosition calls from the player
        // change position but do not move what is drawn.
        float playedX = xOf(scrubbing ? scrubPosition : position);
        paint.setColor(COLOR_UNPLAYED);
        // The layers are drawn from back to front: the full unplayed track, then the buffered
        // part, then the played part, which covers the buffered part wherever they overlap.
        canvas.drawRect(left(), top, right(), bottom, paint);
        paint.setColor(COLOR_BUFFERED);
        canvas.drawRect(left(), top, xOf(bufferedPosition), bottom, paint);
        paint.setColor(COLOR_PLAYED);
        canvas.drawRect(left(), top, playedX, bottom, paint);
        // The handle grows by a third while dragging, from 6 dp to 8 dp.
        canvas.drawCircle(playedX, centerY, scrubbing ? handleRadius * 4 / 3 : handleRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the bar is disabled or the duration is unknown, the touch is not consumed and no
        // drag starts.
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                // The handle jumps to the finger on touch-down, before any move.
                scrubPosition = timeAt(event.getX());
                // Keeps scrolling parents and the player's gesture handling from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, scrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = timeAt(event.getX());
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubMove(this, scrubPosition);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubbing = false;
                    // On cancel, position keeps its last set value, so the handle returns there.
                    // On release, the scrubbed time becomes the position.
                    boolean canceled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    // The handle stays where it was let go until the next position arrives.
                    if (!canceled) {
                        position = scrubPosition;
                    }
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubStop(this, scrubPosition, canceled);
                    }
                    invalidate();
                }
                return true;
        }
        // Any other action, such as a second finger going down, is not consumed.
        return false;
    }
}
