/*
 * Text view that can swap its text for a spinning bitmap. startLoading creates an endlessly
 * repeating animator from 0 to 360 degrees; each update sets the rotation and triggers a redraw,
 * and onDraw then draws the bitmap rotated about the view's center instead of the text.
 * stopLoading cancels and drops the animator and restores normal drawing. The loading flag is
 * saved and restored with instance state, and a pending resume restarts the spinner when the
 * window becomes visible.
 */
package com.tellevan.ble_floodlight.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.tellevan.ble_floodlight.R;

public class LoadingTextView extends AppCompatTextView implements ValueAnimator.AnimatorUpdateListener {
    private boolean isLoading = false;
    ValueAnimator mLoadingAnimator;

    private Bitmap mLoadingBitmap;
    //修正值,因为bitmap的位置是基于左上角开始画的,我们以中心点为轴心,所以需要根据宽高修正一下
    private int mLoadingFixX = 0;
    private int mLoadingFixY = 0;
    private float mLoadingRotate = 0;
    private boolean mResumeLoading = false;


    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.loading_s15);
        // Offsets of minus half the bitmap size center it; e.g. a 40×40 bitmap on a 200×100 canvas
        // is drawn at (80, 30).
        mLoadingFixX = -mLoadingBitmap.getWidth() / 2;
        mLoadingFixY = -mLoadingBitmap.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isLoading) {
            super.onDraw(canvas);
        } else {
            // Skipping super.onDraw hides the text; the background is still drawn by View.draw
            // before onDraw.
            drawLoading(canvas);
        }
    }

    //画出旋转动画
    private void drawLoading(Canvas canvas) {
        canvas.save();
        canvas.rotate(mLoadingRotate, canvas.getWidth() / 2,
                canvas.getHeight() / 2);
        canvas.drawBitmap(mLoadingBitmap, (canvas.getWidth() / 2) + mLoadingFixX, (canvas.getHeight() / 2)
                + mLoadingFixY, null);
        canvas.restore();
    }

    //Animator更新回调函数,进行重绘
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is the rotation angle in degrees, from 0 to 360.
        mLoadingRotate = (Float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer posts redraws for a detached view.
        stopLoading();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("isLoading", isLoading);
        // Only the animation stops here. The saved flag still holds the prior state, so restore
        // restarts it, or the view restarts it when its window is shown again.
        if (isScreenOn()) {
            // Captured before stopLoading, which clears both isLoading and mResumeLoading.
            boolean wasLoading = isLoading;
            stopLoading();
            mResumeLoading = wasLoading;
        }
        return bundle;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && mResumeLoading) {
            startLoading();
        }
    }

    //恢复保存的状态,需要时重新开始加载动画
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unwrapped; any other state goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            this.isLoading = bundle.getBoolean("isLoading");
            if (isLoading) {
                startLoading();
            }
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    //判断当前屏幕是否是亮屏
    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return null != pm && pm.isScreenOn();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void startLoading() {
        // Stopping first keeps at most one animator. The stop runnable is posted before the start
        // runnable and posted runnables run in order, so the old animator is cancelled and nulled
        // before the new one is assigned.
        stopLoading();
        // The view ignores clicks while loading and becomes clickable again in stopLoading.
        setClickable(false);
        isLoading = true;
        post(() -> {
            mLoadingAnimator = ObjectAnimator.ofFloat(0, 360.0f);
            // -1 is ValueAnimator.INFINITE, so the rotation repeats until stopLoading cancels it.
            mLoadingAnimator.setRepeatCount(-1);
            mLoadingAnimator.setInterpolator(new LinearInterpolator());
            mLoadingAnimator.addUpdateListener(LoadingTextView.this);
            mLoadingAnimator.setDuration(1200);//设置为1.2 s
            mLoadingAnimator.start();
        });
        postInvalidate();
    }

    // 结束动画
    public void stopLoading() {
        mResumeLoading = false;
        setClickable(true);
        isLoading = false;
        // Animator teardown runs through the view's message queue, the same path startLoading uses
        // to create it.
        post(() -> {
            if (mLoadingAnimator != null) {
                mLoadingAnimator.removeAllUpdateListeners();
                if (mLoadingAnimator.isRunning()) {
                    mLoadingAnimator.cancel();
                }
                mLoadingAnimator = null;
            }
        });
        postInvalidate();

    }
}
