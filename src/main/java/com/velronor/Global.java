/*
 * Reads and writes whole small text files in the app's private files folder as UTF-8, each call
 * opening and closing its own stream. Both methods log a failure and report it by their result,
 * null from loadFile and false from saveFile, so callers supply a fallback instead of catching.
 */
package com.velronor;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small text files in the app's files folder, such as the shake threshold in "settings.txt".
 */
public class Global {

    private static final String LOG_TAG = "GLOBAL";

    /**
     * The whole text of the file, or null when it can't be read (it doesn't exist yet).
     */
    public static String loadFile(Context context, String name) {
        // A missing file has length 0, and the FileInputStream then throws into the catch; an
        // existing empty file gives an empty string.
        File file = new File(context.getFilesDir(), name);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Can't read " + name, e);
            return null;
        }
    }

    public static boolean saveFile(Context context, String name, String text) {
        // MODE_PRIVATE replaces any earlier content instead of appending to it.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Can't write " + name, e);
            return false;
        }
    }
}
