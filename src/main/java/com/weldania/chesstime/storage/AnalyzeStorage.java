/*
 * Saves and restores the analysis state of one game: a current index, a move index and a list of
 * board strings. The state goes to _ganalyze_<gameId>.json inside a directory named after the game
 * id, through BaseStorage.save and load. Boards are joined with ':' on store and split back on
 * recover. getInstance returns the loaded state, or a fresh empty one when nothing could be read.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import com.weldania.chesstime.common.Logger;

public class AnalyzeStorage extends BaseStorage {

    private long gameId;

    private int currentIdx;
    private int moveIdx;

    private List boards;

    public AnalyzeStorage(long gameId) {

        this.gameId = gameId;


    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    public void setCurrentIdx(int currentIdx) {
        this.currentIdx = currentIdx;
    }

    public void setBoards(List boards) {
        this.boards = boards;
    }




    public int getMoveIdx() {
        return moveIdx;
    }

    public void setMoveIdx(int moveIdx) {
        this.moveIdx = moveIdx;
    }

    /**
     * Never returns null; before any boards are set it returns Collections.emptyList(), which
     * throws if a caller tries to add to it.
     */
    public List getBoards() {
        if (boards == null) {
            return Collections.emptyList();
        }
        return boards;
    }

    @Override
    protected void store(Map data) {
        Logger.logDebug("AnalyzeST Store", "Store in map");

        data.put("cIdx", getCurrentIdx());
        data.put("mIdx", getMoveIdx());

        // Boards are joined with ':', for example ["a","b"] becomes "a:b", so a board string must
        // not contain ':' or it would come back split in two.
        StringBuilder list = new StringBuilder();

        if (boards != null) {
            Iterator it = boards.iterator();
            while (it.hasNext()) {
                String board = (String) it.next();

                if (list.length() > 0) {
                    list.append(":");
                }
                list.append(board);
            }
        }
        data.put("boards", list.toString());

    }

    @Override
    public String getDirectory() {
        return "" + gameId;

    }

    @Override
    protected void recover(JSONObject jObject) throws JSONException {
        Logger.logDebug("AnalyzeST Recover", jObject + "");

        // getInt throws JSONException when a key is absent, which makes BaseStorage.load return
        // null and getInstance start fresh.
        this.setCurrentIdx(jObject.getInt("cIdx"));
        this.setMoveIdx(jObject.getInt("mIdx"));

        List boards = new ArrayList();
        // StringTokenizer skips empty tokens, so "" recovers as an empty list and "a::b" recovers
        // as ["a","b"], dropping any empty board.
        StringTokenizer st = new StringTokenizer(jObject.getString("boards"), ":");

        while (st.hasMoreTokens()) {
            boards.add(st.nextToken());
        }

        this.boards = boards;

    }

    private static String fileNameFor(long gameId) {
        return "_ganalyze_" + gameId + ".json";

    }

    @Override
    public String getFileName() {
        return fileNameFor(gameId);

    }

    public static AnalyzeStorage getInstance(Context activity, long gameId) {
        Logger.logDebug("AnalyzeST", "Instance requested: " + gameId);
        // load fills the instance passed to it and returns that instance, or null when the file is
        // absent or could not be read.
        AnalyzeStorage storage = (AnalyzeStorage) load(activity, new AnalyzeStorage(gameId));

        if(storage == null) {
            storage = new AnalyzeStorage(gameId);
        }
         return storage;

    }

}
