/*
 * Custom view drawing a range selector: a gray track across the full width, a cyan segment between
 * two thumbs and a circle for each, with thumbs resting on evenly spaced ticks. On finger-down,
 * touch handling picks the nearer thumb and lets it follow the finger between the bar's edge and
 * the other thumb. It moves that thumb's index to the nearest tick as the finger passes each
 * midpoint. On release it drops the free position, so the thumb is drawn back on its tick. The
 * listener hears every position change and each index change.
 */
package obverix.omlet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a left and a right thumb over tickCount ticks spread over the whole width. A drag
 * moves the nearer thumb; on release it snaps to its tick.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        void onThumbMoveListener(RangeBar rangeBar, float leftThumbX, float rightThumbX, float leftThumbXDelta);
    }

    private static final float THUMB_RADIUS_DP = 10;
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTickCount = 2;
    private int mLeftIndex = 0;
    private int mRightIndex = 1;
    /**
     * NONE, LEFT or RIGHT; while it is not NONE, mDragX replaces that thumb's tick position in
     * drawing and hit tests.
     */
    private int mDraggedThumb = NONE;
    private float mDragX;
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        super(context);
    }

    public void setTickCount(int tickCount) {
        mTickCount = tickCount;
        // Resets the thumbs to the two ends, so 100 ticks gives 0 and 99; no listener is told.
        updateThumbIndices(0, tickCount - 1);
    }

    public void updateThumbIndices(int leftIndex, int rightIndex) {
        mLeftIndex = leftIndex;
        mRightIndex = rightIndex;
        invalidate();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    private float xOfIndex(int index) {
        // Tick i sits at width*i/(tickCount-1); with width 990 and 100 ticks, tick 52 is at 520.
        return getWidth() * (float) index / (mTickCount - 1);
    }

    private float leftX() {
        return mDraggedThumb == LEFT ? mDragX : xOfIndex(mLeftIndex);
    }

    private float rightX() {
        return mDraggedThumb == RIGHT ? mDragX : xOfIndex(mRightIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // 10 dp converted to pixels; the line stroke is half that radius.
        float radius = THUMB_RADIUS_DP * getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(radius / 2);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(0, y, getWidth(), y, mPaint);
        mPaint.setColor(Color.CYAN);
        canvas.drawLine(leftX(), y, rightX(), y, mPaint);
        canvas.drawCircle(leftX(), y, radius, mPaint);
        canvas.drawCircle(rightX(), y, radius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Taken before any state changes so the move callbacks can report how far the left thumb
        // moved in this event.
        float oldLeftX = leftX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Equal distances (thumbs on one tick) pick by the side of the touch.
                float toLeft = Math.abs(x - leftX());
                float toRight = Math.abs(x - rightX());
                // With both thumbs at x 300, a touch at 290 takes the left thumb and one at 310
                // the right.
                mDraggedThumb = toLeft < toRight || (toLeft == toRight && x < leftX()) ? LEFT : RIGHT;
                mDragX = mDraggedThumb == LEFT ? leftX() : rightX();
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb picked on finger-down is not handled.
                if (mDraggedThumb == NONE) {
                    return false;
                }
                // Each thumb is clamped between the bar edge and the other thumb's tick, so the
                // two can meet but never cross.
                mDragX = mDraggedThumb == LEFT
                        ? Math.max(0, Math.min(x, xOfIndex(mRightIndex)))
                        : Math.max(xOfIndex(mLeftIndex), Math.min(x, getWidth()));
                // Nearest tick to the drag position: with width 990 and 100 ticks, x 515 gives
                // 51.5, rounded to 52.
                int index = Math.round(mDragX * (mTickCount - 1) / getWidth());
                int left = mDraggedThumb == LEFT ? index : mLeftIndex;
                int right = mDraggedThumb == RIGHT ? index : mRightIndex;
                if (mListener != null) {
                    mListener.onThumbMoveListener(this, leftX(), rightX(), leftX() - oldLeftX);
                }
                // Indices and the index listener change only when the nearest tick changes, not on
                // every move.
                if (left != mLeftIndex || right != mRightIndex) {
                    updateThumbIndices(left, right);
                    if (mListener != null) {
                        mListener.onIndexChangeListener(this, left, right);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the drag makes leftX and rightX fall back to tick positions, so the
                // thumb snaps; the reported delta is the left thumb's snap distance.
                mDraggedThumb = NONE;
                if (mListener != null) {
                    mListener.onThumbMoveListener(this, leftX(), rightX(), leftX() - oldLeftX);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
