/*
 * Lenient typed reads from an org.json object: each getter fetches the key with opt, returns the
 * value when it already has the wanted type, and otherwise falls back to null, 0 or false instead
 * of throwing. A missing key gives the fallback silently, while a present value of another type is
 * also logged through logWarn with the key, both type names and the whole object. Of all the
 * getters, only getInt also accepts a numeric string.
 */
package com.tellevan.bleFloodlight.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";
    @Nullable
    public static String getString(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        // opt gives JSONObject.NULL for an explicit JSON null and Java null for an absent key;
        // both end in a null return with no warning.
        if (o == JSONObject.NULL) {
            return null;
        } else if (o instanceof String) {
            return (String) o;
        } else {
            if (o != null) logWarn(key, String.class, o.getClass(), json);
            return null;
        }
    }

    private static void logWarn(String key, Class expect, Class actual, Object json) {
        // For key "age" holding "x" in getInt the logged line reads: age expect:Integer
        // actual:String  -> {"age":"x"}.
        Log.w(TAG, String.format("%s expect:%s  actual:%s  -> %s", key, expect.getSimpleName(), actual.getSimpleName(), json));
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        if (o instanceof Number) {
            // intValue truncates and narrows, so 3.9 gives 3 and a Long above the int range wraps.
            return ((Number) o).intValue();
        } else if (o == null) {
            return 0;
        } else {
            if (o instanceof String) {
                // Only plain decimal text parses: "42" gives 42, while "4.2" or " 42" throws, the
                // exception is ignored, and the call ends in the warning and 0. A JSON null also
                // reaches that warning.
                try {
                    return Integer.parseInt(((String) o));
                } catch (NumberFormatException ignored) {
                }
            }
            logWarn(key, Integer.class, o.getClass(), json);
            return 0;
        }
    }

    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        if (o instanceof Boolean) {
            return (boolean) o;
        } else {
            if (o != null) logWarn(key, boolean.class, o.getClass(), json);
            return false;
        }
    }

    @Nullable
    public static JSONArray getJsonArray(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        } else {
            if (o != null) logWarn(key, JSONArray.class, o.getClass(), json);
            return null;
        }
    }

    @Nullable
    public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        } else {
            if (o != null) logWarn(key, JSONObject.class, o.getClass(), json);
            return null;
        }
    }

    public static long getLone(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        if (o instanceof Number) {
            // Unlike getInt, a numeric string is not parsed here; it is logged and read as 0.
            return ((Number) o).longValue();
        }else if(o != null){
            logWarn(key, long.class, o.getClass(), json);
        }
        return 0;
    }
}
