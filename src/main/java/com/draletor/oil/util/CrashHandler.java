/*
 * Reads and deletes crash log files in the app's files directory under "crash". getCrashContent
 * joins every file's text, and cleanCrashCache deletes them, so a caller that sends the logs then
 * cleans will not send them twice.
 */
package com.draletor.oil.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The crash logs, kept as files in the "crash" folder of the app's files.
 */
public class CrashHandler {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private File getCrashDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    /**
     * The text of every crash log; empty when there are none.
     */
    public String getCrashContent(Context context) {
        StringBuilder content = new StringBuilder();
        // listFiles returns null when the folder does not exist, which yields the empty string.
        File[] files = getCrashDir(context).listFiles();
        if (files != null) {
            // Files come in listFiles order, which is unspecified. A file that fails to read adds
            // whatever lines were read before the error, and the loop moves on to the next file.
            for (File file : files) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line endings, so each line gets '\n' back, including the
                        // last line of every file.
                        content.append(line).append('\n');
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * Deletes the files only; the folder itself stays.
     */
    public void cleanCrashCache(Context context) {
        File[] files = getCrashDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
