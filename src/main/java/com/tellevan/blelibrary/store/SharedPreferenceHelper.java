/*
 * Reads and writes app settings and saved counters as key-value pairs in one preferences file
 * through static methods. Each call fetches SharedPreferences again from the Context it is given,
 * and the class keeps no state of its own. When a key was never written, reads return a default:
 * false for flags, 0 for numbers and null for the directory path. getLocalUUID is the only reader
 * that also writes, because it creates and stores its value the first time it is read.
 */
package com.tellevan.blelibrary.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.blelibrary.utils.BleUtils;

/**
 * All settings live in the private preferences file "tellevan_shared". Writes use apply(): the value
 * is visible at once in this process, and the disk write happens in the background.
 */
public class SharedPreferenceHelper {
    /**
     * Renaming this file or any key below hides the values already stored, so reads fall back to
     * their defaults.
     */
    private static final String DEFAULT_NAME = "tellevan_shared";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_PRIVACY_REJECT_TIME = "privacy_reject_time";
    private static final String KEY_PRIVACY_INIT = "privacy_flag_initialized";
    /**
     * These prefixed keys live in the same file as the short privacy keys above.
     */
    private static final String KEY_DIR_PATH = "com.tellevan.bluetooth.light.KEY_DIR_PATH";
    private static final String KEY_LOCATION_IGNORE = "com.tellevan.bluetooth.light.KEY_LOCATION_IGNORE";
    private static final String KEY_LOG_ENABLE = "com.tellevan.bluetooth.light.KEY_LOG_ENABLE";
    private static final String KEY_LOCAL_UUID = "com.tellevan.bluetooth.light.KEY_LOCAL_UUID";
    private static final String KEY_PRIVATE_MODE = "com.tellevan.bluetooth.light.KEY_PRIVATE_MODE";
    private static final String KEY_REMOTE_PROVISION = "com.tellevan.bluetooth.light.KEY_REMOTE_PROVISION";
    private static final String KEY_FAST_PROVISION = "com.tellevan.bluetooth.light.KEY_FAST_PROVISION";
    private static final String KEY_GEN_MESHADR = "com.tellevan.bluetooth.light.KEY_GEN_MESHADR";
    private static final String KEY_GEN_GROUPADR = "com.tellevan.bluetooth.light.KEY_GEN_GROUPADR";

    /**
     * Set whether user has agreed to privacy policy
     */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    /**
     * Get whether user has agreed to privacy policy
     */
    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * Set timestamp when user rejected privacy policy
     */
    public static void setRejectTimestamp(Context context, long timestamp) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_PRIVACY_REJECT_TIME, timestamp).apply();
    }

    /**
     * Get timestamp when user rejected privacy policy
     */
    public static long getRejectTimestamp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        // 0 means no rejection time has been stored.
        return sp.getLong(KEY_PRIVACY_REJECT_TIME, 0);
    }


    /**
     * Uses the literal key "privacy_checked" rather than a constant; hasCheckedPrivacy must read
     * the same string.
     */
    public static void markPrivacyChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean("privacy_checked", true).apply();
    }

    public static boolean hasCheckedPrivacy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("privacy_checked", false);
    }


    public static void saveDirPath(Context context, String dirPath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_DIR_PATH, dirPath).apply();
    }

    /**
     * Null until saveDirPath has been called.
     */
    public static String getDirPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DIR_PATH, null);
    }

    public static boolean isLocationIgnore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_LOCATION_IGNORE, false);
    }

    public static void setLocationIgnore(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_LOCATION_IGNORE, enable).apply();
    }

    public static boolean isLogEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_LOG_ENABLE, false);
    }

    public static void setLogEnable(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_LOG_ENABLE, enable).apply();
    }

    public static boolean isPrivateMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_PRIVATE_MODE, false);
    }

    public static void setPrivateMode(Context context, boolean privateMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_PRIVATE_MODE, privateMode).apply();
    }

    public static String getLocalUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        // The first read creates an identifier from 16 random bytes, converted to uppercase hex
        // and stored. Later calls return that stored string until the preferences are cleared.
        String uuid = sharedPreferences.getString(KEY_LOCAL_UUID, null);
        if (uuid == null) {
            uuid = Arrays.bytesToHexString(BleUtils.generateRandom(16), "")
                    .toUpperCase();
            // apply() makes the new value visible in this process at once, so a second call right
            // after this one reads it back instead of generating another.
            sharedPreferences.edit().putString(KEY_LOCAL_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The remote and fast provisioning flags are stored separately, and both read as false until
     * set.
     */
    public static boolean isRemoteProvisionEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_REMOTE_PROVISION, false);
    }

    public static void setRemoteProvisionEnable(Context context, boolean remoteProvisionEnable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_REMOTE_PROVISION, remoteProvisionEnable).apply();
    }

    public static boolean isFastProvisionEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_FAST_PROVISION, false);
    }

    public static void setFastProvisionEnable(Context context, boolean fastProvisionEnable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_FAST_PROVISION, fastProvisionEnable).apply();
    }

    /**
     * Returns the stored integer, or 0 if setMeshAddress was never called; no range is checked on
     * either side.
     */
    public static int getMeshAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_GEN_MESHADR, 0);
    }

    public static void setMeshAddress(Context context, int meshAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_GEN_MESHADR, meshAddress).apply();
    }

    /**
     * Works like the mesh address pair, under its own key: 0 until setGroupAddress stores a value.
     */
    public static int getGroupAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_GEN_GROUPADR, 0);
    }

    public static void setGroupAddress(Context context, int groupAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_GEN_GROUPADR, groupAddress).apply();
    }
}
