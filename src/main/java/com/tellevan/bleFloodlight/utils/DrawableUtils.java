/*
 * Gives a view a rounded background filled with the second colour of the given array, using a 10dp
 * radius converted to pixels.
 */
package com.tellevan.bleFloodlight.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tellevan.bleFloodlight.R;

public class DrawableUtils {

    /**
     * @param drawView
     * @param bgColorFlag 颜色数组，取第二个颜色作为背景色
     * @param mContext
     */
    public static void getGradientDrawable(View drawView, int[] bgColorFlag, Context mContext) {
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.dp_10);
        GradientDrawable drawable = new GradientDrawable();
        // The array needs at least two elements, or this throws ArrayIndexOutOfBoundsException.
        drawable.setColor(bgColorFlag[1]);
        drawable.setCornerRadius(dimensionPixelSize);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawView.setBackground(drawable);
    }
}
