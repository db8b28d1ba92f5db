package com.tellevan.ble_floodlight.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shortcuts into the system settings.
 */
public class CommentUtils {

    /**
     * Opens this app's page in the system settings, where its permissions can be granted.
     */
    public static void openPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
