// Stand-in for KLog (com.github.ZhaoKaiQiang:KLog, not served): logs under the tag "KLog".
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Logs at the highest level (assert). */
    public static void a(Object msg) {
        Log.println(Log.ASSERT, TAG, String.valueOf(msg));
    }
}
