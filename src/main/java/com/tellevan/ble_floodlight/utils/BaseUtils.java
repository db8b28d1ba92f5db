package com.tellevan.ble_floodlight.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and size helpers shared by the screens.
 */
public class BaseUtils {

    /**
     * Content runs under a transparent status bar with light icons.
     */
    public static void setImmersiveStatusBar(Activity activity) {
        setImmersive(activity, 0);
    }

    /**
     * As setImmersiveStatusBar, with dark (black) status bar icons for light screens.
     */
    public static void setImmersiveStatusBarColorBlack(Activity activity) {
        setImmersive(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void setImmersive(Activity activity, int extraFlags) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | extraFlags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * dp to px, rounded: 10 dp at density 3.0 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
