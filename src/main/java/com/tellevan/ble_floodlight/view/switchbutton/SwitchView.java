/*
 * Draws a pill-shaped track with a round thumb, at the left when off and at the right when on, and
 * routes taps through performClick. setOpened and toggleSwitch only store and redraw the state and
 * never call the listener, so a listener can call them from toggleToOn or toggleToOff without
 * looping back.
 */
package com.tellevan.ble_floodlight.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap asks the listener to turn it on or off (toggleToOn / toggleToOff), and the
 * listener sets the new state with setOpened or toggleSwitch; with no listener the tap flips it.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets taps reach performClick through View's own touch handling.
        setClickable(true);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /**
     * Sets the state the listener decided on.
     */
    public void toggleSwitch(boolean open) {
        setOpened(open);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Runs any OnClickListener first. With a listener set, the state stays as it was until
        // that listener sets it.
        boolean handled = super.performClick();
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp unless the parent's spec fixes or caps the size; at density 2 that
        // is 104 by 60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        trackPaint.setColor(opened ? 0xFF00BDFF : 0xFF9E9E9E);
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
        // The thumb's radius is 0.4 of the height, centred half a height in from either end: for
        // 104 by 60, radius 24 at x 30 when off or x 74 when on.
        float r = h / 2 - h * 0.1f;
        float cx = opened ? w - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, r, thumbPaint);
    }
}
