/*
 * Shows a list of strings as a vertical wheel driven by one pixel offset. Drags and the
 * OverScroller move offset within minOffset to maxOffset, and onDraw places every row relative to
 * it. settle snaps offset to a multiple of itemHeight and only then updates selectedPosition and
 * calls the listener. Flings and snap animations run through computeScroll, which calls settle
 * again when the scroller finishes, so the listener fires after the final snap. setDataList and
 * setInitPosition jump straight to the clamped initial position and do not notify the listener.
 */
package israel14.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items scroll vertically and the one that stops on the middle row is
 * selected. Drag or fling it; it always settles on a whole item.
 */
public class PickerLoopView extends View {

    public interface LoopListener {
        void onItemSelect(int item);
    }

    private static final int VISIBLE_ITEMS = 5;

    /**
     * False (the default) treats item 0 as a placeholder that cannot be selected, so the wheel
     * stops at item 1; true lets every item be selected.
     */
    public boolean includeAllPos;

    private List<String> dataList = new ArrayList<>();
    private int initPosition;
    private int selectedPosition;
    private LoopListener loopListener;
    // Scroll distance in pixels; item i sits on the middle row when offset == i * itemHeight.
    private int offset;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public PickerLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        // Rows are twice the 18sp text size, e.g. 36 px text gives 72 px rows; this is fixed at
        // construction.
        itemHeight = (int) (textPaint.getTextSize() * 2);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap in progress, so the finger takes over at the current
                // offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up; that raises offset and brings
                // later items to the middle. The clamp keeps the wheel between the first
                // selectable item and the last one.
                offset = Math.max(minOffset(), Math.min(maxOffset(), offset + (int) distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityY is negated because a downward fling has positive velocity and must
                // lower offset; the bounds match the drag clamp.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, minOffset(), maxOffset());
                invalidate();
                return true;
            }
        });
    }

    public void setDataList(List<String> list) {
        // A null list becomes an empty one.
        dataList = list != null ? list : new ArrayList<>();
        moveToInitPosition();
    }

    /**
     * May be called before or after setDataList; out-of-range positions go to the nearest end.
     */
    public void setInitPosition(int position) {
        initPosition = position;
        moveToInitPosition();
    }

    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public String getSelectedItem() {
        return selectedPosition < dataList.size() ? dataList.get(selectedPosition) : "";
    }

    private void moveToInitPosition() {
        scroller.forceFinished(true);
        // With includeAllPos false, position 0 clamps to 1. An empty list gives min(-1,
        // initPosition) and then max(1, ...) = 1, for which getSelectedItem returns an empty
        // string.
        selectedPosition = Math.max(firstPosition(), Math.min(dataList.size() - 1, initPosition));
        offset = selectedPosition * itemHeight;
        invalidate();
    }

    private int firstPosition() {
        return includeAllPos ? 0 : 1;
    }

    private int minOffset() {
        return firstPosition() * itemHeight;
    }

    private int maxOffset() {
        // Math.max keeps maxOffset from falling below minOffset when the list is shorter than
        // firstPosition, e.g. an empty list gives max(1, -1) = 1.
        return Math.max(firstPosition(), dataList.size() - 1) * itemHeight;
    }

    /**
     * Scrolls to the nearest whole item, or selects it when already there.
     */
    private void settle() {
        // With itemHeight 72, offset 100 rounds to position 1 (100/72 ≈ 1.39) and animates -28 px
        // back; offset 72 selects item 1 directly.
        int position = Math.round((float) offset / itemHeight);
        if (offset != position * itemHeight) {
            // The 200 ms snap ends in computeScroll, whose settle call then lands exactly on the
            // row and takes the else branch.
            scroller.startScroll(0, offset, 0, position * itemHeight - offset, 200);
            invalidate();
        } else if (position != selectedPosition) {
            selectedPosition = position;
            if (loopListener != null) {
                loopListener.onItemSelect(position);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            // settle runs only once the scroller has finished, so a fling is snapped and a snap's
            // end selects its item.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release, settle runs only if no fling was started; otherwise computeScroll settles
        // when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        // Consumes every touch so the view keeps receiving the gesture's moves.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is five rows, unless the parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // This is the item at or just above the middle row. One extra row on each side of the five
        // visible ones covers rows that are partly shown.
        int centerIndex = offset / itemHeight;
        for (int i = centerIndex - VISIBLE_ITEMS / 2 - 1; i <= centerIndex + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < firstPosition() || i >= dataList.size()) {
                continue;
            }
            // E.g. with centerY 180, itemHeight 72 and offset 100, item 1 is drawn at 152 and item
            // 2 at 224.
            float y = centerY + i * itemHeight - offset;
            // Rows fade out towards the edges; the middle row is drawn darker.
            float distance = Math.abs(y - centerY) / itemHeight;
            textPaint.setColor(distance < 0.5f ? 0xFF333333 : 0xFF999999);
            // Alpha reaches zero three rows from the middle, since VISIBLE_ITEMS / 2 + 1 is 3 in
            // integer math; a distance of 1.5 gives 255 * 0.5 ≈ 127.
            textPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance / (VISIBLE_ITEMS / 2 + 1))));
            // ascent is negative, so subtracting half of descent + ascent centres the glyphs
            // vertically on y.
            canvas.drawText(dataList.get(i), getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
