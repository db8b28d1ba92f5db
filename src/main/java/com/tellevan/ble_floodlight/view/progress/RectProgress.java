package com.tellevan.ble_floodlight.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brightness bar: a rounded rectangle filled in proportion to its progress, 0 to 100. It fills
 * from the bottom when taller than wide, else from the left. Touching or dragging sets the
 * progress and reports it.
 */
public class RectProgress extends View {

    public interface OnProgressChangedListener {
        /**
         * Called for each change made by touch, with the new progress and the one before it.
         */
        void onProgressChanged(int progress, int lastProgress);
    }

    private static final int MAX = 100;

    private int progress;
    private OnProgressChangedListener changedListener;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RectProgress(Context context) {
        this(context, null);
    }

    public RectProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Shows the given progress, kept within 0 to 100, without calling the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setChangedListener(OnProgressChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) * 0.15f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        canvas.save();
        if (isVertical()) {
            canvas.clipRect(0, getHeight() * (1f - progress / (float) MAX), getWidth(), getHeight());
        } else {
            canvas.clipRect(0, 0, getWidth() * progress / (float) MAX, getHeight());
        }
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float fraction = isVertical()
                        ? 1f - event.getY() / getHeight()
                        : event.getX() / getWidth();
                int value = Math.max(0, Math.min(MAX, Math.round(fraction * MAX)));
                if (value != progress) {
                    int last = progress;
                    progress = value;
                    invalidate();
                    if (changedListener != null) {
                        changedListener.onProgressChanged(progress, last);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
