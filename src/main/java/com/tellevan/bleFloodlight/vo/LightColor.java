package com.tellevan.bleFloodlight.vo;

import android.graphics.Color;

/**
 * A light's colour as red, green and blue, 0-255 each.
 */
public class LightColor {
    private final int red;
    private final int green;
    private final int blue;

    public LightColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** The opaque colour int (0xFFRRGGBB). */
    public int getColor() {
        return Color.rgb(red, green, blue);
    }
}
