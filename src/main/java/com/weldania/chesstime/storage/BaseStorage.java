/*
 * Base for small JSON documents kept in the app's files directory. A subclass supplies the file
 * name, an optional subdirectory, store to fill a key/value map and recover to read the keys back,
 * and may override loadLegacy to convert an older file. save turns the map into a JSONObject and
 * writes it in DataOutputStream.writeUTF framing, a two-byte length followed by modified UTF-8.
 * load reads that framing back, parses it and hands it to recover on the instance it was given.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.weldania.chesstime.common.Logger;

public abstract class BaseStorage {

    public abstract String getFileName();

    public String getDirectory() {
        return null;

    }

    /**
     * Example: directory "42" and name "_game_42.json" give <filesDir>/42/_game_42.json. mkdirs
     * runs on every call, so even building a path creates the directory.
     */
    public String getFilePath(Context context) {
        String directory = getDirectory();

        if (directory != null) {
            new File(context.getFilesDir() + "/" + directory).mkdirs();
            return context.getFilesDir() + "/" + directory + "/" + getFileName();
        } else {
            return context.getFilesDir() + "/" + getFileName();
        }
    }

    /**
     * The default store adds nothing, so a subclass that does not override it saves "{}".
     */
    protected void store(Map data) {
    }

    protected void recover(JSONObject jObject) throws JSONException {
    }

    /**
     * Failures are logged and swallowed, so a caller cannot tell whether the save reached disk.
     */
    public void save(Context activity) {
        Logger.logDebug("BaseStorage", "Save: " + getFilePath(activity));
        File file = new File(getFilePath(activity));

        DataOutputStream dataOutputStream = null;

        try {
            try {
                Map map = new HashMap();
                store(map);

                String json = new JSONObject(map).toString();

                // writeUTF holds at most 65535 encoded bytes; a longer document throws here, before
                // the file is opened, so the last saved version stays whole.
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                new DataOutputStream(encoded).writeUTF(json);
                // FileOutputStream truncates any existing file when it opens it.
                dataOutputStream = new DataOutputStream(new FileOutputStream(file));
                dataOutputStream.write(encoded.toByteArray());

                Logger.logDebug("BaseStorage", "Save: " + getFilePath(activity) + " completed");
            } finally {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            }
        } catch (Exception e) {
            Logger.logError("Storage", "Error saving: " + getFilePath(activity), e);
        }
    }

    protected boolean loadLegacy(Context activity, String storageFile) {
        return false;
    }

    /**
     * Returns the same instance it was given, now filled by recover, or null when there is no file
     * and no legacy conversion, or when any read step fails.
     */
    public static BaseStorage load(Context activity, BaseStorage storage) {

        String storageFile = storage.getFilePath(activity);

        Logger.logDebug("BaseStorage", "Load: " + storageFile);

        File file = new File(storageFile);

        // If we doesn't have a new version of the files, try to load and convert the old one
        if (!file.exists()) {
            // A legacy conversion is saved at once in the new format, so later loads read the JSON
            // file instead of converting again.
            if (storage.loadLegacy(activity, storageFile)) {
                storage.save(activity);
                return storage;
            } else {
                return null;
            }

        }
        boolean read = false;
        // If new version of the file exists
        DataInputStream dataInputStream = null;

        try {
            try {

                dataInputStream = new DataInputStream(new FileInputStream(file));
                String json = dataInputStream.readUTF();

                // If the content parses to something other than a JSON object, the cast throws and
                // the catch below turns the load into a null result.
                JSONObject jObject = (JSONObject) new JSONTokener(json).nextValue();

                storage.recover(jObject);
                read = true;
            } finally {
                dataInputStream.close();
            }
        } catch (Exception e) {
            Logger.logDebug("BaseStorage", "Error loading: " + storageFile + " => " + e.getMessage());
        }
        // Only a recover that completes counts as read; an exception partway through still returns
        // null, even if some fields were already set.
        if (read) {
            return storage;
        } else {
            return null;
        }
    }

}
