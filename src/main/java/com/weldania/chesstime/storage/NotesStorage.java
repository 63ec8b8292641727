/*
 * Keeps free-text notes for one game in _notes_<gameId>.json inside the game-id directory. exists
 * and delete work on that path without loading anything. When the JSON file is missing,
 * BaseStorage.load calls loadLegacy here, which reads an older .ser file through
 * LegacyNotesReader. If that yields text, load saves it at once in the JSON format.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.weldania.chesstime.common.Logger;
import com.legacy.io.LegacyNotesReader;

public class NotesStorage extends BaseStorage {

    private long gameId;
    private String notes;

    public NotesStorage(long gameId) {

        this.gameId = gameId;

    }

    public static boolean exists(Context context, long gameId) {
        // getFilePath creates the game directory as a side effect, even when only checking for or
        // deleting the file.
        String file = new NotesStorage(gameId).getFilePath(context);
        return new File(file).exists();
    }

    public static void delete(Context context, long gameId) {
        String file = new NotesStorage(gameId).getFilePath(context);
        new File(file).delete();
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    protected void store(Map data) {
        data.put("notes", getNotes());
    }

    @Override
    public String getDirectory() {
        return "" + gameId;

    }

    @Override
    protected void recover(JSONObject jObject) throws JSONException {
        // getString throws when "notes" is absent, so the load fails and getInstance returns a
        // storage whose notes are null.
        this.setNotes(jObject.getString("notes"));

        super.recover(jObject);
    }





    private static String fileNameFor(long gameId) {
        return "_notes_" + gameId + ".json";

    }

    @Override
    public String getFileName() {
        return fileNameFor(gameId);

    }

    public static NotesStorage getInstance(Context activity, long gameId) {
        NotesStorage notesStorage = (NotesStorage) BaseStorage.load(activity,
                new NotesStorage(gameId));

        if (notesStorage == null) {
            notesStorage = new NotesStorage(gameId);
        }

        return notesStorage;

    }



        @Override
    protected boolean loadLegacy(Context activity, String storageFile) {
        // Legacy file structure for game notes
        String legacyFileName = getFileName().replace(".json", ".ser");


        Logger.logDebug("GameNotes", "Checking file: " + legacyFileName);

        // getFileStreamPath resolves the name in the files directory root, not in the game
        // subdirectory the JSON file uses.
        File f = activity.getFileStreamPath(legacyFileName);


        try (FileInputStream fileInputStream = new FileInputStream(f)) {

            LegacyNotesReader legacyReader = new LegacyNotesReader(fileInputStream);

            legacyReader.setCompatible(true);

            // Null or empty legacy text counts as no notes: false is returned and the old file is
            // left in place.
            if (legacyReader.getText() != null && legacyReader.getText().length() != 0) {

                setNotes(legacyReader.getText());

                // Deleting the old file once its text is taken means the conversion happens only
                // once.
                f.delete();

                return true;
            }

            Logger.logDebug("GameNotes", "Checking file: " + legacyFileName
                    + " no old notes");

            return false;
        } catch (Exception e1) {
            Logger.logDebug("GameNotes", "Error loading: " + getFileName() + " => "
                    + e1.getMessage());
            return false;
        }
    }
}
