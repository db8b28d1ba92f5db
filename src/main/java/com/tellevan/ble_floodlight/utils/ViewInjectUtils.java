package com.tellevan.ble_floodlight.utils;

import android.app.Activity;

/**
 * Reads the layout id that an activity names with its @Layout annotation.
 */
public class ViewInjectUtils {

    /**
     * The value of the @Layout on the activity's own class.
     */
    public static int injectLayout(Activity activity) {
        Layout layout = activity.getClass().getAnnotation(Layout.class);
        if (layout == null) {
            throw new IllegalStateException(activity.getClass().getName() + " has no @Layout");
        }
        return layout.value();
    }
}
