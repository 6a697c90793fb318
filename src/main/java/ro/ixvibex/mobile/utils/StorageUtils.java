/*
 * Reads a text file from a given directory path, and reads or writes one Java-serialized object in
 * the app's private files. All three methods are static synchronized, so they lock the class and
 * their calls never overlap. Failures are logged and turned into a null result or a silent no-op,
 * and streams are closed in finally blocks.
 */
package ro.ixvibex.mobile.utils;

import streams.StreamUtils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StorageUtils
{

    public static synchronized String getString(String sdcardPath, String fileName)
    {
        // A missing file gives null, which callers can tell apart from an existing empty file,
        // which gives an empty string.
        File f = new File(sdcardPath + '/' + fileName);
        if (!f.exists())
        {
            return null;
        }
        StringBuilder out = new StringBuilder();
        BufferedReader r = null;
        String line;

        try {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            // readLine strips \n, \r or \r\n, and each line gets one '\n' back, so "a\r\nb" comes
            // out as "a\nb\n": endings become '\n' and a final newline is always added.
            while ((line = r.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e) {
            Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            // Any read error discards the text read so far and returns null.
            return null;
        }
        finally {
            StreamUtils.closeQuietly(r);
        }
        return out.toString();
    }

    public static synchronized Object readSerializable(Context context, String fileName)
    {
        FileInputStream file = null;
        ObjectInputStream o = null;

        try {
            file = context.openFileInput(fileName);
            o = new ObjectInputStream(file);
            // The caller must cast the result. A missing file, a class that no longer matches or
            // any other exception gives null, as does a stored null object.
            return o.readObject();
        } catch (Exception e) {
            Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            return null;
        } finally {
            StreamUtils.closeQuietly(o);
            StreamUtils.closeQuietly(file);
        }
    }

    public static synchronized void saveSerializable(Context context, String fileName, Serializable serializableObj)
    {
        FileOutputStream file = null;
        ObjectOutputStream o = null;

        try {
            // MODE_PRIVATE replaces any existing file with the same name.
            file = context.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
            o = new ObjectOutputStream(file);
            o.writeObject(serializableObj);
            o.flush();
        } catch (Exception e) {
            // Errors are only logged, so the caller gets no sign that the write failed.
            Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
        } finally {
            StreamUtils.closeQuietly(file);
            StreamUtils.closeQuietly(o);
        }
    }

}
