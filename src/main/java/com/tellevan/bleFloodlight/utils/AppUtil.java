package com.tellevan.bleFloodlight.utils;

import android.os.Looper;

public class AppUtil {
    /** True on the main (UI) thread, where LiveData.setValue may be called. */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
