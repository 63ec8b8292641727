/*
 * Lists the user's past games fetched from the server. ASyncActivity issues the request built in
 * createRequest, with no cache and a 60-second timeout, and passes the reply to onGamesLoaded.
 * onGamesLoaded rebuilds the games list from the returned maps and redraws through updateAdapter.
 * Tapping a row opens that game; a long press asks the server to remove it and only then drops it
 * from the list.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.GameListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameHistoryActivity extends ASyncActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	ListView historyList;
	/**
	 * Holds Game objects in the same order as the list rows, so a row position indexes straight
	 * into it.
	 */
	List games;

	public GameHistoryActivity() {
		games = new ArrayList();
	}

	public void updateAdapter() {
		List dataset = new ArrayList();
		// With games, there is one entry per game. With none, there is a single text row, which
		// the click handlers skip by checking games.size().
		if (games.size() > 0) {
			// The loop body is empty: each entry is added in the update clause after next() is
			// read.
			for (Iterator iterator = games.iterator(); iterator.hasNext(); dataset.add(new ListEntry((Game) iterator
					.next())))
				;
		} else {
			dataset.add(new ListEntry(getString(StringIds.noGames)));
		}
		GameListAdapter gameListAdapter = new GameListAdapter(this, dataset);
		historyList.setAdapter(gameListAdapter);
	}

	@Override
	public void onGamesLoaded(ServerResponse serverResponse) {
		// Cleared first, so a repeated load replaces the list rather than appending to it.
		games.clear();
		List gameMaps = serverResponse.getResultList("games");
		for (Iterator iterator = gameMaps.iterator(); iterator.hasNext();) {
			Map gameProperties = (Map) iterator.next();
			Game game = new Game(gameProperties);
			games.add(game);
		}

		Logger.logVerbose("GameHistoryActivity", "  Games: " + gameMaps);
		updateAdapter();
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.gameHistoryTitle);
	}

	@Override
	public String getTrackingName() {
		return "GameHistory";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.gameHistory);

		historyList = (ListView) findViewById(Ids.historyList);
		historyList.setOnItemClickListener(this);
		historyList.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// In the empty case the only row is the placeholder, so there is no game to open.
		if (games.size() == 0) {
			return;
		} else {
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("game", (Serializable) games.get(position));
			startActivity(intent);
			return;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, final int position, final long id) {
		// Returns true in both branches, consuming the long press.
		if (games.size() == 0) {
			return true;
		} else {
			final Game game = (Game) games.get(position);
			AppUtils.removeGame(this,
					new RequestCallback() {

						@Override
						public void onResult(ServerResponse response, Request request) {
							// Drops the game long-pressed, wherever it is now. The local list changes
							// only after the server result arrives.
							games.remove(game);
							// updateAdapter builds a new adapter, which shows the placeholder row
							// if the last game was removed.
							updateAdapter();
							((GameListAdapter) historyList.getAdapter()).notifyDataSetChanged();
						}

					},
					game.getGameId());
			return true;
		}
	}

	@Override
	public ServerResponse createRequest() {
		return ChessClient.getInstance().get("/jgame/ghistoy");
	}

	@Override
	public boolean usesCache() {
		return false;
	}

	@Override
	public String getFooterText() {
		return "";
	}

	@Override
	public int getTimeoutSeconds() {
		return 60;
	}

}
