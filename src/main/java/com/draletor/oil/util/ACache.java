/*
 * Stores Java-serialized objects as one file per key in an "ACache" folder under the app's cache
 * directory. put writes a key's file and getAsObject reads it back. Instances hold no state other
 * than that folder, so every instance sees the same entries.
 */
package com.draletor.oil.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A cache of serialized objects, one file a key in the app's cache folder.
 */
public class ACache {

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Each call returns a new instance over the same folder; mkdirs does nothing when the folder
     * already exists.
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * The key becomes the file name as it is, so it must be a valid single file name. A later put
     * on the same key overwrites the earlier value.
     */
    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(mCacheDir, key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partly written file, so the key is absent rather than holding a
            // truncated object.
            remove(key);
        } finally {
            close(out);
        }
    }

    /**
     * Null when the key is absent or its file can't be read back.
     */
    public Object getAsObject(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * False when there was no file for the key.
     */
    public boolean remove(String key) {
        return new File(mCacheDir, key).delete();
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
