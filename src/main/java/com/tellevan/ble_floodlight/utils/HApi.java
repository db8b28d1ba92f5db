/*
 * Static holder for an application context, a log flag and three title style values. init keeps
 * the first context it receives but updates the log flag on every call, and the style values stay
 * -1 until initDispose sets them.
 */
package com.tellevan.ble_floodlight.utils;

import android.content.Context;

public class HApi {

    public static Context getContext() {
        return context;
    }

    private static Context context;

    public static boolean isShowLog = false;


    public static int vtitleBg = -1;
    public static int vtitleColor = -1;
    public static int vrightColor = -1;


    public static void init(Context mContext, boolean isDBug) {
        if (context == null) {
            context = mContext;
        }
        isShowLog = isDBug;
    }

    public static void initDispose(int titleBg, int titleColor, int rightColor) {
        vtitleBg = titleBg;
        vtitleColor = titleColor;
        vrightColor = rightColor;
    }

}
