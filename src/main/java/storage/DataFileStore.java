/*
 * Reads and writes whole files as UTF-8 text or raw bytes. Both text reads go through readText,
 * which loads the full stream into memory and always closes it. Failures come back as null or
 * false instead of exceptions, and IOExceptions are logged at debug level.
 */
package storage;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import streams.StreamUtils;

/**
 * Text and byte files in the app's private files dir, and the default copies bundled in its
 * assets. Reads give null where there is nothing to read.
 */
public final class DataFileStore {

    private static final String LOG_TAG = "DataFileStore";

    private DataFileStore() {
    }

    public static String readString(Context context, String fileName) {
        try {
            return readText(context.openFileInput(fileName));
        } catch (FileNotFoundException e) {
            // A file that was never written is the usual empty case, so it yields null without a
            // log entry.
            return null;
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error reading " + fileName, e);
            return null;
        }
    }

    /** The bundled default copy of a data file, from the assets. */
    public static String readDefaultFile(Context context, String fileName) {
        try {
            // Asset names are relative to the assets folder; a missing asset throws an IOException
            // and so also yields null.
            return readText(context.getAssets().open(fileName));
        } catch (IOException e) {
            Log.d(LOG_TAG, "No default file " + fileName, e);
            return null;
        }
    }

    public static boolean writeBytes(Context context, String fileName, byte[] data) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing contents rather than appending to them.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error writing " + fileName, e);
            return false;
        } finally {
            // Runs on success and on failure alike; out is still null when the open itself failed,
            // and closeQuietly ignores null.
            StreamUtils.closeQuietly(out);
        }
    }

    public static boolean writeString(Context context, String fileName, String text) {
        // A null text throws NullPointerException here instead of returning false.
        return writeBytes(context, fileName, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
