/*
 * Installs itself as the process-wide default uncaught exception handler. For each crash it writes
 * the date, the device model and the stack trace to a new text file under the settings path, then
 * passes the exception on to the handler that was installed before. Only the first init call
 * creates the instance; later calls return it and ignore their context.
 */
package com.tellevan.blelibrary.utils;

import android.content.Context;
import android.os.Build;

import com.tellevan.blelibrary.store.FileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler crashHandler;
    private Thread.UncaughtExceptionHandler handler;

    public static CrashHandler init(Context context) {
        if (crashHandler == null) {
            crashHandler = new CrashHandler(context);
        }

        return crashHandler;
    }

    private CrashHandler(Context context) {
        // The previous handler must be read before replacing it; otherwise this handler would
        // capture itself and delegate to itself forever.
        this.handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = formatter.format(new Date());
        String modle = "========MODEL:" +  Build.MODEL + " \n";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String stackTrace = sw.toString();
        pw.close();
        String errorMessage = "Date: " + currentDateTime + "\n" + modle + "Stacktrace:\n\n" + stackTrace + "===========\n";

        write2ErrorLog(errorMessage);

        // Delegating after the write means the log is on disk before the earlier handler runs.
        if (handler != null) {
            handler.uncaughtException(t, e);
        }
    }

    private void write2ErrorLog(String msg) {
        // A millisecond timestamp gives each crash its own file, and any file with the same name
        // is deleted first.
        String fileName = "crash_" + System.currentTimeMillis() + ".txt";
        File file = new File(FileSystem.getSettingPath(), fileName);
        FileOutputStream fos = null;
        try {
            if (file.exists())
                file.delete();
            else
                file.getParentFile().mkdirs();

            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(msg.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
