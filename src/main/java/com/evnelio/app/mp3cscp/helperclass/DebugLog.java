package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * DebugLog class for debugging purpose.
 */

public abstract class DebugLog {

    /**
     * Default values to initialize logging
     */
    public static String fileName = "debug.txt";
    public static String dirName = "Debug";
    public static String dirPath = "";

    /**
     * Get debug file.
     *
     * @return Debug log file.
     */
    public static File getLogFile() {
        // Relies on dirPath having been set, either by initDirectory or by the fallback in
        // logExceptionWithMessage.
        return new File(new File(dirPath), fileName);
    }

    /**
     * Get log file size.
     *
     * @param file Debug log file.
     * @return Size of log file in MB.
     */
    public static double getFileSizeMb(File file) {
        // Divides bytes by 1,048,576. For example, 15,728,640 bytes gives 15.0.
        return ((double) file.length()) / (1024 * 1024);
    }

    /**
     * For logging only exception.
     *
     * @param exception The exception.
     */
    public static void logException(Exception exception) {
        logExceptionWithMessage(exception, "");
    }

    /**
     * For logging exception with customizable
     * message in the log file.
     *
     * @param exception The exception.
     * @param msg       Message to be printed
     *                  in the log file.
     */
    public static void logExceptionWithMessage(Exception exception, String msg) {

        // Fallback for when initDirectory never ran. If the directory still cannot be created, the
        // exception is not logged at all.
        if (TextUtils.isEmpty(dirPath)) {
            File dir = new File(Environment.getDataDirectory().getAbsolutePath() +
                    "/user/0/com.evnelio.app.mp3cscp/files/" + dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir.exists()) {
                return;
            }
            // Cached, so later calls skip this lookup.
            dirPath = dir.getAbsolutePath();
        }
        File file = getLogFile();

        try {
            if (file.exists()) {
                // Past 10 MB the file is deleted and started over, which keeps it near that size.
                if (getFileSizeMb(file) > 10) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps earlier entries.
            Writer fw = new FileWriter(file, true);
            PrintWriter pw = new PrintWriter(fw);
            pw.println('\n');
            pw.println("*********************************************************************************************************************************");
            // formatDate is given seconds, not milliseconds.
            pw.println("Date: " + PlayerUtils.formatDate(System.currentTimeMillis() / 1000L));
            if (!TextUtils.isEmpty(msg))
                pw.println(msg);
            pw.println('\n');
            exception.printStackTrace(pw);
            pw.close();
            fw.close();
        } catch (IOException e) {
            // Write failures go only to standard error.
            e.printStackTrace();
        }
    }

    /**
     * Initialize dir for logging
     * should be called before any attempts to
     * logException.
     *
     * @param context Context.
     */
    public static void initDirectory(Context context) {

        File dir = new File(context.getFilesDir(), dirName);

        // dirPath is set even if mkdirs below fails.
        dirPath = dir.getAbsolutePath();

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
