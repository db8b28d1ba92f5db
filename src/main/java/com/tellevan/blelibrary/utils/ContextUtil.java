/*
 * Reports whether location is switched on through either the GPS or the network provider, and
 * compares the running Android API level with Nougat.
 */
package com.tellevan.blelibrary.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public class ContextUtil {
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGps || isNetwork) {
            return true;
        }

        return false;
    }

    /**
     * Nougat or any later release.
     */
    public static boolean versionAboveN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * True only on Nougat itself.
     */
    public static boolean versionIsN() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }
}
