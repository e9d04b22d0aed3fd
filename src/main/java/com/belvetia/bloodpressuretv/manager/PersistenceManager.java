/*
 * Stores any Serializable object in a file named by its key under getFilesDir. Reads and writes go
 * straight to disk on the calling thread. Both methods are synchronized on the singleton, so a
 * read never sees a write that is still in progress.
 */
package com.belvetia.bloodpressuretv.manager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects across restarts with Java serialization, one file per key in the app's files
 * dir. Every call reads or writes the file, nothing is cached.
 */
public class PersistenceManager {

    private static final String TAG = "PersistenceManager";

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static PersistenceManager instance;

    private final File mDir;

    PersistenceManager(Context context) {
        // Takes the application context, so the singleton holds no Activity.
        mDir = context.getApplicationContext().getFilesDir();
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static synchronized PersistenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PersistenceManager(context);
        }
        return instance;
    }

    /**
     * Returns the object last stored under key, or null if none was stored or it can no longer be
     * read (for example after its class changed shape).
     */
    public synchronized Object getObject(String key) {
        File file = new File(mDir, key);
        // A key that was never written gives null, not an error.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + key, e);
            return null;
        }
    }

    /**
     * Stores value, which must be Serializable with all it holds, under key.
     */
    public synchronized void putObject(String key, Object value) {
        // FileOutputStream truncates the old file first. If writing fails, for example with
        // NotSerializableException, a partial file is left, and getObject then returns null for
        // that key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir,
                key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + key, e);
        }
    }
}
