/*
 * Keeps the per-game flags and counters (game over, rematch dismissed, offer request, number of
 * moves, number of messages, last message) in _game_<gameId>.json inside the game-id directory.
 * store writes all six under fixed keys and recover reads all six back. getInstance returns the
 * loaded values, or a fresh object with false and 0 defaults when the file is absent or
 * unreadable.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.weldania.chesstime.common.Logger;

public class GameStorage extends BaseStorage {

	private long gameId;

	private boolean gameOver;

	private int numMoves;
	private int numMessages;
	private long lastMessage;
	private boolean offerRequest;
	private boolean rematchDismissed;

	public GameStorage(long gameId) {

		this.gameId = gameId;

	}

	public boolean isGameOver() {
		return gameOver;
	}

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}

	public int getNumMoves() {
		return numMoves;
	}

	public boolean isOfferRequest() {
		return offerRequest;
	}

	public void setNumMoves(int numMoves) {
		this.numMoves = numMoves;
	}

	public int getNumMessages() {
		return numMessages;
	}

	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}

	@Override
	protected void store(Map data) {
		Logger.logDebug("GameST Store", "Store in map");

		// The values go in as boxed Boolean, Integer and Long, so the JSON holds real booleans and
		// numbers that the typed getters in recover can read back.
		data.put("isOfferRequest", offerRequest);
		data.put("numMessages", numMessages);
		data.put("lastMessage", lastMessage);
		data.put("isGameOver", gameOver);
		data.put("rematchDismissed", rematchDismissed);
		data.put("numMoves", numMoves);

	}

	@Override
	public String getDirectory() {
		return "" + gameId;

	}

	public boolean isRematchDismissed() {
		return rematchDismissed;
	}

	public void setRematchDismissed(boolean rematchDismissed) {
		this.rematchDismissed = rematchDismissed;
	}

	@Override
	protected void recover(JSONObject jObject) throws JSONException {
		Logger.logDebug("GameST Recover", jObject + "");

		// Every key is required: one missing key throws, the load returns null and getInstance
		// resets all six fields to their defaults, not just the missing one.
		gameOver = jObject.getBoolean("isGameOver");
		rematchDismissed = jObject.getBoolean("rematchDismissed");
		numMoves = jObject.getInt("numMoves");
		numMessages = jObject.getInt("numMessages");
		lastMessage = jObject.getLong("lastMessage");
		offerRequest = jObject.getBoolean("isOfferRequest");

	}

	private static String fileNameFor(long gameId) {
		return "_game_" + gameId + ".json";

	}

	@Override
	public String getFileName() {
		return fileNameFor(gameId);

	}

	public void setOfferRequest(boolean offerRequest) {
		this.offerRequest = offerRequest;
	}

	public static GameStorage getInstance(Context activity, long gameId) {
		Logger.logDebug("GameSt", "Instance requested: " + gameId);
		GameStorage storage = (GameStorage) BaseStorage.load(activity,
				new GameStorage(gameId));

		if (storage == null) {
			storage = new GameStorage(gameId);
		}

		return storage;

	}
}
