/*
 * Reads values from an org.json object by key and type without failing on bad data: a value of the
 * expected type is returned, an absent key yields null, 0 or false, and a value of the wrong type
 * yields the same fallback plus a warning. Warnings go out under the log tag "JsonUtil" and show
 * the key, expected type, actual type and the full object.
 */
package com.tellevan.bleFloodlight.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtil";
    @Nullable
    public static String getString(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        // An explicit JSON null is returned as null quietly, like a missing key; a number or
        // boolean under the key is logged instead.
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
        Log.w(TAG, String.format("%s expect:%s  actual:%s  -> %s", key, expect.getSimpleName(), actual.getSimpleName(), json));
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        Object o = json.opt(key);
        // Any Number is accepted and cut to int, so 7.8 gives 7.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o == null) {
            return 0;
        } else {
            // A string is tried as a base-10 int, so "12" gives 12; text such as "12a" fails to
            // parse and drops to the warning and 0.
            if (o instanceof String) {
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
        // Only a real Boolean counts: the text "true" or the number 1 is logged and read as false.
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
        // A Double is truncated by longValue, 5.9 becoming 5; strings are not parsed here.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }else if(o != null){
            logWarn(key, long.class, o.getClass(), json);
        }
        return 0;
    }
}
