/*
 * A horizontal tick-mark scale runs from minIndex to maxIndex with a rounded pointer marking the
 * current index. Sizes and colours are read once in the constructor, first as density-scaled
 * defaults and then from XML attributes, and they fix the paints that onDraw uses. Touches are
 * turned into an index by updateIndexFromX; indexToX does the reverse mapping for drawing. Both
 * share the same horizontal span, inset from the padding by the pointer width. A listener hears
 * only about changes made by touch, not about changes made through setNowIndex.
 */
package com.miteza;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tellevan.ble_floodlight.R;

public class ScaleView extends View {

    /**
     * Gets the new index as a double, widened from currentIndex. It is called only when a touch
     * moves the pointer to a different index.
     */
    public interface OnScaleChangeListener {
        void OnChange(double progressionStates);
    }

    private int minIndex = 1;

    private int maxIndex = 10;

    /**
     * Not clamped when no attributes are given. That still holds with the default range, because 5
     * lies within 1 to 10.
     */
    private int currentIndex = 5;

    private float pointerWidthPx;
    private float lowScaleWidthPx;
    private float middleScaleWidthPx;
    private float highScaleWidthPx;
    private float textSizePx;
    private float fontMarginTopPx;

    private int pointerColor;
    private int numColor;
    private int lowScaleColor;
    private int middleScaleColor;
    private int highScaleColor;

    private OnScaleChangeListener onScaleChangeListener;

    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint middleScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run before initPaints, because the paints copy the sizes and colours it
        // sets. The paints are not updated again afterwards.
        initAttrs(context, attrs);
        initPaints();
        // Makes the view clickable, so ACTION_UP can go through performClick.
        setClickable(true);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // Defaults are given in dp and turned into pixels with density. Text size uses
        // scaledDensity, so it follows the user's font scale.
        pointerWidthPx = 12 * density;
        lowScaleWidthPx = 2 * density;
        middleScaleWidthPx = 3 * density;
        highScaleWidthPx = 4 * density;
        textSizePx = 14 * scaledDensity;
        fontMarginTopPx = 16 * density;

        pointerColor = 0xFFFFFFFF;
        numColor = 0x80FFFFFF;
        lowScaleColor = 0x80FFFFFF;
        middleScaleColor = 0x80FFFFFF;
        highScaleColor = 0xFFFFFFFF;

        if (attrs == null) {
            return;
        }

