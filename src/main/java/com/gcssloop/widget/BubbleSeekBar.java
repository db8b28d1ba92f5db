/*
 * A vertical slider view draws a rounded panel whose lower part fills with a top-to-bottom color
 * gradient up to the current fraction, with a thumb bar at the fill's top edge, a formatted value
 * label and, optionally, rising bubbles. The constructor reads the attributes once. onSizeChanged
 * fits a 280:680 shape into the padded area and derives every length from its width, and onDraw
 * recomputes positions from mProgressPresent on each frame. Drags near the thumb and single taps
 * set that fraction, which getProgress maps to the integer range reported to the listener. A
 * background thread, started on attach or when the view turns visible, moves bubbles in a shared
 * list and requests redraws; detaching or hiding interrupts it.
 */
package com.gcssloop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gcssloop.bubble_seekbar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BubbleSeekBar extends View {
    /**
     * Each ratio is taken against a reference width of 280: mBaseRatio is the width-to-height
     * ratio of the content shape, and the others are fractions of the content width, so a content
     * width of 280px gives a corner radius of 24px.
     */
    private final float mBaseRatio = 280f / 680f; // 比例系数
    private final float mRoundCornerRatio = 24f / 280f; // 圆角系数
    private final float mThumbMarginRatio = 20f / 280f; // 滑块边距系数
    private final float mEndLengthRatio = 40f / 280f; // 底部末端到上部末端的距离系数
    private final float mTextSizeRatio = 32f / 280f; // 文本尺寸系数
    private final float mBubbleMaxRadiusRatio = 28f / 280f; // 气泡最大半径系数
    private final float mBubbleMinRadiusRatio = 4f / 280f; // 气泡最小半径系数
    private static final String DEFAULT_FORMAT = "progress %d%%"; // 若自定义的格式不合法, 则使用该默认格式
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 100;
    private static final float DEFAULT_THUMB_WIDTH_RATIO = 12f / 280f; // 滑块宽度占 contentRect 的宽度的比例
    private static final float DEFAULT_THUMB_LENGTH_RATIO = 80f / 280f; // 滑块长度占 contentRect 的宽度的比例
    private static final float DEFAULT_BORDER_WIDTH_RATIO = 8f / 280f; // 边框宽度占 contentRect 的宽度的比例
    private static final int DEFAULT_SHADOW_RADIUS = 0; // 阴影的半径, 单位 dp
    private static final int DEFAULT_TEXT_COLOR_NORMAL = 0xAA000000; // 颜色
    private static final int DEFAULT_TEXT_COLOR_POP = 0xAA000000; // 颜色
    private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF; // 滑块颜色
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF; // 边框颜色
    private static final int DEFAULT_BORDER_WIDTH = -1; // 特殊值, 使用宽度比例计算边框宽度
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF; // 背景颜色
    private static final boolean DEFAULT_SHOW_CONTENT_RADIUS = false; // 进度区域是否为圆角
    private static final boolean DEFAULT_SHOW_BUBBLE = true; // 是否显示气泡
    private static final int DEFAULT_BUBBLE_COLOR = 0x88FFFFFF; // 气泡颜色
    private static final String KEY_PROGRESS_PRESENT = "PROGRESS";
    private int mMinValue;
    private int mMaxValue;
    private String mFormat;
    private Paint mPaint; // 绘制内容区域画笔
    private Paint mThumbPaint; // 绘制滑块画笔
    private Paint mShaderPaint; // 绘制内容渐变色
    private TextPaint mTextPaint; // 绘制文字画笔
    private Paint mClipPaint;
    private RectF mContentRectF; // 控件原始区域
    private RectF mProgressRectF; // 进度区域
    private float mThumbLength; // 滑块长度
    private float mEndLength; // 底端到顶端的距离
    private float mProgressTop; // 进度区域顶端 Y 坐标
    private float mRoundCornerRadius; // 圆角半径
    private int mTextColorNormal;
    private int mTextColorPop;
    private int mThumbColor;
    private int mBorderColor;
    /**
     * A value of -1 means the XML did not set it; onSizeChanged then computes it once from
     * mBorderWidthRatio, and later size changes keep that first value because it is no longer
     * negative.
     */
    private float mBorderWidth; // 边框宽度
    private int mBackgroundColor;
    private boolean mShowBubble;
    private int[] mShaderColors;
    private float mShadowRadius;
    private Rect mTextBound; // 文字的边框
    private String text; // 绘制的文字
    private float textStartX, textStartY; // 文字的开始坐标
    private float thumbStartX, thumbStopX;
    private float thumbY; // 滑块中滑块坐标
    private float mThumbWidthRatio = DEFAULT_THUMB_WIDTH_RATIO;
    private float mThumbLengthRatio = DEFAULT_THUMB_LENGTH_RATIO;
    private float mBorderWidthRatio = DEFAULT_BORDER_WIDTH_RATIO;
    private boolean mContentShowRadius; // 是否使用圆角
    /**
     * Fraction of the range, from 0 at the bottom to 1 at the top; touch handling and setProgress
     * clamp it to [0, 1], and drawing, colors and getProgress all derive from it.
     */
    private float mProgressPresent = 0; // 进度所占百分比
    private Path mClipPath; // 用于界定背景形状
    /**
     * canDrag is decided on ACTION_DOWN; moved records that a drag update happened, so
     * onStopTrackingTouch fires on release only after a drag.
     */
    private boolean moved = false;
    private boolean canDrag = false;
    private float mThumbMargin; // 滑块距离边框的边距
    private GestureDetector mDetector;
    OnProgressChangeListener mOnProgressChangeListener;
    /**
     * Last integer reported during a drag, so that move events notify only when the integer value
     * changes.
     */
    private int lastProgress = -1;
    private int mBubbleMaxRadius = 30; // 气泡半径
    private int mBubbleMinRadius = 5; // 气泡半径
    private int mBubbleMaxSize = 30; // 最大气泡数
    private int mBubbleRefreshTime = 20; // 气泡刷新时间间隔
    private Paint mBubblePaint; // 气泡画笔
    /**
     * Shared between the bubble thread, which adds, moves and removes bubbles, and the UI thread,
     * which copies the list in drawBubble.
     */
    private List<Bubble> mBubbles = Collections.synchronizedList(new ArrayList<Bubble>()); // 气泡集合
    private Thread mBubbleThread; // 气泡线程
    private Random random = new Random();

    /**
     * fromUser is true for touch input and false when setProgress is called.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(BubbleSeekBar view, int progress, boolean fromUser);

        void onStartTrackingTouch(BubbleSeekBar view);

        void onStopTrackingTouch(BubbleSeekBar view);
    }

    /**
     * A tap inside the content area jumps the fraction so that the thumb lands under the finger.
     */
    private class OnClickListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            float y = event.getY();
            if (mContentRectF.contains( event.getX(), event.getY())) {
                // Inverts updateInfo, where thumbY = top + margin + (height - endLength) * (1 -
                // p). With top 0, height 500, endLength 40 and margin 20, a tap at y = 250 gives p
                // = 1 - 230/460 = 0.5.
                mProgressPresent = 1 - (y - mThumbMargin - mContentRectF.top) / (mContentRectF.height() - mEndLength);
                if (mProgressPresent < 0) {
                    mProgressPresent = 0;
                }
                if (mProgressPresent > 1) {
                    mProgressPresent = 1;
                }
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onProgressChanged(BubbleSeekBar.this, getProgress(), true);
                    // A tap moves nothing, so the ACTION_UP branch skips the stop callback. The
                    // listener therefore sees start on ACTION_DOWN, and this change-and-stop pair
                    // when the tap is recognized.
                    mOnProgressChangeListener.onStopTrackingTouch(BubbleSeekBar.this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Position in view pixels, speeds in pixels per bubble tick, and the radius in pixels.
     */
    private class Bubble {
        float x;
        float y;
        float speedX;
        float speedY;
        int radius;
    }

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Saving is enabled so that onSaveInstanceState stores the fraction.
        setSaveEnabled(true);
        // Software layer so the shadow layer set on mPaint in onDraw appears on shapes, which
        // hardware acceleration does not render on every API level.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Attributes must be read before initPaint, which takes mThumbColor from them.
        initAttrs(context, attrs); // 从 xml 中初始化属性
        initData();
        initPaint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        mMinValue = ta.getInt(R.styleable.BubbleSeekBar_bub_min, DEFAULT_MIN_VALUE);
        mMaxValue = ta.getInt(R.styleable.BubbleSeekBar_bub_max, DEFAULT_MAX_VALUE);
        // Runs before any listener can be set, so no callback fires; min and max are read first so
        // the value is clamped to them.
        setProgress(ta.getInt(R.styleable.BubbleSeekBar_bub_progress, DEFAULT_MIN_VALUE));
        initFormat(ta);
        // 初始化气泡相关属性
        initBubble(ta);
        mShaderColors = getShaderColors(context, ta);
        mShadowRadius = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bub_shadow_radius, dp2px(DEFAULT_SHADOW_RADIUS));
        mTextColorNormal = ta.getColor(R.styleable.BubbleSeekBar_bub_text_color_normal, DEFAULT_TEXT_COLOR_NORMAL);
        mTextColorPop = ta.getColor(R.styleable.BubbleSeekBar_bub_text_color_pop, DEFAULT_TEXT_COLOR_POP);
        mThumbColor = ta.getColor(R.styleable.BubbleSeekBar_bub_thumb_color, DEFAULT_THUMB_COLOR);
        mThumbWidthRatio = ta.getFloat(R.styleable.BubbleSeekBar_bub_thumb_width_ratio, DEFAULT_THUMB_WIDTH_RATIO);
        mThumbLengthRatio = ta.getFloat(R.styleable.BubbleSeekBar_bub_thumb_length_ratio, DEFAULT_THUMB_LENGTH_RATIO);
        mBorderColor = ta.getColor(R.styleable.BubbleSeekBar_bub_border_color, DEFAULT_BORDER_COLOR);
        mBorderWidthRatio = ta.getFloat(R.styleable.BubbleSeekBar_bub_border_width_ratio, DEFAULT_BORDER_WIDTH_RATIO);
        mBorderWidth = ta.getDimensionPixelSize(R.styleable.BubbleSeekBar_bub_border_width, -1);
        mBackgroundColor = ta.getColor(R.styleable.BubbleSeekBar_bub_background_color, DEFAULT_BACKGROUND_COLOR);
        mContentShowRadius = ta.getBoolean(R.styleable.BubbleSeekBar_bub_content_show_radius, DEFAULT_SHOW_CONTENT_RADIUS);
        ta.recycle();
    }

    private void initFormat(TypedArray attrs) {
        String format = attrs.getString(R.styleable.BubbleSeekBar_bub_format);
        // The format must contain %d because updateInfo passes it the integer progress; for
        // example "%d%%" renders 50 as "50%".
        if (format != null && format.contains("%d")) {
            mFormat = format;
        } else {
            mFormat = DEFAULT_FORMAT;
        }
    }

    /**
     * The colors come from the array resource named by bub_colors, or the default array if none is
     * given, and become gradient stops from top to bottom.
     */
    private int[] getShaderColors(Context context, TypedArray attrs) {
        int id = attrs.getResourceId(R.styleable.BubbleSeekBar_bub_colors, 0);
        int colorsId = (id != 0) ? id : R.array.bubble_colors_default;
        TypedArray ta = context.getResources().obtainTypedArray(colorsId);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();
        return colors;
    }

    private void initData() {
        mDetector = new GestureDetector(getContext(), new OnClickListener());
        mContentRectF = new RectF();
        mProgressRectF = new RectF();
        mClipPath = new Path();
    }

    private void initPaint() {
        mClipPaint = new Paint();
        mClipPaint.setAntiAlias(true);
        mClipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mThumbPaint = new Paint();
        mThumbPaint.setColor(mThumbColor);
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setStrokeCap(Paint.Cap.ROUND);
        mShaderPaint = new Paint();
        mShaderPaint.setAntiAlias(true);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(DEFAULT_TEXT_COLOR_NORMAL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextBound = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mRight and mBottom are inset amounts, not coordinates.
        float mLeft = getPaddingLeft() + mShadowRadius;
        float mTop = getPaddingTop() + mShadowRadius;
        float mRight = getPaddingRight() + mShadowRadius;
        float mBottom = getPaddingBottom() + mShadowRadius;
        float viewWidth = w - mLeft - mRight;
        float viewHeight = h - mTop - mBottom;
        float contentWidth;
        float contentHeight;
        // Fits the 280:680 shape and centers it on the spare axis. With no padding, w = 280 and h
        // = 1000, the ratio 0.28 is below 0.41, so contentWidth = 280, contentHeight = 680 and
        // mTop shifts by 160.
        if (viewWidth / viewHeight >= mBaseRatio) { // 控件相较于基准图形更宽
            contentHeight = viewHeight;
            contentWidth = contentHeight * mBaseRatio;
            mLeft += (viewWidth - contentWidth) / 2;
        } else { // 控件相较于基准图形更高
            contentWidth = viewWidth;
            contentHeight = contentWidth / mBaseRatio;
            mTop += (viewHeight - contentHeight) / 2;
        }
        if (mBorderWidth < 0) {
            mBorderWidth = mBorderWidthRatio * contentWidth;
        }
        mRoundCornerRadius = mRoundCornerRatio * contentWidth;
        mThumbMargin = mThumbMarginRatio * contentWidth;
        float mThumbWidth = mThumbWidthRatio * contentWidth;
        mThumbLength = mThumbLengthRatio * contentWidth;
        mEndLength = mEndLengthRatio * contentWidth;
        // Inset by half the border so that the stroke, which is centered on the rectangle edge,
        // stays inside the fitted area.
        mContentRectF.set(mLeft + mBorderWidth / 2, mTop + mBorderWidth / 2, mLeft + contentWidth - mBorderWidth / 2, mTop + contentHeight - mBorderWidth / 2);
        mPaint.setStrokeWidth(mBorderWidth);
        mThumbPaint.setStrokeWidth(mThumbWidth);
        // 设置背景为圆角矩形
        mClipPath.reset();
        mClipPath.addRoundRect(mContentRectF, mRoundCornerRadius, mRoundCornerRadius, Path.Direction.CW);
        mClipPath.moveTo(0, 0);
        mClipPath.moveTo(w, h);
        int[] colors = mShaderColors;
        float[] positions = new float[colors.length];
        // Stops are evenly spaced: three colors give positions 0, 0.5 and 1 from the top to the
        // bottom of the content.
        float intervalColor = (1f - 0f) / (colors.length - 1); // 计算在当前范围下的颜色占比
        for (int i = 0; i < mShaderColors.length; i ++) {
            positions[i] = 0f + intervalColor * i; // 计算颜色位置
        }
        LinearGradient linearGradient = new LinearGradient(
                mContentRectF.centerX(), mContentRectF.top,
                mContentRectF.centerX(), mContentRectF.bottom,
                mShaderColors, positions, Shader.TileMode.CLAMP);
        mShaderPaint.setShader(linearGradient);
        mTextPaint.setTextSize(mTextSizeRatio * contentWidth);
        // Bubble radii scale with the content width, so they are updated here too.
        onSizeChangesBubble();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                float y = event.getY();
                // Dragging is allowed only when the press lands within three thumb margins of the
                // fill's top edge; a margin of 20px gives a band of ±60px.
                canDrag = y >= mProgressTop - mThumbMargin * 3 && y <= mProgressTop + mThumbMargin * 3;
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag) {
                    float touchY = event.getY();
                    mProgressPresent = 1 - (touchY - mThumbMargin - mContentRectF.top) / (mContentRectF.height() - mEndLength);
                    if (mProgressPresent < 0) {
                        mProgressPresent = 0;
                    }
                    if (mProgressPresent > 1) {
                        mProgressPresent = 1;
                    }
                    // Only reports when the integer value changes, because many move events map to
                    // the same integer.
                    if (mOnProgressChangeListener != null && getProgress() != lastProgress) {
                        mOnProgressChangeListener.onProgressChanged(this, getProgress(), true);
                        lastProgress = getProgress();
                    }
                    moved = true;
                    // The detector is fed here because this branch returns before the shared tail
                    // below.
                    mDetector.onTouchEvent(event);
                    invalidate();
                    return true;
                } else {
                    mDetector.onTouchEvent(event);
                    invalidate();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only reports after an actual drag; taps get their stop callback from
                // onSingleTapUp.
                if (mOnProgressChangeListener != null && moved) {
                    mOnProgressChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Feeding DOWN, UP and CANCEL lets the detector recognize single taps.
        mDetector.onTouchEvent(event);
        invalidate();
        return true;
    }

    private void updateInfo() {
        // 更新进度区域坐标
        mProgressTop = mContentRectF.bottom - mEndLength - (mContentRectF.height() - mEndLength) * mProgressPresent;
        mProgressRectF.set(mContentRectF.left, mProgressTop,
                mContentRectF.right, mContentRectF.bottom);
        // 更新滑块绘制时的坐标
        thumbStartX = mProgressRectF.left + (mProgressRectF.width() - mThumbLength) / 2;
        thumbStopX = thumbStartX + mThumbLength;
        thumbY = mProgressRectF.top + mThumbMargin;
        // 更新文本绘制时的坐标
        text = String.format(mFormat, getProgress());
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBound);
        textStartX = mContentRectF.centerX();
        // Below 10% the filled band is too short for the label, so it is drawn above the thumb in
        // the pop color; otherwise it goes inside the fill, below the thumb.
        if (mProgressPresent >= 0.1) {
            mTextPaint.setColor(mTextColorNormal);
            textStartY = mProgressTop + 2 * mThumbMargin + mTextBound.height();
        } else {
            mTextPaint.setColor(mTextColorPop);
            textStartY = mProgressTop - mThumbMargin;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are recomputed on every frame because touch, setProgress and state restore
        // change only the fraction.
        updateInfo();
        canvas.save();
        // 绘制背景
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shadow takes the gradient color that getColor computes for the current fraction.
        mPaint.setShadowLayer(1.5f * mShadowRadius, 0, 0, getColor());
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mContentRectF, mRoundCornerRadius, mRoundCornerRadius, mPaint);
        mPaint.clearShadowLayer();
        // 设置裁剪区域 - 裁剪出圆角矩形
        canvas.clipPath(mClipPath);
        // 绘制进度区域
        if (mContentShowRadius) {
            canvas.drawRoundRect(mProgressRectF, mRoundCornerRadius, mRoundCornerRadius, mShaderPaint);
        } else {
            canvas.drawRect(mProgressRectF, mShaderPaint);
        }
        drawBubble(canvas);
        // 绘制指示滑块
        canvas.drawLine(thumbStartX, thumbY, thumbStopX, thumbY, mThumbPaint);
        // 绘制文本
        canvas.drawText(text, textStartX, textStartY, mTextPaint);
        canvas.restore();
        // 绘制边框
        if (mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            canvas.drawRoundRect(mContentRectF, mRoundCornerRadius, mRoundCornerRadius, mPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // Only the fraction is saved; min, max and the other settings are read from XML again.
        bundle.putFloat(KEY_PROGRESS_PRESENT, mProgressPresent);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgressPresent = bundle.getFloat(KEY_PROGRESS_PRESENT);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    // region 气泡功能代码
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBubbleSync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBubbleSync();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Bubbles animate only while visible; any other visibility stops the thread.
        if( visibility == VISIBLE) {
            startBubbleSync();
        } else {
            stopBubbleSync();
        }
    }

    private void initBubble(TypedArray ta) {
        int mBubbleColor = ta.getColor(R.styleable.BubbleSeekBar_bub_bubble_color, DEFAULT_BUBBLE_COLOR);
        mShowBubble = ta.getBoolean(R.styleable.BubbleSeekBar_bub_show_bubble, DEFAULT_SHOW_BUBBLE);
        mBubblePaint = new Paint();
        mBubblePaint.setColor(mBubbleColor);
    }

    private void onSizeChangesBubble() {
        // 更新气泡的半径
        mBubbleMaxRadius = (int) (mContentRectF.width() * mBubbleMaxRadiusRatio);
        mBubbleMinRadius = (int) (mContentRectF.width() * mBubbleMinRadiusRatio);
    }

    private void startBubbleSync() {
        // Stopping first ensures at most one bubble thread per view, even when attach and
        // visibility both start it.
        stopBubbleSync();
        if (!mShowBubble) {
            return;
        }
        mBubbleThread = new Thread(){
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each tick is 20 ms, and postInvalidate is used because this runs off the
                        // UI thread.
                        Thread.sleep(mBubbleRefreshTime);
                        tryCreateBubble(); // 尝试创建气泡
                        refreshBubbles(); // 更新气泡位置
                        postInvalidate();
                    }
                } catch (InterruptedException e) {
                    System.out.println("Bubble线程结束");
                }
            }
        };
        mBubbleThread.start();
    }

    private void stopBubbleSync() {
        if (mBubbleThread == null) {
            return;
        }
        // The reference is dropped right away, so a later start creates a new thread while this
        // one exits at its next sleep.
        mBubbleThread.interrupt();
        mBubbleThread = null;
    }

    private void drawBubble(Canvas canvas) {
        // Iterates over a copy so that the bubble thread can change the list during drawing.
        ArrayList<Bubble> clone = new ArrayList<>(mBubbles);
        for (Bubble b : clone) {
            if (b == null) {
                continue;
            }
            canvas.drawCircle(b.x, b.y, b.radius, mBubblePaint);
        }
    }

    private void tryCreateBubble() {
        if (mBubbles.size() >= mBubbleMaxSize) { // 最大气泡数量限制
            return;
        }
        // A bubble is created on roughly one tick in twenty, about one every 400 ms, until the cap
        // of 30 is reached.
        if (random.nextFloat() < 0.95) { // 5% 几率创建
            return;
        }
        Bubble b = new Bubble();
        // The radius lies in [min, max); a content width of 280 gives radii from 4 to 27.
        b.radius = random.nextInt(mBubbleMaxRadius - mBubbleMinRadius) + mBubbleMinRadius;
        float speedY;
        while (true) { // 不得小于 1
            // Rejection loop so the rise speed lies in [1, 5) pixels per tick.
            speedY = random.nextFloat() * 5;
            if (speedY < 1) {
                continue;
            }
            break;
        }
        b.speedY = speedY;
        b.x = mContentRectF.centerX();
        // Spawns at the bottom center, fully inside the content.
        b.y = mContentRectF.bottom - b.radius;
        float speedX;
        while (true) { // 不得为 0
            // After doubling, the sideways drift lies in (-1, 1) pixels per tick and is never
            // zero.
            speedX = random.nextFloat() - 0.5f;
            if (speedX == 0) {
                continue;
            }
            break;
        }
        b.speedX = 2 * speedX;
        mBubbles.add(b);
    }

    private void refreshBubbles() {
        ArrayList<Bubble> clone = new ArrayList<>(mBubbles);
        for (Bubble b : clone) {
            // A bubble is removed once its next step would reach the content top.
            if (b.y - b.speedY <= mContentRectF.top) { // 触碰到内容区域顶部-气泡消失
                mBubbles.remove(b);
                continue;
            }
            int index = mBubbles.indexOf(b);
            // The bubble is clamped against the inner side edges, allowing for half the border and
            // its radius; it slides along the wall without bouncing, since speedX is unchanged.
            if (b.x + b.speedX <= mContentRectF.left + mBorderWidth / 2 + b.radius) { // 触碰到左侧
                b.x = mContentRectF.left + mBorderWidth / 2 + b.radius;
            } else if (b.x + b.speedX >= mContentRectF.right - mBorderWidth / 2 - b.radius) { // 触碰到右侧
                b.x = mContentRectF.right - mBorderWidth / 2 - b.radius;
            } else {
                b.x = b.x + b.speedX;
            }
            b.y = b.y - b.speedY;
            mBubbles.set(index, b);
        }
    }
    // endregion 气泡功能

    // region 颜色相关代码
    public int getColor() {
        // Passes 1 - p because gradient positions run from 0 at the top to 1 at the bottom.
        return getColor(1 - mProgressPresent);
    }

    /**
     * Linear interpolation between evenly spaced stops. With three colors and c = 0.75 the
     * interval is 0.5, i = 2 is the first stop at or above c, and k = (0.75 - 0.5) / 0.5 = 0.5,
     * halfway between colors 1 and 2. Values at or below 0 return the first color.
     */
    private int getColor(float c){
        float intervalColor = (1f - 0f) / (mShaderColors.length - 1);
        if (c >= 1f){
            return mShaderColors[mShaderColors.length - 1];
        }
        for (int i = 0; i < mShaderColors.length; i++){
            if (c <= 0f + i * intervalColor){
                if (i == 0) {
                    return mShaderColors[0];
                } else {
                    int color0 = mShaderColors[i-1];
                    int color1 = mShaderColors[i];
                    float k = getAreaRadio(c, 0f + (i - 1) * intervalColor, 0f + i * intervalColor);
                    return getColorFrom(color0, color1 , k);
                }
            }
        }
        return Color.WHITE;

    }

    private float getAreaRadio(float n, float start, float stop) {
        return (n - start) / (stop - start);
    }

    /**
     * Each channel is interpolated and rounded half up; the result is always opaque, and the input
     * alphas are ignored.
     */
    private int getColorFrom(int color0, int color1, float percent){
        int red0 = Color.red(color0);
        int green0 = Color.green(color0);
        int blue0 = Color.blue(color0);

        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);

        int red = (int) (red0 + (red1 - red0) * percent + 0.5);
        int green = (int) (green0 + (green1 - green0) * percent + 0.5);
        int blue = (int) (blue0 + (blue1 - blue0) * percent + 0.5);

        return Color.argb(255, red, green, blue);
    }
    // endregion 颜色相关代码

    // region 外部接口
    public int getProgress() {
        // The cast truncates: with a range of 0 to 100, p = 0.999 gives 99, and only p = 1 gives
        // 100.
        return (int) (mProgressPresent * (mMaxValue - mMinValue) + mMinValue);
    }

    public void setProgress(int progress) {
        if (progress < mMinValue) {
            progress = mMinValue;
        }
        if (progress > mMaxValue) {
            progress = mMaxValue;
        }
        // For example, min 0, max 200 and progress 50 give a fraction of 0.25.
        mProgressPresent = (progress - mMinValue) * 1.0f / (mMaxValue - mMinValue);
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChanged(this, getProgress(), false);
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }
    //endregion
}
