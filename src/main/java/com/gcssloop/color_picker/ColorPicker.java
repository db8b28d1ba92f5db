/*
 * Draws a circular hue and saturation wheel that the user touches to pick a color, with a border
 * ring whose shadow takes the picked color and a round thumb marking the choice. On each size
 * change it fits a square into the padded view and loads or builds the wheel bitmap for that size.
 * A missing bitmap is built on a background thread and cached as a PNG in app-private storage, and
 * loading text shows until it exists. Touches turn positions into hue (angle) and saturation
 * (distance) in the shared colorHsv array, and onDraw turns that array back into the thumb
 * position. Changes and the final pick go to an OnColorSelectedListener, the thumb radius animates
 * on press and release, and the color survives state save and restore as an int in a Bundle.
 */
package com.gcssloop.color_picker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通用的圆形颜色选择控件
 */
public class ColorPicker extends View {

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Software rendering is set before any drawing so the shadow layer that onDraw puts on the
        // border circle is rendered, since hardware-accelerated canvases on older platform levels
        // ignore shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Order matters: initPaint reads the sizes and colors that initAttrs loads.
        initAttrs(context, attrs);
        initPaint();
    }

    /**
     * Filled with the content width and height, so each size has its own cache file; a 276-pixel
     * square gives ColorPikerImage276x276.png.
     */
    private static final String COLOR_PICKER_PNG = "ColorPikerImage%dx%d.png";
    private static final String KEY_CURRENT_COLOR = "KEY_CURRENT_COLOR";
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
    /**
     * Default sizes are in dp (text size in sp) and are converted to pixels in initAttrs; the
     * touch duration is in milliseconds.
     */
    private static final float DEFAULT_BORDER_WIDTH = 4;
    private static final float DEFAULT_SHADOW_RADIUS = 0;
    private static final float DEFAULT_THUMB_WIDTH = 3;
    private static final float DEFAULT_THUMB_RADIUS = 20;
    private static final float DEFAULT_THUMB_GAIN = 1.5f;
    private static final int DEFAULT_THUMB_TOUCH_DURATIONN = 100;
    private static final int DEFAULT_TEXT_COLOR = 0xFF3C3B3F;
    private static final int DEFAULT_TEXT_ID = R.string.loading;
    private static final float DEFAULT_TEXT_SIZE = 16;
    /**
     * When true the thumb is not drawn, but touches still change and report the color.
     */
    private boolean hide = false;
    /**
     * Thumb center in view pixels, recomputed from colorHsv by getCurrentColor on every draw.
     */
    private Point selectedPoint = new Point();

    private int mBorderColor;
    private float mBorderWidth;

    private float mShadowRadius;

    private float mThumbRadius;
    private float mThumbWidth;

    private float mLoadingTextSize;
    private int mLoadingTextColor;
    private String mLoadingText;

    private Paint mTextPaint;
    private Paint mBorderPaint;
    private Paint mThumbPaint;

    private int mThumbTouchDuration;
    /**
     * Scale applied to the thumb radius while pressed; a 20 dp radius with the default 1.5 grows
     * to 30 dp.
     */
    private float mThumbTouchGain = DEFAULT_THUMB_GAIN;
    private ValueAnimator mThumbRadiusAnimator;//mThumbRadius 动画
    /**
     * Radius actually drawn; it starts at mThumbRadius and the animator moves it.
     */
    private float mCurrentThumbRadius;
    private boolean mIsDragging = false;
    /**
     * Last touch position in view pixels, kept across gestures; stopDragging computes the final
     * color from it.
     */
    private int latest_x = 0;
    private int latest_y = 0;
    private OnColorSelectedListener listener;//颜色变化监听器

    /**
     * Hue in degrees and saturation from 0 to 1; the value is set to 1 whenever a point is
     * converted, so the wheel only ever yields full brightness.
     */
    private float[] colorHsv = new float[]{0f, 0f, 1f};//保存当前颜色的 HSV 信息
    /**
     * Null until loaded or built, and onDraw shows the loading text while it is null.
     */
    private Bitmap rgbBitmap;//当前颜色选择面板
    /**
     * Half the side of contentRect in pixels, the radius of both the wheel and the border circle.
     */
    private float circleRadius;

    /**
     * Interface definition for a callback to be invoked when a color is selected.
     */
    public interface OnColorSelectedListener {

        /**
         * 选择颜色改变(停止手指滑动时会调用)
         * Called when the color is selected.
         *
         * @param color     当前选择颜色
         * @param rgbValues 颜色值 数组长度3 或 4，按照 R、G、B、（W）排序; 如果 颜色值不为 0，表示同时具有 W 值
         * @param fromUser  是否是用户手动选择
         */
        void onColorSelected(int color, int[] rgbValues, boolean fromUser);

        /**
         * 颜色变化(手指滑动时会调用)
         * Called while the color is being changed.
         *
         * @param color     当前选择颜色
         * @param rgbValues 颜色值 数组长度3 或 4，按照 R、G、B、（W）排序; 如果 颜色值不为 0，表示同时具有 W 值
         * @param fromUser  是否是用户手动选择
         */
        void onColorChanged(int color, int[] rgbValues, boolean fromUser);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker);
        // Shadow and border widths are inset on every side in onSizeChanged, so they shrink the
        // wheel; the TypedArray rounds pixel sizes, while the cast truncates the dp defaults.
        mShadowRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_cp_shadow_radius, (int) dp2px(DEFAULT_SHADOW_RADIUS));
        mBorderWidth = a.getDimensionPixelSize(R.styleable.ColorPicker_cp_border_width, (int) dp2px(DEFAULT_BORDER_WIDTH));
        mBorderColor = a.getColor(R.styleable.ColorPicker_cp_border_color, DEFAULT_BORDER_COLOR);
        mThumbRadius = a.getDimensionPixelOffset(R.styleable.ColorPicker_cp_thumb_radius, (int) dp2px(DEFAULT_THUMB_RADIUS));
        mThumbWidth = a.getDimensionPixelOffset(R.styleable.ColorPicker_cp_thumb_width, (int) dp2px(DEFAULT_THUMB_WIDTH));
        mLoadingText = a.getString(R.styleable.ColorPicker_cp_loading_text);
        // A missing or empty attribute falls back to the loading string resource.
        if (mLoadingText == null || mLoadingText.length() <= 0) {
            mLoadingText = getContext().getString(DEFAULT_TEXT_ID);
        }
        mLoadingTextSize = a.getDimensionPixelSize(R.styleable.ColorPicker_cp_loading_text_size, (int) sp2px(DEFAULT_TEXT_SIZE));
        mLoadingTextColor = a.getColor(R.styleable.ColorPicker_cp_loading_text_color, DEFAULT_TEXT_COLOR);

        // Must run before recycle, and after mThumbRadius is read, because it copies that radius
        // into the animated one.
        initAnimateAttr(a);
        a.recycle();
    }

    private void initPaint() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true); // 抗锯齿
        mTextPaint.setTextSize(mLoadingTextSize);
        mTextPaint.setColor(mLoadingTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true); // 抗锯齿
        // The stroke is centered on the circle path, so twice the border width makes the ring
        // reach one border width beyond the wheel, into the inset reserved in onSizeChanged.
        mBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth * 2);

        mThumbPaint = new Paint();
        mThumbPaint.setAntiAlias(true); // 抗锯齿
        // Style and color are set for each call in onDraw, since this one paint fills the thumb
        // and then strokes its outline.
        mThumbPaint.setStrokeWidth(mThumbWidth);
    }

    /**
     * Square the wheel is drawn into, in view pixels; null until the first size change.
     */
    private Rect contentRect;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets each side by padding plus shadow plus border, then takes the largest square
        // centered in what remains. For example, a 300 by 400 view with no padding, no shadow and
        // a 12 px border leaves 276 by 376, so the square is 276 wide at left 12 and top 12 + 50 =
        // 62, and circleRadius becomes 138.
        float containerLeft = getPaddingLeft() + mShadowRadius + mBorderWidth;
        float containerTop = getPaddingTop() + mShadowRadius + mBorderWidth;
        float containerRight = getPaddingRight() + mShadowRadius + mBorderWidth;
        float containerBottom = getPaddingBottom() + mShadowRadius + mBorderWidth;
        float containerW = getWidth() - containerLeft - containerRight;
        float containerH = getHeight() - containerTop - containerBottom;

        int left, top, size;
        if (containerW < containerH) {
            size = (int) containerW;
            left = (int) containerLeft;
            top = (int) (containerTop + (containerH - containerW) / 2);
        } else {
            size = (int) containerH;
            left = (int) (containerLeft + (containerW - containerH) / 2);
            top = (int) containerTop;
        }

        contentRect = new Rect(left, top, left + size, top + size);
        // Integer halving, so an odd side such as 277 gives 138.
        circleRadius = Math.min(contentRect.width(), contentRect.height()) / 2;
        // A view too small for the insets gives an empty or negative square, and no bitmap is
        // requested, so onDraw keeps showing the loading text.
        if (contentRect.width() > 0 && contentRect.height() > 0) {
            getPickerBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rgbBitmap == null) {
            // The paint centers the text horizontally, and adding half the text size to the
            // baseline roughly centers it vertically.
            canvas.drawText(mLoadingText, contentRect.centerX(), contentRect.centerY() + mLoadingTextSize / 2, mTextPaint);
            return;
        }

        // Also moves selectedPoint to match colorHsv, so it must run before the thumb is drawn.
        int currentColor = getCurrentColor();

        // 画 边框
        mBorderPaint.setShadowLayer(mShadowRadius, 0, 0, currentColor);
        // The shadow layer uses the current color, so the glow around the ring follows the pick; a
        // zero shadow radius shows no glow.
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), circleRadius, mBorderPaint);

        // 画 色盘
        canvas.drawBitmap(rgbBitmap, null, contentRect, null);

        // 画 滑块
        if (!hide) {
            mThumbPaint.setColor(currentColor);
            mThumbPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(selectedPoint.x, selectedPoint.y, mCurrentThumbRadius, mThumbPaint);
            // The white outline is drawn over the filled disc at the same radius, and only when a
            // thumb width is set.
            if (mThumbWidth > 0) {
                mThumbPaint.setColor(Color.WHITE);
                mThumbPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(selectedPoint.x, selectedPoint.y, mCurrentThumbRadius, mThumbPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view declines the gesture, so it gets no further events and makes no listener
        // call.
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            // Down marks dragging, reports the touched color and grows the thumb.
            case MotionEvent.ACTION_DOWN:
                startDragging(event);
                updateDragging(event);
                startThumbRadiusAnimator(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives while not marked as dragging only sets the flag, and the
                // next move reports the color.
                if (isDragging()) {
                    updateDragging(event);
                } else {
                    startDragging(event);
                }
                break;
            // Up and cancel both report the final pick through onColorSelected and shrink the
            // thumb back.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                startThumbRadiusAnimator(false);
                break;
        }
        // Returning true keeps the rest of the gesture coming here, and the redraw shows the thumb
        // at the new colorHsv.
        invalidate();
        return true;
    }

    private void startDragging(MotionEvent event) {
        mIsDragging = true;
    }

    private boolean isDragging() {
        return mIsDragging;
    }

    private void stopDragging() {
        mIsDragging = false;
        // Recomputes colorHsv from the last touch position, not the up event's, so the selected
        // color equals the last reported change.
        int selectedColor = getColorByPoint(latest_x, latest_y, colorHsv);
        if (listener != null) {
            listener.onColorSelected(selectedColor, color2RGBW(selectedColor), true);
        }
    }

    private void updateDragging(MotionEvent event) {
        // Notify the listener only when the touch coordinates changed.
        int new_x = (int) event.getX();
        int new_y = (int) event.getY();
        // Integer coordinates are compared, so sub-pixel moves produce no update and no callback;
        // the stored point carries over from the previous gesture, so a new press on the exact
        // last pixel also reports nothing.
        if (latest_x == new_x && latest_y == new_y) return;
        latest_x = new_x;
        latest_y = new_y;
        // Writes hue and saturation into colorHsv, which onDraw turns back into the thumb
        // position; points outside the circle clamp to the rim.
        int selectedColor = getColorByPoint(latest_x, latest_y, colorHsv);
        if (listener != null) {
            listener.onColorChanged(selectedColor, color2RGBW(selectedColor), true);
        }
    }

    /**
     * 初始化动画属性
     */
    private void initAnimateAttr(TypedArray a) {

        mThumbTouchGain = a.getFloat(R.styleable.ColorPicker_cp_thumb_touch_gain, DEFAULT_THUMB_GAIN);//触摸放大倍数
        mThumbTouchDuration = a.getInt(R.styleable.ColorPicker_cp_thumb_touch_duration, DEFAULT_THUMB_TOUCH_DURATIONN);//动画执行时间
        mCurrentThumbRadius = mThumbRadius;//初始化滑块当前半径
    }

    private float mTargetThumbRadius;//动画目标值
    private float mLastThumbRadius;//记录上次的 mThumbRadius

    /**
     * 开始执行 mThumbRadius 动画
     */
    private void startThumbRadiusAnimator(boolean isPressed) {
        if (isPressed) {
            // Grows toward the radius times the gain on press and returns to the plain radius on
            // release.
            startThumbRadiusAnimator(mThumbRadius * mThumbTouchGain);
        } else {
            startThumbRadiusAnimator(mThumbRadius);
        }
    }

    private void startThumbRadiusAnimator(float targetThumbRadius) {
        // Cancelling first keeps two animators from writing the radius at once.
        stopThumbRadiusAnimator();
        float currentThumbRadius = mCurrentThumbRadius;
        mLastThumbRadius = currentThumbRadius;
        mTargetThumbRadius = targetThumbRadius;

        // Starting from the radius currently drawn, not the resting one, lets a release during the
        // grow animation shrink smoothly from wherever it reached. With the defaults of 20 dp,
        // gain 1.5 and 100 ms, the radius moves linearly to 30 dp, 0.1 dp per millisecond.
        mThumbRadiusAnimator = ObjectAnimator.ofFloat(currentThumbRadius, targetThumbRadius);
        mThumbRadiusAnimator.setDuration(mThumbTouchDuration);
        mThumbRadiusAnimator.setInterpolator(new LinearInterpolator());
        mThumbRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value is stored and followed by a redraw request.
                mCurrentThumbRadius = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        mThumbRadiusAnimator.start();
    }

    /**
     * 停止执行动画
     */
    private void stopThumbRadiusAnimator() {
        // Does nothing when no animator was started.
        if (mThumbRadiusAnimator != null) {
            mThumbRadiusAnimator.cancel();
            mThumbRadiusAnimator = null;
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the radius animation so it stops requesting redraws of a view that is no longer
        // attached.
        stopThumbRadiusAnimator();
    }

    /**
     * 获取选择点的颜色
     */
    private int getCurrentColor() {
        // Returns 0 before the first layout, and onSaveInstanceState and setColor(int[]) then see
        // that 0.
        if (contentRect == null) return 0;
        // Places the thumb at angle hue and distance saturation times the radius, with y negated
        // because screen y grows downward. It then converts that point back, which rounds the HSV
        // to the pixel grid and sets value to 1. With left and top 10, radius 100, hue 90 and
        // saturation 1, the point is (110, 10), straight above the center, and it converts back to
        // hue 90 and saturation 1.
        float angle = colorHsv[0] / 180f * (float) Math.PI;
        selectedPoint.x = contentRect.left + (int) (circleRadius + Math.cos(angle) * colorHsv[1] * circleRadius);
        selectedPoint.y = contentRect.top + (int) (circleRadius - Math.sin(angle) * colorHsv[1] * circleRadius);
        return getColorByPoint(selectedPoint.x, selectedPoint.y, colorHsv);
    }

    /**
     * Returns the current colour given {@param x,y} screen coordinates
     */
    private int getColorByPoint(int x, int y, float[] hsv) {
        // Shifts to offsets from the rect's center. Hue is atan2 of y against negated x plus 180
        // degrees, a range above 0 up to 360: right of center gives 360, straight up 90, left 180
        // and straight down 270.
        x -= (contentRect.left + contentRect.right) / 2;
        y -= (contentRect.top + contentRect.bottom) / 2;
        double distance = Math.sqrt(x * x + y * y);
        hsv[0] = (float) (Math.atan2(y, -x) / Math.PI * 180) + 180;
        // Saturation is distance over radius clamped to 0..1, so touches beyond the rim pick the
        // rim color; the hsv array passed in is overwritten.
        hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / circleRadius)));
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * 获取颜色选择面板，优先从本地存储获取，其次再重新生成并保存
     */
    private Bitmap getPickerBitmap() {
        // Loads the cached PNG for this size synchronously. On a miss, a background thread builds
        // and saves it, and a post back to the UI thread redraws so onDraw switches from the
        // loading text to the wheel.
        final String fileName = String.format(COLOR_PICKER_PNG, contentRect.width(), contentRect.height());
        rgbBitmap = getBitmap(getContext(), fileName);
        if (rgbBitmap == null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // rgbBitmap is assigned before saving, so a failed save still leaves the
                        // wheel shown; if building fails it stays null and the loading text
                        // remains.
                        rgbBitmap = createColorPNG(contentRect);
                        saveImagePNG(getContext(), fileName, rgbBitmap);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Posted whether or not the work succeeded.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }.start();
        }
        return rgbBitmap;
    }

    /**
     * 创建颜色选择面板
     */
    private static Bitmap createColorPNG(Rect contentRect) {
        // contentRect is square, so width equals height and r is half of it.
        Bitmap bitmap = Bitmap.createBitmap(contentRect.width(), contentRect.height(), Bitmap.Config.ARGB_8888);
        int size = contentRect.width() * contentRect.height();
        int[] pixels = new int[size];
        float[] colorHsv = new float[]{0f, 0f, 1f};
        int w = contentRect.width();
        int h = contentRect.height();
        int r = Math.min(contentRect.width(), contentRect.height()) / 2;
        int x, y;
        // Walks the pixels row by row: each row starts with x = r and counts down, and y starts at
        // -r + 1 on the first row and rises by one per row. Because x counts down, it equals the
        // negated horizontal offset, which matches atan2(y, -x) in getColorByPoint, so drawn and
        // touched hues agree. The top-middle pixel has x 0 and a negative y, giving hue 90, just
        // as a touch straight up does.
        x = r;
        y = -r;

        for (int i = 0; i < size; i++) {
            if (i % w == 0) {
                y++;
                x = r;
            } else {
                x--;
            }
            double distance = Math.sqrt(x * x + y * y);
            // Pixels outside the circle are transparent, so only a disc is painted and the
            // square's corners stay see-through.
            if (distance <= r) {
                colorHsv[0] = (float) (Math.atan2(y, x) / Math.PI * 180) + 180;
                colorHsv[1] = (float) (distance / r);
                // Value stays at the array's initial 1, so every pixel is full brightness.
                pixels[i] = Color.HSVToColor(colorHsv);
            } else {
                pixels[i] = Color.TRANSPARENT;
            }

        }
        // Row stride is the width, so one call writes the whole array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 从手机data目录下获取指定Bitmap
     */
    private Bitmap getBitmap(Context context, String bm_path) {
        Bitmap bm = null;
        FileInputStream fin = null;
        try {
            // Reads from the app's private files directory; a missing file, running out of memory
            // or data the decoder cannot read all give null.
            fin = context.openFileInput(bm_path);
            bm = BitmapFactory.decodeStream(fin);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Any exception from closing is ignored, including when the file never opened, so
            // whatever was decoded is still returned.
            try {
                fin.close();
            } catch (Exception ignored) {
            }
        }
        return bm;
    }

    /**
     * 使用PNG方式保存图片到手机data目录下
     */
    private void saveImagePNG(Context context, String bm_path, Bitmap bm) throws IOException {
        // PNG is lossless, so the quality argument has no effect on the output.
        saveImage(context, bm_path, bm, 100, Bitmap.CompressFormat.PNG);
    }

    /**
     * 保存图片到手机data目录下
     */
    private void saveImage(Context context, String bm_path, Bitmap bm,
                           int quality, Bitmap.CompressFormat compressFormat) throws IOException {
        // Does nothing when the bitmap, name or context is null.
        if (bm != null && bm_path != null && context != null) {

            // MODE_PRIVATE replaces any existing file of that name. The image is compressed in
            // memory first and written in one call, and the stream is closed even if the write
            // fails.
            FileOutputStream fout = context.openFileOutput(bm_path, Context.MODE_PRIVATE);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bm.compress(compressFormat, quality, byteArrayOutputStream);
            try {
                fout.write(byteArrayOutputStream.toByteArray());
            } finally {
                fout.close();
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state and stores the color as an int; before the first layout
        // getCurrentColor returns 0, which is saved as is.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt(KEY_CURRENT_COLOR, getCurrentColor());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restoring goes through setColor, so the listener is called with fromUser false; the
            // parent's state is then unwrapped and handed on, and state that is not a Bundle
            // passes through untouched.
            int color = bundle.getInt(KEY_CURRENT_COLOR);
            setColor(color);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * sp → px
     */
    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * dp → px
     */
    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Sets the current picked colour to {@param color}.
     */
    public void setColor(int color) {
        // Only hue and saturation show on screen, because the next draw places the thumb from
        // colorHsv and resets value to 1; the listener still receives the color exactly as given.
        Color.colorToHSV(color, colorHsv);
        if (listener != null)
            listener.onColorSelected(color, color2RGBW(color), false);
        invalidate();
    }

    /**
     * Sets the current picked colour to {@param rgbw}, i.e. new int[]{100, 100, 100}.
     */
    public void setColor(int[] rgbw) {
        // Expects at least three entries from 0 to 255 for red, green and blue, and any fourth is
        // ignored here. The listener gets getCurrentColor(), the full-brightness color at the new
        // thumb position, together with the caller's array unchanged.
        Color.RGBToHSV(rgbw[0], rgbw[1], rgbw[2], colorHsv);
        if (listener != null)
            listener.onColorSelected(getCurrentColor(), rgbw, false);
        invalidate();
    }

    /**
     * Set hide the thumb
     */
    public void setHide(boolean hide) {
        this.hide = hide;
        invalidate();
    }

    public void setColorChangedListener(OnColorSelectedListener listener) {
        // Replaces any previous listener, and null stops the callbacks.
        this.listener = listener;
    }

    private int[] color2RGBW(int color) {
        int[] rgbw = new int[4];
        // Alpha is dropped and the fourth entry is always 0; for example, 0xFF3C3B3F gives {60,
        // 59, 63, 0}.
        rgbw[0] = (0x00FF0000 & color) >> 16;
        rgbw[1] = (0x0000FF00 & color) >> 8;
        rgbw[2] = (0x000000FF & color);
        rgbw[3] = 0;
        return rgbw;
    }
}
