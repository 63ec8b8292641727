package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.weldania.chesstime.common.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Offline data storage
 * 
 */
public class OfflineDataStorage extends BaseStorage {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static OfflineDataStorage instance = null;
	/**
	 * Keys match those in timestamps; every put or remove updates both maps.
	 */
	private Map responses = new HashMap();
	private Map timestamps = new HashMap();


    /**
     * Synchronized so that concurrent first calls create and load only one instance. If load
     * returns null, an empty store is used.
     */
    public static synchronized OfflineDataStorage getInstance(Context ctx) {
		if (instance == null) {
			instance = new OfflineDataStorage();
            instance = (OfflineDataStorage)load(ctx,instance);
            if ( instance == null ) {
                instance = new OfflineDataStorage();
            }
		}
		return instance;
	}

	private static String defaultFileName() {
		return "offlinestorage.json";
	}

	/**
	 * Drops the entry with the earliest timestamp until 50 remain. It only runs once more than 100
	 * are held, so the 101st response trims the store back to 50.
	 */
	private void evictOldest() {

		while (responses.size() > 50) {
			// Starts from now, so any entry stamped earlier becomes the candidate.
			Date oldDate = new Date();
			String oldestKey = null;
			for (Iterator ii = timestamps.keySet().iterator(); ii.hasNext();) {
				String thisKey = (String) ii.next();
				Date thisDate = (Date) timestamps.get(thisKey);
				if (thisDate.before(oldDate)) {
					oldDate = thisDate;
					oldestKey = thisKey;
				}
			}
			if (oldestKey != null) {
				timestamps.remove(oldestKey);
				responses.remove(oldestKey);
			}
		}
	}

	public String getResponse(String path) {
		return (String)responses.get(path);
	}

    public void putResponse(Context ctx,String path, String response) {
		// if response is null then remove it like it was deleted
		if ( response == null ) {
			removeResponse(ctx,path);
			return;
		}
		// An empty response counts as a delete, the same as null.
		if ( response.length() == 0 ) {
			removeResponse(ctx,path);
			return;
		}
		// Dont re-write if its the same
		Object oldObj = responses.get(path);
		// An identical value keeps its original timestamp and skips the save.
		if ( oldObj != null ) {
			if ( oldObj.equals(response) ) {
				return;
			}
		}
		responses.put(path, response);
		timestamps.put(path, new Date());

		if (responses.size() > 100) {
			evictOldest();
		}
		// A failed save is only printed, and the change stays in memory.
		try {
            save(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void store(Map obj) {
        Map respJsonMap = new HashMap();
        for (Iterator iterator = responses.keySet().iterator(); iterator.hasNext(); )
        {
            String thisPath = (String) iterator.next( );
            Object thisResp = responses.get(thisPath);
            respJsonMap.put(thisPath, thisResp);
        }

        Map ageJsonMap = new HashMap();
        for (Iterator iterator = timestamps.keySet().iterator(); iterator.hasNext(); )
        {
            String thisPath = (String) iterator.next();
            Date age = (Date)timestamps.get(thisPath);
            ageJsonMap.put(thisPath, age.getTime());
        }
        JSONObject respObj = new JSONObject(respJsonMap);
        JSONObject ageObj = new JSONObject(ageJsonMap);
        obj.put("keyResp", respObj.toString());
        obj.put("keyAge", ageObj.toString());
    }

    @Override
    protected void recover(JSONObject theJson) {
        Logger.logDebug("OffLineDataStorage Recover",""+theJson);
        try {
            responses.clear();
            timestamps.clear();
            String respString = theJson.getString("keyResp");
            JSONObject respJson = (JSONObject) new JSONTokener(respString).nextValue();
            String timeString = theJson.getString("keyAge");
            JSONObject timeJson =(JSONObject) new JSONTokener(timeString).nextValue();
            for (Iterator i = respJson.keys(); i.hasNext();) {
                String key = ""+i.next();
                // A response with no matching age is dropped, which keeps the two maps aligned.
                if ( timeJson.has(key) ) {
                    long t = timeJson.getLong(key);
                    String r = respJson.getString(key);
                    responses.put(key, r);
                    timestamps.put(key, new Date(t));
                }
            }
            Logger.logDebug("OffLineDataStorage Recover", "Loaded ok");
        } catch (Exception e) {
            // Any parse failure leaves the store empty rather than half loaded.
            responses.clear();
            timestamps.clear();
            Logger.logError("OffLineDataStorage Recover", "Failed recover:" + e, e);
        }
    }

    @Override
    public String getFileName() {
        return defaultFileName();
    }

    public void removeResponse(Context ctx,String path) {
		responses.remove(path);
		timestamps.remove(path);
		try {
            save(ctx);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

}
