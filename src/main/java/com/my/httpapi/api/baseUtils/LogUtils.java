package com.my.httpapi.api.baseUtils;

import android.util.Log;

import com.tellevan.ble_floodlight.utils.HApi;

/**
 * Logs under one tag, only when HApi.init was given isDBug true.
 */
public class LogUtils {
    private static final String TAG = "HttpApi";

    public static void e(String msg) {
        if (HApi.isShowLog) Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if (HApi.isShowLog) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (HApi.isShowLog) Log.d(TAG, msg);
    }
}
