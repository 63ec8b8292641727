/*
 * Shows the user's starred games. The initial request fetches "/jgame/stars", onDataLoaded turns
 * each map in the response's "games" list into a Game, and refreshList wraps those games in
 * ListEntry rows for a GameListAdapter. The games field is shared state: it is rebuilt on each
 * load and also indexed by onItemClick to pick the tapped game, which then opens in GameActivity.
 * A successful RemoveFriendRequest result triggers a reload.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.action.RemoveFriendRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.GameListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteListActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback, ActivityMarker
{
	/**
	 * Holds Game objects in the same order as the adapter rows, so a list position indexes it
	 * directly.
	 */
	private List games = new ArrayList();
	private ListView gameList;

	public void refreshList()
	{
		GameListAdapter adapter;

		List data = new ArrayList();

		if (games.size() > 0)
		{
			for (Iterator iter = games.iterator(); iter.hasNext();)
			{
				Game game = (Game) iter.next();
				data.add(new ListEntry(game));
			}
		}

		TextView emptyText = (TextView) findViewById(Ids.noFavoritesText);

		// The empty-state text shows only when no games loaded; with one or more games it is gone.
		emptyText.setVisibility((games.size() > 0) ? View.GONE : View.VISIBLE);

		adapter = new GameListAdapter(this, data);

		gameList.setAdapter(adapter);

	}

	@Override
	public void onDataLoaded(ServerResponse response)
	{
		// Cleared first so a reload replaces the list instead of appending duplicates.
		games.clear();

		List res = response.getResultList("games");

		for (Iterator iter = res.iterator(); iter.hasNext();)
		{
			Map gameMap = (Map) iter.next();
			Game game = new Game(gameMap);
			games.add(game);
		}

		Logger.logVerbose("FavoriteListActivity", "  Games: " + res);

		refreshList();
	}

	@Override
	public void onResult(ServerResponse response, Request request)
	{
		if (response.isSuccess())
		{
			if (request instanceof RemoveFriendRequest)
			{
				reload(false);
			}
		}
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(StringIds.favoritesTitle);
	}

	@Override
	public boolean shouldAutoRefresh()
	{
		return false;
	}

	@Override
	public String getScreenName()
	{
		return "FavoriteList";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.favoriteList);

		gameList = (ListView) findViewById(Ids.favoriteList);
		gameList.setOnItemClickListener(this);

		AdProvider.getInstance(this).attachBanner(this, (LinearLayout) findViewById(Ids.adLayout));

		TextView emptyText = (TextView) findViewById(Ids.noFavoritesText);
		// Hidden until the first load, when refreshList decides its visibility, so the empty
		// message does not show before data arrives.
		emptyText.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Ignores a click when nothing is loaded; otherwise the position is a direct index into
		// games.
		if (games.size() == 0)
		{
			return;
		}

		Intent intent = new Intent(this, GameActivity.class);
		// The Game is handed to GameActivity as a Serializable extra under the key "game".
		intent.putExtra("game", (Serializable) games.get(position));
		startActivity(intent);
	}

	@Override
	public ServerResponse createInitialRequest()
	{
		return ChessClient.getInstance().get("/jgame/stars");
	}

	@Override
	public boolean shouldLoadOnStart()
	{
		return true;
	}

	@Override
	public String getPageTag()
	{
		return "GameFavorite";
	}
}
