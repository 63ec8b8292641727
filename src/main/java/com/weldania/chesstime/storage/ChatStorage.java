/*
 * Keeps the chat messages of one game as Comment objects in _gchat_<gameId>.json inside the
 * game-id directory. Each stored comment becomes a nested JSON string under keys C0, C1 and so on.
 * recover reads consecutive keys until the first gap. getInstance falls back to an empty list when
 * loading fails.
 */
package com.weldania.chesstime.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.game.Comment;

public class ChatStorage extends BaseStorage {

	private List messages = new ArrayList();

	private long gameId;

	public ChatStorage(long gameId) {

		this.gameId = gameId;

	}

	public List getMessages() {
		return messages;
	}

	public void setMessages(List messages) {

		// The setter copies the given list, while getMessages hands out the live list, so changes
		// made through the getter show up in the next save.
		this.messages = new ArrayList(messages);
	}

	@Override
	protected void store(Map data) {
		Logger.logDebug("ChatST Store", "Store in map");

		for (int i = 0; i < messages.size(); i++) {
			Comment comment = (Comment) messages.get(i);

			// Selected comments are not written; the keys of the others stay unbroken from C0.
			if (!comment.isSelected()) {
				Map map = new HashMap();

				// Every field is stored as a string and parsed back with Long.parseLong in
				// recover, so a non-numeric id or date makes the whole load fail.
				map.put("cid", comment.getId() + "");
				map.put("fid", comment.getFromUserId() + "");
				map.put("txt", comment.getComment() + "");
				map.put("dte", comment.getCreateDate().getTime() + "");

				String json = new JSONObject(map).toString();

				// data.size() works as the next index because save passes an empty map and only
				// these keys are added; messages [selected, a, b] store a as C0 and b as C1.
				data.put("C" + data.size(), json);

			}
		}

	}

	@Override
	public String getDirectory() {
		return "" + gameId;

	}

	@Override
	protected void recover(JSONObject jObject) throws JSONException {
		Logger.logDebug("ChatST Recover", jObject + "");

		this.messages = new ArrayList();
		int i = 0;

		String key = "C" + i;

		// Reading stops at the first missing key, so numbering has to be contiguous from C0.
		while (jObject.has(key)) {
			String json = jObject.getString(key);

			JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();

			// The selected flag is not stored, so recovered comments carry whatever default
			// Comment gives.
			Comment comment = new Comment(obj.getString("txt"));

			comment.setCreateDate(new Date(Long.parseLong(obj
					.getString("dte"))));
			comment.setFromUserId(Long.parseLong(obj.getString("fid")));
			comment.setId(Long.parseLong(obj.getString("cid")));

			messages.add(comment);

			i++;
			key = "C" + i;
		}

	}

	private static String fileNameFor(long gameId) {
		return "_gchat_" + gameId + ".json";

	}

	@Override
	public String getFileName() {
		return fileNameFor(gameId);

	}

	public static ChatStorage getInstance(Context activity, long gameId) {
		Logger.logDebug("ChatST", "Instance requested: " + gameId);
		ChatStorage chatStorage = (ChatStorage) BaseStorage.load(activity,
				new ChatStorage(gameId));

		if (chatStorage == null) {
			chatStorage = new ChatStorage(gameId);
		}

		return chatStorage;

	}
}
