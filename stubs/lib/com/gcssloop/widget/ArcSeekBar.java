// Stand-in for ArcSeekBar (com.gcssloop.widget, not served): an arc slider over a colour gradient
// with a thumb, reading the ArcSeekBar attributes of com.gcssloop.arcseekbar.R.
package com.gcssloop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gcssloop.arcseekbar.R;

/**
 * The arc runs clockwise from (rotate + open/2) degrees through 360 - open degrees, so with the
 * defaults (rotate 90, open 30) its gap is at the bottom. The progress runs from min to max along
 * it; a drag on the ring moves the thumb.
 */
public class ArcSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean isUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    private int minValue;
    private int maxValue;
    private int progress;
    private float openAngle;
    private float rotateAngle;
    private float arcWidth;
    private float thumbRadius;
    private int[] arcColors;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnProgressChangeListener listener;
    private boolean tracking;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcSeekBar, defStyleAttr, 0);
        minValue = ta.getInt(R.styleable.ArcSeekBar_arc_min, 0);
        maxValue = ta.getInt(R.styleable.ArcSeekBar_arc_max, 100);
        progress = ta.getInt(R.styleable.ArcSeekBar_arc_progress, minValue);
        openAngle = ta.getFloat(R.styleable.ArcSeekBar_arc_open_angle, 30);
        rotateAngle = ta.getFloat(R.styleable.ArcSeekBar_arc_rotate_angle, 90);
        arcWidth = ta.getDimension(R.styleable.ArcSeekBar_arc_width, 12 * density);
        thumbRadius = ta.getDimension(R.styleable.ArcSeekBar_arc_thumb_radius, 10 * density);
        thumbBorderPaint.setStrokeWidth(ta.getDimension(R.styleable.ArcSeekBar_arc_thumb_width, 3 * density));
        thumbBorderPaint.setColor(ta.getColor(R.styleable.ArcSeekBar_arc_thumb_color, Color.WHITE));
        int colorsId = ta.getResourceId(R.styleable.ArcSeekBar_arc_colors, R.array.arc_colors_default);
        ta.recycle();
        arcColors = readColors(colorsId);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
    }

    private int[] readColors(int arrayId) {
        TypedArray ta = getResources().obtainTypedArray(arrayId);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ta.getColor(i, Color.WHITE);
        }
        ta.recycle();
        // SweepGradient needs two colours at least.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }
        return colors;
    }

    /**
     * Sets the arc's gradient from a colour array resource.
     */
    public void setArcColors(int colorArrayRes) {
        arcColors = readColors(colorArrayRes);
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        progress = Math.min(progress, maxValue);
        invalidate();
    }

    public void setMinValue(int min) {
        minValue = min;
        progress = Math.max(progress, minValue);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the thumb to progress, kept within min and max, and reports it as not from the user.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(minValue, Math.min(maxValue, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private float sweepAngle() {
        return 360 - openAngle;
    }

    private float startAngle() {
        return rotateAngle + openAngle / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (200 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - Math.max(arcWidth / 2, thumbRadius) - 2;
        if (radius <= 0) {
            return;
        }
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The colours spread over the arc; the gap returns to the first colour, so the round cap
        // at the start keeps the start colour.
        int[] colors = new int[arcColors.length + 1];
        float[] positions = new float[colors.length];
        for (int i = 0; i < arcColors.length; i++) {
            colors[i] = arcColors[i];
            positions[i] = sweepAngle() / 360f * i / (arcColors.length - 1);
        }
        colors[arcColors.length] = arcColors[0];
        positions[arcColors.length] = 1f;
        SweepGradient gradient = new SweepGradient(cx, cy, colors, positions);
        Matrix matrix = new Matrix();
        matrix.setRotate(startAngle(), cx, cy);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
        arcPaint.setStrokeWidth(arcWidth);
        canvas.drawArc(arcRect, startAngle(), sweepAngle(), false, arcPaint);

        float fraction = maxValue == minValue ? 0 : (progress - minValue) / (float) (maxValue - minValue);
        double angle = Math.toRadians(startAngle() + sweepAngle() * fraction);
        float tx = (float) (cx + radius * Math.cos(angle));
        float ty = (float) (cy + radius * Math.sin(angle));
        canvas.drawCircle(tx, ty, thumbRadius, thumbPaint);
        canvas.drawCircle(tx, ty, thumbRadius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float radius = Math.min(getWidth(), getHeight()) / 2f - Math.max(arcWidth / 2, thumbRadius) - 2;
                float distance = (float) Math.hypot(dx, dy);
                // Only a touch near the ring starts a drag.
                if (Math.abs(distance - radius) > Math.max(arcWidth, thumbRadius * 2)) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveTo(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((angle - startAngle()) % 360 + 720) % 360;
        if (relative > sweepAngle()) {
            // In the gap: the nearer end of the arc.
            relative = relative - sweepAngle() < 360 - relative ? sweepAngle() : 0;
        }
        int value = Math.round(minValue + relative / sweepAngle() * (maxValue - minValue));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }
}
