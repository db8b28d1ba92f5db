/*
 * Draws a square countdown ring: a full background circle, a progress arc swept clockwise from the
 * top in proportion to currentValue over maxValue, and a centred text label. setDuration runs a
 * linear ValueAnimator from maxValue down to 0, optionally offset by a start fraction; each frame
 * stores the value, redraws and reports it to the OnFinishListener, which also hears when the
 * count reaches zero. The init flag, set by frames and by setInit, picks the background ring
 * colour.
 */
package com.tellevan.ble_floodlight.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tellevan.ble_floodlight.R;

public class CountDownProgressBar extends View {

    /**
     * 画圆环的画笔
     */
    private Paint circlePaint;

    /**
     * 画字符串的画笔
     */
    private Paint textPaint;


    /**
     * 圆环的宽度
     */
    private int circleWidth;

    /**
     * 最大进度
     */
    private int maxValue = 200;

    /**
     * 当前已经执行的进度
     */
    private double currentValue;

    /**
     * 中间字的颜色
     */
    private int centerTextColor = Color.BLUE;


    /**
     * 中间字的大小
     */
    private int centerTextSize;

    /**
     * 中间的文本内容
     */
    private String centerText;

    /**
     * 当前旋转角度
     */
    private double alphaAngle;

    /**
     * 动画循环时间
     */
    private int duration;

    /**
     * 是否显示渐变
     */
    private boolean isShowGradient = false;


    /**
     * onExecute runs on every animation frame with the value just stored, including the last;
     * onFinish follows on the frame whose animated value is 0.
     */
    public interface OnFinishListener {
        void onFinish();
        void onExecute(double currentValue);
    }

    private OnFinishListener listener;

    /**
     * 渐变颜色
     */
    private int[] colorArray = new int[]{Color.parseColor("#7180FF"), Color.parseColor("#7BDCFF")};

    /**
     * Built on the first setDuration call and reused afterwards; it counts integers from maxValue
     * (200) down to 0 at an even rate.
     */
    private ValueAnimator animator;

    /**
     * Fraction of maxValue added to every animated value; 0 leaves the animator's value as is, and
     * 0.25 adds 50.
     */
    private double startProgress;

    /**
     * 判断动画是否已经启动
     */
    private boolean init = false;

    /**
     * Background ring colour while init is true; it stays 0, which is transparent, unless the
     * attribute or setFirstColor supplies it.
     */
    private int firstColor;
    /**
     * Progress arc colour, except when the gradient shader is set, which then supplies the arc's
     * colours.
     */
    private int secondColor;
    /**
     * Background ring colour while init is false: before the first frame, after the count reaches
     * 0, or after setInit(false).
     */
    private int thirdColor;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only attributes present on the view are visited, since getIndexCount counts those alone;
     * absent ones keep Java defaults, so circleWidth, centerTextSize and the three ring colours
     * stay 0.
     */
    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.CountDownProgressBar_circle_width:
                    circleWidth = typedArray.getDimensionPixelSize(attr,
                            (int) dip2px(12.0f));
                    break;
                case R.styleable.CountDownProgressBar_first_color:
                    firstColor = typedArray.getColor(attr, Color.LTGRAY);
                    break;
                case R.styleable.CountDownProgressBar_center_text:
                    centerText = typedArray.getString(attr);
                    break;

                case R.styleable.CountDownProgressBar_center_text_color:
                    centerTextColor = typedArray.getColor(attr, Color.BLUE);
                    break;

