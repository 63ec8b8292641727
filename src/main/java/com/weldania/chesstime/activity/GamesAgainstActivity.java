/*
 * Lists the games played against one user, identified by the "uid" long extra. The async base
 * class gets its data from createRequest, which fetches the game history for that user with
 * caching turned off. onResponse replaces games with Game objects built from the response's
 * "games" list and rebuilds the adapter. A tap opens the game in GameActivity in view mode. A long
 * press asks for confirmation and, once the removal callback runs, drops that game from the local
 * list.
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
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GamesAgainstActivity extends ASyncActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	 ListView listView;
	 /**
	  * Holds Game objects in the same order as the list rows, so a row position indexes straight
	  * into it. When it is empty, the list has a single placeholder row with no game behind it.
	  */
	 List games = new ArrayList();
			
	private long userId;
	
	 //**********************  ListView

	   public void updateList()
		 {
		
		 	
			List list = new ArrayList();
			// With no games, one text-only entry is shown instead, so the list never appears
			// blank.
			if (games.size() > 0)
			{
			
			for (Game g : (List<Game>) games)
			{
					list.add(new ListEntry(g));	
			}
			}
			else
				list.add(new ListEntry(getString(StringIds.noGamesAgainst)));
			// A new adapter is built on each call rather than updating the existing one.
			GameListAdapter adapter = new GameListAdapter(this, list);
			
			listView.setAdapter(adapter);

		}


	   
	 @Override
	    public void onResponse(ServerResponse response) {
	   		
	  	  	 // Clearing first makes each response replace the previous list instead of adding to
	  	  	 // it.
	  	  	 games.clear();
		    	  List gameMaps = response.getList("games");
			  		 for (Object t : gameMaps)
			 			{
			  			 	Game game = new Game((Map)t);

			  			 	games.add(game);
		  		}
		  	 Logger.logVerbose("GameHistoryActivity", "  Games: " + gameMaps);
		  	
		 
	    	updateList();
	         
	      }

	    @Override
		public String getActionBarTitle() {
			return getString(StringIds.gamesAgainstTitle);
		} 

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		   setContentView(LayoutIds.gamesAgainst);

		   
	       
		   listView = (ListView)findViewById(Ids.gamesAgainstList);
	       listView.setOnItemClickListener(this);
	       Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// createRequest builds its path from this id.
			userId= extras.getLong("uid");
	        listView.setOnItemLongClickListener(this);
	   
	}

	 @Override
	 public void onItemClick(AdapterView parent, View view, int position, long id) {
		  
		  // Ignores taps on the placeholder row, which has no game behind it.
		  if (games.size() == 0)
			     return;

			Intent intent = new Intent(this,GameActivity.class);
    	    intent.putExtra("game",(Serializable) games.get(position));
    	    // Opens the game with the "asView" flag set to true.
    	    intent.putExtra("asView",true);
    	    startActivity(intent);
 }

	 @Override
	public boolean onItemLongClick(AdapterView parent, View view, final int position,
			long id) {

		 if (games.size() == 0)
			  return true;
			  
	 
		 // The game is captured here rather than its position, so the callback removes the same
		 // object even if the list has changed by then.
		 final Game g = (Game) games.get(position);
		
		 AppUtils.confirmRemoveGame(this, new RequestCallback() {
	    		
	 		@Override
	 		public void onResult(ServerResponse response, Request request) {
		 		
	 			// Drops the game that was long-clicked, wherever it is now, then rebuilds the
	 			// adapter.
	 			games.remove(g);
	 			updateList();
	 			 ((GameListAdapter)listView.getAdapter())
                 .notifyDataSetChanged();
	 			
	 		}
	 	}, g.getGameId());
		 
		 // Returning true consumes the long press, so a normal click is not also delivered for it.
		 return true;
	}
	 
	@Override
	public ServerResponse createRequest() {
		return ChessClient.getInstance().get("/jgame/ghistory/user/" + userId);
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	@Override
	public String getCacheKey() {
		return "";
	}

}
