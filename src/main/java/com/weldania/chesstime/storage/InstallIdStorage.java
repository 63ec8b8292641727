package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the install ID
 * 
 */
public class InstallIdStorage extends BaseStorage {

	private String installId;

	/**
	 * Falls back to a new instance, with a null install ID, when nothing could be loaded.
	 */
	public static InstallIdStorage load(Context ctx) {
        InstallIdStorage inst = (InstallIdStorage) load(ctx, new InstallIdStorage());
		if (inst == null) {
			inst = new InstallIdStorage();
		}
		return inst;
	}

	public static String defaultFileName() {
		return "ct.json";
	}

	public void setInstallId(String installId) {
		this.installId = installId;
	}

	@Override
	protected void store(Map obj) {
		obj.put("installID", getInstallId());
	}


    @Override
    protected void recover(JSONObject theJson) throws JSONException {
        setInstallId(theJson.getString("installID"));
        super.recover(theJson);
    }

    @Override
	public String getFileName() {
		return defaultFileName();
	}
	
	public String getInstallId() 
	{
		return installId;
	}

}
