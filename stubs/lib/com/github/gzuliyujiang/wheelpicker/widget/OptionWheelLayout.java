// Stand-in for WheelPicker's OptionWheelLayout (com.github.gzuliyujiang.wheelpicker, not served):
// a scrolling wheel of options, five rows high, the middle row selected.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dragging scrolls the options and the wheel settles on the nearest one; a tap on a row selects
 * it. The listener hears of each selection made by the user.
 */
public class OptionWheelLayout extends View {
    /**
     * The wheel always shows five rows here, while the library's wheel lets the number of visible
     * items be set.
     */
    private static final int VISIBLE_ROWS = 5;

    private final List<Object> data = new ArrayList<>();
    private int selectedPosition;
    private float scrollOffset;
    private float downY, downOffset;
    private boolean dragging;
    private final int touchSlop;
    private OnOptionSelectedListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFF888888);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(List<?> options) {
        data.clear();
        data.addAll(options);
        setDefaultPosition(selectedPosition);
    }

    /**
     * Shows the option at position (kept within the list) as selected, without calling the
     * listener.
     */
    public void setDefaultPosition(int position) {
        selectedPosition = Math.max(0, Math.min(data.size() - 1, position));
        scrollOffset = selectedPosition * itemHeight();
        invalidate();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS
                : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollOffset = selectedPosition * itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * 40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        float density = getResources().getDisplayMetrics().density;
        int current = Math.round(scrollOffset / itemHeight);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean selected = i == current;
            textPaint.setTextSize((selected ? 20 : 16) * density);
            textPaint.setFakeBoldText(selected);
            textPaint.setColor(selected ? 0xFF00BDFF : 0xFF888888);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                downOffset = scrollOffset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset = Math.max(0, Math.min((data.size() - 1) * itemHeight, downOffset - dy));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    target = Math.round(scrollOffset / itemHeight);
                } else {
                    // A tap selects the row under the finger.
                    target = selectedPosition + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                select(Math.max(0, Math.min(data.size() - 1, target)));
                return true;
            case MotionEvent.ACTION_CANCEL:
                setDefaultPosition(selectedPosition);
                return true;
            default:
                return true;
        }
    }

    private void select(int position) {
        boolean changed = position != selectedPosition;
        setDefaultPosition(position);
        if (changed && listener != null) {
            listener.onOptionSelected(position, data.get(position));
        }
    }
}
