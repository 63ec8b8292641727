/*
 * Keeps one process-wide map from match id to a count, saved as GameChatMsgIdx.json directly in
 * the files directory with no subdirectory. The first getInstance call loads the file, or starts
 * empty, and caches the object in a static field. Later calls return that same object, so setCount
 * changes live only in memory until a caller runs save.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.weldania.chesstime.common.Logger;

public class MessageIndexStorage extends BaseStorage {

    private static MessageIndexStorage instance;

    /**
     * Keys are boxed Long values and values are boxed Integer.
     */
    private Map counts = new HashMap();

    public int getCount(long matchId) {

        // The long argument autoboxes to Long, so it matches keys added by setCount and recover;
        // an unknown match reports 0.
        if (counts.containsKey(matchId)) {
            return ((Integer) counts.get(matchId));
        } else {
            return 0;
        }
    }

    public void setCount(long matchId, int count) {

        counts.put(matchId, count);
    }

    @Override
    protected void store(Map data) {
        Iterator keys = counts.keySet().iterator();
        while (keys.hasNext()) {
            Long matchId = (Long) keys.next();
            // JSON object keys are strings, so each id is written as decimal text and turned back
            // into a long by Long.parseLong in recover.
            data.put(matchId + "", counts.get(matchId));
        }
    }

    @Override
    protected void recover(JSONObject jObject) throws JSONException {
        Logger.logDebug("GameChatMsgIdx Recover", jObject + "");

        Iterator keys = jObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            long matchId = Long.parseLong(key);

            // recover adds to the existing map rather than replacing it, but load is only called
            // on a newly built instance here.
            counts.put(matchId, jObject.getInt(key));
        }

    }

    @Override
    public String getFileName() {
        return "GameChatMsgIdx.json";
    }

    public static MessageIndexStorage getInstance(Context context) {

        if (instance == null) {

            Logger.logDebug("GameChatMsgIdx", "Loading file");

            instance = (MessageIndexStorage) load(context,
                    new MessageIndexStorage());

            if (instance == null) {
                instance = new MessageIndexStorage();
            }
        }

        return instance;
    }

}