                case R.styleable.CountDownProgressBar_center_text_size:
                    centerTextSize = typedArray.getDimensionPixelSize(attr, (int) dip2px(40.0f));
                    break;
                case R.styleable.CountDownProgressBar_isShowGradient:
                    isShowGradient = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.CountDownProgressBar_second_color:
                    secondColor = typedArray.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.CountDownProgressBar_third_color:
                    thirdColor = typedArray.getColor(attr, Color.BLUE);
                    break;
            }
        }
        typedArray.recycle();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each side is capped by the screen size and the smaller side wins; specs of 1080 by 600
        // on a 1080 by 1920 screen give 600 by 600. Spec modes are not consulted.
        final int defaultWidth = getResources().getDisplayMetrics().widthPixels;
        final int defaultheight = getResources().getDisplayMetrics().heightPixels;
        final int width = Math.min(defaultWidth, MeasureSpec.getSize(widthMeasureSpec));
        final int height = Math.min(defaultheight, MeasureSpec.getSize(heightMeasureSpec));
        final int finalSize = Math.min(width, height);
        setMeasuredDimension(finalSize, finalSize);
    }


    /**
     * centre serves as both x and y because onMeasure makes the view square; the stroke is centred
     * on radius, so half its width stays clear of the edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 圆心的x坐标
        int centre = getWidth() / 2;
        // 圆环的半径
        int radius = centre - circleWidth;
        //画圆
        drawCircle(canvas,centre, radius, init);

        //画中间字符串
        drawText(canvas, centre);

    }

    /**
     * One Paint is shared across frames, so clearing the shader first keeps a gradient from the
     * last progress arc off the background circle.
     */
    private void drawCircle(Canvas canvas, int centre, int radius, boolean init) {
        //画圆圈，进度条背景
        circlePaint.setShader(null);
        if (init) {
            circlePaint.setColor(firstColor);
        } else {
            circlePaint.setColor(thirdColor);
        }
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centre, centre, radius, circlePaint);
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限


        // The gradient runs diagonally from (circleWidth, circleWidth) to the opposite corner
        // inset by circleWidth; null positions spread the colours evenly.
        if (isShowGradient) {
            // Shader的渐变效果
            LinearGradient mShader = new LinearGradient(circleWidth, circleWidth, getMeasuredWidth() - circleWidth,
                    getMeasuredHeight() - circleWidth, colorArray, null, Shader.TileMode.MIRROR);
            //TileMode.CLAMP表示重复最后一个颜色至最后  MIRROR表示对称轴
            circlePaint.setShader(mShader);
        }


        circlePaint.setShadowLayer(0, 0, 0, 0);
        //画进度
        circlePaint.setColor(secondColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // Sweep in degrees is the share of maxValue in a full turn; currentValue 50 gives 50 * 360
        // / 200 = 90 degrees.
        alphaAngle = (currentValue * 360f) / maxValue * 1.0d;
        canvas.drawArc(oval, -90, (float) alphaAngle, false, circlePaint); // 根据进度画圆弧
    }

    private void drawText(Canvas canvas, int centre) {

        boolean textIsDisplayable = maxValue > currentValue;

        final double proportion = (double) duration / 1000;


        // 画内部字
        textPaint.setTextSize(centerTextSize); //设置文字大小
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(centerTextColor); //设置文字颜色
        textPaint.setFakeBoldText(true);
        textPaint.setStrokeWidth(0);

        /* 测量Text的宽度和高度 */
        Rect bounds = new Rect();
        // A null centerText is drawn as an empty string.
        String text = centerText == null ? "" : centerText;
        textPaint.getTextBounds(text, 0, text.length(), bounds); // 测量Text的宽度

        // 计算文字的高度和宽度
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt(); // 获取与字体相关的数据集合
        // Adding half the font box height to centre, then subtracting bottom, centres that box
        // vertically; top -40, bottom 10 and centre 300 give 25 + 300 - 10 = 315.
        int baseline = (fontMetrics.bottom - fontMetrics.top) / 2 + centre - fontMetrics.bottom;         // 基线（整个文本中的中间位置）
        canvas.drawText(text, centre, baseline, textPaint);
    }

    /**
     * Uses the system display density, not the view's; adding 0.5 before the int cast rounds, so
     * 100 px at density 3 gives 33.8, cast to 33.
     */
    public static int px2dip(int pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns the value already shifted by 0.5, so a caller's int cast rounds it; 12 dp at density
     * 3 gives 36.5, cast to 36.
     */
    public static float dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * Takes dp, whereas the XML attribute is read in pixels; at density 2, an argument of 6
     * becomes 12 px.
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        circlePaint.setStrokeWidth(this.circleWidth);
        invalidate(); // 重绘
    }


    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
        circlePaint.setColor(this.firstColor);
        invalidate(); // 重绘
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
        circlePaint.setColor(this.secondColor);
        invalidate(); // 重绘
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate(); // 重绘
    }

    /**
     * time is the animator's run length in milliseconds; duration stores time + 1000, which the
     * animator does not read. Cancelling before restarting stops the old run where it is.
     */
    public void setDuration(final int time, double progress, OnFinishListener listener) {
        this.listener = listener;
        this.duration = time + 1000;
        this.startProgress = progress;
        // Restarting reuses the same animator; the update listener is built only on the first call
        // and reads the progress stored by the latest call.
        if (animator != null) {
            animator.cancel();
        } else {
            animator = ValueAnimator.ofInt(maxValue, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    init = true;
                    int animatedValue = (int) animation.getAnimatedValue();
                    currentValue = animatedValue;
                    if (startProgress!=0){
                       // The offset is added on every frame: startProgress 0.25 and animated value
                       // 120 give 50 + 120 = 170, a 306-degree arc.
                       currentValue = (int) (startProgress*maxValue+currentValue);
                    }


                    invalidate();
                    CountDownProgressBar.this.listener.onExecute(currentValue);
                    // onFinish fires when the animated value reaches 0, whatever the progress.
                    if (0 == animatedValue) {
                        if (CountDownProgressBar.this.listener != null) {
                            // Clearing init before onFinish returns the background ring to
                            // thirdColor on the next draw.
                            init = false;
                            CountDownProgressBar.this.listener.onFinish();
                        }
                    }

                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }

        animator.setDuration(time);
        animator.start();
    }

    /**
     * Acts only on a running animator and resets nothing, so the ring keeps its last drawn value.
     */
    public void cancel() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Picks the background colour for the next draw, firstColor when true and thirdColor when
     * false; no redraw is requested.
     */
    public void setInit(boolean init) {
        this.init = init;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }
}
