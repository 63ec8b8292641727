/*
 * Singleton key-value store kept in a Properties object and persisted to the private app file
 * "props.txt". The file is read once, lazily, on the first get or put. Every put rewrites the
 * whole file. Long and boolean values are stored as strings and parsed on read.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PrefsStore {

    private static PrefsStore instance = new PrefsStore();

    private Properties props = null;

    private boolean loaded = false;
    private PrefsStore() {
        props = new Properties();
        loaded = false;
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    private void load(Context context) throws IOException {
        if (loaded) {
            return;
        }
        // Marked loaded before reading, so a missing file (as on first run) or a read error is
        // never retried. The store then starts empty, and the next put creates the file.
        loaded = true;

        FileInputStream fis = context.openFileInput("props.txt");
        props.load(fis);
        fis.close();
    }

    private void save(Context context) throws IOException {
        FileOutputStream fos = context.openFileOutput("props.txt", Context.MODE_PRIVATE);
        props.save(fos, "");
        fos.close();
    }


    public long getLong(Context context, String name, long dft) {
        // A missing key and an empty value both give dft. A value that is not a number throws
        // NumberFormatException.
        String s = getString(context, name, "");
        if (s.equals("")) {
            return dft;
        }
        return Long.parseLong(s);
    }

    public String getString(Context context, String name, String dft) {
        try {
            load(context);
        } catch (IOException e) {
        }
        return props.getProperty(name, dft);
    }

    public boolean getBoolean(Context context, String name, boolean dft) {
        String s = getString(context, name, "");
        if (s.equals("")) {
            return dft;
        }
        // Any value other than "true", ignoring case, gives false.
        return Boolean.parseBoolean(s);
    }


    public void putLong(Context context, String name, long v) {
        putString(context, name, ""+v);
    }

    /**
     * A null value removes the key. Each put saves the complete property set; if saving fails, the
     * error is printed and the change remains in memory only.
     */
    public void putString(Context context, String name, String v) {
        try {
            load(context);
            if (v == null) {
                props.remove(name);
            } else {
                props.setProperty(name, v);
            }
            save(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(Context context, String name, boolean v) {
        putString(context, name, ""+v);
    }

}
