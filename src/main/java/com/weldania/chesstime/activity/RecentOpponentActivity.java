/*
 * Lists opponents from recently completed games and opens invite options for a rematch with the
 * tapped one. onGamesLoaded keeps only complete games from the "games" result, then refreshList
 * rebuilds the adapter, showing one placeholder row when there are none. Row positions match
 * indices into opponents, which onItemClick relies on.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.GameListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentOpponentActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback

{
	private ListView listView = null;
	/**
	 * Holds Game objects for completed games, in the order the server returned them.
	 */
	private List opponents = new ArrayList();
	
	public void refreshList(){
		List entries = new ArrayList();
		
		// With no games, a single text row is shown in place of the list.
		if(opponents.size() > 0){
			for(Object object : opponents){
				entries.add(new ListEntry((Game)object));
			}
		}
		else{
			entries.add(new ListEntry(getString(StringIds.noRecentOpponents)));
		}
		
		GameListAdapter adapter = new GameListAdapter(this, entries);
		
   		listView.setAdapter(adapter);
	}
	
	@Override
	public void onGamesLoaded(ServerResponse result) {
    	// Cleared first so that a reload replaces the list instead of appending to it.
    	opponents.clear();
    	List gameList = result.getResultList("games");
    	
    	for (Object object : gameList) {
    		Game game = new Game((Map)object);
    		if(game.isComplete()){
    			opponents.add(game);
    		}
		}
		
    	Logger.logVerbose("RecentOpponentActivity", "  Games: " + gameList);
    	
    	refreshList();
	}
    
	@Override
	public void onResult(ServerResponse result, Request request) {
		// A successful request result closes this screen.
		if(result.isSuccess()){
			finish();
		}
		
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.recentOpponentsTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityRecentOpponents);
		
		listView = (ListView)findViewById(Ids.opponentList);
		
		listView.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// With no finished games the only row is the placeholder, which opens nothing.
		if (opponents.isEmpty()) {
			return;
		}
		// index matches opponents because refreshList built exactly one row per entry, in the same
		// order.
		Game game = (Game)opponents.get(index);
		Intent intent = new Intent(this, InviteOptionsActivity.class);
		intent.putExtra("m", 2);
		intent.putExtra("rpn", game.getOpponentName());
		// The rematch starts from the finished game's move time, rating and analysis.
		intent.putExtra("rm", (long) game.getSecPerMove());
		intent.putExtra("rr", game.isRated());
		intent.putExtra("ra", game.isAnalyzed());
		startActivity(intent);

	}

	@Override
	public ServerResponse fetchServerData() {
		return ChessClient.getInstance().get("/jgame/active?cv=1");	
	}

	@Override
	public boolean requiresSession() {
		return false;
	}

	@Override
	public String getTrackingName() {
		return "CACHE_INVITERECENTGAMES";
	}

}
