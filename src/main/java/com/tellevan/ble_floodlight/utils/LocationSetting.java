/*
 * Checks whether device location is switched on and, if it is off, can show a dialog that sends
 * the user to the system location settings.
 */
package com.tellevan.ble_floodlight.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class LocationSetting {

    private final static String TAG = LocationSetting.class.getSimpleName();

    public static boolean isEnabled(Context context) {
        boolean enabled = false;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // From API 28, LocationManager reports this directly; older versions read the secure
            // LOCATION_MODE setting, where any mode other than off counts as enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                enabled = manager.isLocationEnabled();
            } else {
                int status = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                enabled = (status != Settings.Secure.LOCATION_MODE_OFF);
            }
        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, the failure is logged and the method returns false.
            Log.e(TAG, "Cannot check GPS status: " + e.getMessage(), e);
        }

        return enabled;
    }

    public static void askToActivate(Context context) {
        // The dialog can't be cancelled by back or by touching outside it, and its only button
        // opens the location settings screen.
        new AlertDialog.Builder(context)
                .setTitle("GPS activation")
                .setMessage("From Android 6, GPS needs to be enabled to find nearby BLE devices.")
                .setCancelable(false)
                .setPositiveButton("Fix", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }).show();
    }
}
