/*
 * Draws a filled triangle whose base lies along one edge of the bounds and whose tip sits at the
 * middle of the opposite edge; the direction picks which edge. The colour is fixed when the
 * drawable is constructed, and alpha and the colour filter are applied to that same paint.
 */
package com.tellevan.ble_floodlight.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle over the whole bounds, pointing to one side: the arrow of a popup.
 */
public class TriangleDrawable extends Drawable {

    public static final int TOP = 12;
    public static final int BOTTOM = 13;
    public static final int LEFT = 14;
    public static final int RIGHT = 15;

    private final int arrowDirection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * arrowDirection: TOP, BOTTOM, LEFT or RIGHT, the side the tip points to.
     */
    public TriangleDrawable(int arrowDirection, int bgColor) {
        this.arrowDirection = arrowDirection;
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // A new path is built from the current bounds on each draw, so the triangle follows any
        // change of bounds.
        Path path = new Path();
        // Any value other than BOTTOM, LEFT or RIGHT, TOP included, falls to the upward triangle;
        // for example, bounds (0,0,20,10) with TOP give a base from (0,10) to (20,10) and a tip at
        // (10,0).
        switch (arrowDirection) {
            case BOTTOM:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.top);
                path.lineTo(b.centerX(), b.bottom);
                break;
            case LEFT:
                path.moveTo(b.right, b.top);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.left, b.centerY());
                break;
            case RIGHT:
                path.moveTo(b.left, b.top);
                path.lineTo(b.left, b.bottom);
                path.lineTo(b.right, b.centerY());
                break;
            default:
                path.moveTo(b.left, b.bottom);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.centerX(), b.top);
                break;
        }
        // close() adds the third side back to the start, so the fill covers the whole triangle.
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the triangle, and its anti-aliased edges, is
        // drawn partly or fully transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
