package com.tellevan.blelibrary.store;

import android.content.Context;

import com.tellevan.blelibrary.BleLibApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores serializable objects as files in the app's private storage.
 */
public class FileSystem {

    /**
     * Returns false when the object could not be written.
     */
    public static boolean writeAsObject(Context context, String fileName, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when nothing is stored under the name or it can't be read.
     */
    public static Object readAsObject(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The folder for the library's own files, such as crash logs.
     */
    public static File getSettingPath() {
        return new File(BleLibApplication.getInstance().getFilesDir(), "setting");
    }
}
