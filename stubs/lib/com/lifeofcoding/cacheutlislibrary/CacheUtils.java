// Stand-in for the CacheUtils library (com.lifeofcoding.cacheutlislibrary, not served): named text
// files in the app's cache directory, objects stored as JSON with gson.
package com.lifeofcoding.cacheutlislibrary;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class CacheUtils {

    private static final String TAG = "CacheUtils";
    private static final Gson GSON = new Gson();
    private static File sCacheDir;

    /**
     * Must run once (in Application.onCreate) before any read or write.
     */
    public static void configureCache(Context context) {
        sCacheDir = context.getApplicationContext().getCacheDir();
    }

    public static void writeFile(String fileName, String fileContent) {
        try {
            Files.write(new File(sCacheDir, fileName).toPath(), fileContent.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write " + fileName, e);
        }
    }

    /**
     * The file's text, or null when it was never written (or can't be read).
     */
    public static String readFile(String fileName) {
        File file = new File(sCacheDir, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read " + fileName, e);
            return null;
        }
    }

    public static void writeObjectFile(String fileName, Object object) {
        writeFile(fileName, GSON.toJson(object));
    }

    /**
     * The object stored under fileName, read as type, or null when there is none.
     */
    public static Object readObjectFile(String fileName, Type type) {
        String json = readFile(fileName);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void writeDataMapFile(String fileName, Map<String, ?> dataMap) {
        writeObjectFile(fileName, dataMap);
    }
}
