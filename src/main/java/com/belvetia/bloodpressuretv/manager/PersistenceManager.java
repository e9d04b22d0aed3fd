package com.belvetia.bloodpressuretv.manager;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps objects across restarts with Java serialization, one file per key in the folder
 * "persistence" of the app's files dir. Every call reads or writes the file, nothing is cached.
 */
public class PersistenceManager {

    private static final String TAG = "PersistenceManager";

    private static PersistenceManager instance;

    private final Context mAppContext;
    private final File mDir;

    PersistenceManager(Context context) {
        mAppContext = context.getApplicationContext();
        mDir = new File(mAppContext.getFilesDir(), "persistence");
    }

    /**
     * One instance per application object; a new application (a new process) gets a new one.
     */
    public static synchronized PersistenceManager getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new PersistenceManager(context);
        }
        return instance;
    }

    /**
     * Returns the object last stored under key, or null if none was stored, null was stored, or
     * the file can no longer be read (for example after its class changed shape).
     */
    public synchronized Object getObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + key, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Stores value (which must be Serializable, with all it holds) under key; null removes the
     * key. The file is replaced only after a complete write, so a failed write (logged, not
     * thrown) keeps the previous value.
     */
    public synchronized void putObject(String key, Object value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        mDir.mkdirs();
        File tmp = new File(mDir, file.getName() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeObject(value);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + key, e);
            tmp.delete();
        } finally {
            close(out);
        }
    }

    private File fileOf(String key) {
        try {
            return new File(mDir, URLEncoder.encode(key, "UTF-8") + ".obj");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