        // Indices into R.styleable.ScaleView
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleView);
        try {
            minIndex = ta.getInt(10, minIndex);
            maxIndex = ta.getInt(7, maxIndex);

            pointerWidthPx = readPixelLike(ta, 13, pointerWidthPx, false);
            lowScaleWidthPx = readPixelLike(ta, 6, lowScaleWidthPx, false);
            middleScaleWidthPx = readPixelLike(ta, 9, middleScaleWidthPx, false);
            highScaleWidthPx = readPixelLike(ta, 3, highScaleWidthPx, false);
            textSizePx = readPixelLike(ta, 19, textSizePx, true);
            fontMarginTopPx = readPixelLike(ta, 0, fontMarginTopPx, false);

            pointerColor = ta.getColor(12, pointerColor);
            numColor = ta.getColor(11, numColor);
            lowScaleColor = ta.getColor(5, lowScaleColor);
            middleScaleColor = ta.getColor(8, middleScaleColor);
            highScaleColor = ta.getColor(2, highScaleColor);
        } finally {
            ta.recycle();
        }

        // An inverted range collapses to a single value. After this, total in onDraw is always at
        // least 1.
        if (maxIndex < minIndex) {
            maxIndex = minIndex;
        }
        // Re-clamps the default index into the range read from XML, for example a minimum of 8
        // moves 5 up to 8.
        currentIndex = clamp(currentIndex);
    }

    /**
     * A dimension resource returns pixels directly. A plain float or integer is read as dp, or as
     * sp when sp is true. For example, an integer 12 with density 2 gives 24 px. Any other value
     * type, or a missing value, gives fallbackPx.
     */
    private float readPixelLike(TypedArray ta, int index, float fallbackPx, boolean sp) {
        TypedValue value = ta.peekValue(index);
        if (value == null) {
            return fallbackPx;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return ta.getDimension(index, fallbackPx);
        }

        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float factor = sp ? scaledDensity : density;

        if (value.type == TypedValue.TYPE_FLOAT) {
            return value.getFloat() * factor;
        }
        // This range covers every integer-typed value, and the raw data is multiplied by factor.
        if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data * factor;
        }
        return fallbackPx;
    }

    private void initPaints() {
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(pointerColor);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(numColor);
        textPaint.setTextSize(textSizePx);

        lowScalePaint.setStyle(Paint.Style.STROKE);
        lowScalePaint.setStrokeCap(Paint.Cap.ROUND);
        lowScalePaint.setStrokeWidth(lowScaleWidthPx);
        lowScalePaint.setColor(lowScaleColor);

        middleScalePaint.setStyle(Paint.Style.STROKE);
        middleScalePaint.setStrokeCap(Paint.Cap.ROUND);
        middleScalePaint.setStrokeWidth(middleScaleWidthPx);
        middleScalePaint.setColor(middleScaleColor);

        highScalePaint.setStyle(Paint.Style.STROKE);
        highScalePaint.setStrokeCap(Paint.Cap.ROUND);
        highScalePaint.setStrokeWidth(highScaleWidthPx);
        highScalePaint.setColor(highScaleColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int total = maxIndex - minIndex + 1;
        if (total <= 0) {
            return;
        }

        // The span is inset by the pointer width on both sides, so a pointer at either end still
        // fits within the padding.
        float startX = getPaddingLeft() + pointerWidthPx;
        float endX = getWidth() - getPaddingRight() - pointerWidthPx;
        // Kept at least 1 so the divisions below and in updateIndexFromX never divide by zero on a
        // narrow view.
        float drawableWidth = Math.max(1f, endX - startX);

        float lineTopY = getPaddingTop() + dp(8);
        float majorLineBottomY = lineTopY + dp(28);
        float minorLineBottomY = lineTopY + dp(22);
        float subLineBottomY = lineTopY + dp(16);

        for (int i = 0; i < total; i++) {
            float x = total == 1 ? startX : (startX + i * drawableWidth / (total - 1));
            int value = minIndex + i;

            // The first and last values, and every fifth step from the start, are tall labelled
            // ticks. Otherwise even steps get middle ticks and odd steps get short ones. For the
            // range 1 to 10, values 1, 6 and 10 are major, 3, 5, 7 and 9 are middle, and 2, 4 and
            // 8 are short.
            boolean major = value == minIndex || value == maxIndex || i % 5 == 0;
            if (major) {
                canvas.drawLine(x, lineTopY, x, majorLineBottomY, highScalePaint);
                String label = String.valueOf(value);
                float textWidth = textPaint.measureText(label);
                // Subtracting half the measured width centres the label on the tick.
                // fontMarginTopPx sets its baseline below the tick's bottom.
                canvas.drawText(label, x - textWidth / 2f, majorLineBottomY + fontMarginTopPx, textPaint);
            } else if (i % 2 == 0) {
                canvas.drawLine(x, lineTopY, x, minorLineBottomY, middleScalePaint);
            } else {
                canvas.drawLine(x, lineTopY, x, subLineBottomY, lowScalePaint);
            }
        }

        float pointerX = indexToX(currentIndex, startX, drawableWidth, total);
        // The pointer reaches 4 dp above the ticks and 6 dp below the tallest tick, and its corner
        // radius of half its width rounds off the ends.
        float pointerTop = lineTopY - dp(4);
        float pointerBottom = majorLineBottomY + dp(6);
        float radius = pointerWidthPx / 2f;
        canvas.drawRoundRect(
                pointerX - pointerWidthPx / 2f,
                pointerTop,
                pointerX + pointerWidthPx / 2f,
                pointerBottom,
                radius,
                radius,
                pointerPaint
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each down or move snaps to the nearest index and returns true, so the view keeps
                // getting the rest of the gesture.
                updateIndexFromX(event.getX(), true);
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Clamps the value into range and redraws, but never calls the listener.
     */
    public void setNowIndex(int currentIndex) {
        int clamped = clamp(currentIndex);
        if (clamped == this.currentIndex) {
            invalidate();
            return;
        }
        this.currentIndex = clamped;
        invalidate();
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        onScaleChangeListener = listener;
    }

    private void updateIndexFromX(float x, boolean fromUser) {
        int total = maxIndex - minIndex + 1;
        if (total <= 0) {
            return;
        }
        float startX = getPaddingLeft() + pointerWidthPx;
        float endX = getWidth() - getPaddingRight() - pointerWidthPx;
        float drawableWidth = Math.max(1f, endX - startX);

        // Touches outside the span are pinned to its ends and map to minIndex or maxIndex. For
        // example, with startX 24, endX 276 and ten values, x 150 gives ratio 0.5, Math.round(4.5)
        // gives offset 5, and the result is index 6.
        float clampedX = Math.max(startX, Math.min(endX, x));
        float ratio = total == 1 ? 0f : (clampedX - startX) / drawableWidth;
        int offset = Math.round(ratio * (total - 1));
        int nextIndex = clamp(minIndex + offset);

        // Redraws and notifies the listener only when the snapped index actually changes, so small
        // moves within one step do nothing.
        if (nextIndex != currentIndex) {
            currentIndex = nextIndex;
            invalidate();
            if (fromUser && onScaleChangeListener != null) {
                onScaleChangeListener.OnChange(currentIndex);
            }
        }
    }

    /**
     * Inverse of the mapping in updateIndexFromX, without rounding. Index minIndex maps to startX,
     * and maxIndex maps to startX plus drawableWidth.
     */
    private float indexToX(int index, float startX, float drawableWidth, int total) {
        if (total <= 1) {
            return startX;
        }
        float ratio = (index - minIndex) / (float) (total - 1);
        return startX + drawableWidth * ratio;
    }

    private int clamp(int value) {
        return Math.max(minIndex, Math.min(maxIndex, value));
    }

    /**
     * Reads the current display density on each call. It converts the fixed dp offsets in onDraw
     * into pixels.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
