/*
 * Stores the move list of one game, joined with ':', in _gmoves_<gameId>.json inside the game-id
 * directory, together with a game version string. getInstance keeps stored moves only when their
 * saved version equals the version it is asked for. Otherwise it returns an empty storage carrying
 * the new version.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import com.weldania.chesstime.common.Logger;

public class MoveStorage extends BaseStorage {

	private long gameId;

	private String[] moves;
	private String gameVersion = "";

	public MoveStorage(long gameId, String gameVersion) {
		this.gameId = gameId;
		this.gameVersion = gameVersion;

	}

	/**
	 * Never returns null; a storage with no moves gives a new empty array.
	 */
	public String[] getMoves() {
		if (moves == null) {
			return new String[0];
		}
		return moves;
	}

	public void setMoves(String[] moves) {
		this.moves = moves;
	}

	@Override
	protected void store(Map data) {
		Logger.logDebug("MoveST Store", "Store in map");

		StringBuilder moveHistory = new StringBuilder();

		if (moves != null) {
			for (String move : moves) {

				if (moveHistory.length() > 0) {
					moveHistory.append(":");
				}
				moveHistory.append(move);
			}
		}

		data.put("moveHistory", moveHistory.toString());
		data.put("gameVersion", gameVersion);
	}

	@Override
	public String getDirectory() {
		return "" + gameId;

	}

	@Override
	protected void recover(JSONObject jObject) throws JSONException {
		Logger.logDebug("MoveST Recover", jObject + "");

		List moves = new ArrayList();
		// StringTokenizer drops empty tokens, so an empty history recovers as zero moves and a
		// move string must not contain ':'.
		StringTokenizer st = new StringTokenizer(
				jObject.getString("moveHistory"), ":");

		while (st.hasMoreTokens()) {
			moves.add(st.nextToken());

		}

		this.moves = (String[]) moves.toArray(new String[0]);

		// Files written without a gameVersion key are read as version "0".
		this.gameVersion = "0";

		if (jObject.has("gameVersion")) {
			this.gameVersion = jObject.getString("gameVersion");
		}

	}

	private static String fileNameFor(long gameId) {
		return "_gmoves_" + gameId + ".json";

	}

	@Override
	public String getFileName() {
		return fileNameFor(gameId);

	}

	public static MoveStorage getInstance(Context activity, long gameId,
			String gameVersion) {
		Logger.logDebug("MoveST", "Instance requested: " + gameId);
		MoveStorage storage = (MoveStorage) BaseStorage.load(activity,
				new MoveStorage(gameId, gameVersion));

		if (storage == null) {
			return new MoveStorage(gameId, gameVersion);
		} else if (!storage.gameVersion.equals(gameVersion)) {
			return new MoveStorage(gameId, gameVersion);
		} else {
			return storage;
		}

	}
}
