/*
 * Lists nearby players fetched from "/juser/findPlayersNearMe" with caching turned off. onResponse
 * replaces nearbyUsers with Player objects from the result list, and updateList numbers them from
 * 1 and shows a placeholder row when none are found. Tapping a player opens InviteOptionsActivity
 * in mode 2 with that player's name. A successful onResult closes the screen.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.LeaderboardAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteNearMeActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback {

	 private ListView listView;
	 /**
	  * Row positions line up with this list, except for the single placeholder row shown when it
	  * is empty.
	  */
	 private List nearbyUsers = new ArrayList();
		
	
	 public void updateList()
		 {
		
			List list = new ArrayList();
			if (nearbyUsers.size() > 0)
			{
				int index=0;
			for (Player u : (List<Player>)nearbyUsers)
			 {	
				// Positions are renumbered on every rebuild, so they always run 1 to n in list
				// order.
				u.setPosition(++index);
				list.add(new ListEntry(u));
			 }
			 }
			else
				list.add(new ListEntry(getString(StringIds.noPlayersNearMe)));
			LeaderboardAdapter adapter = new LeaderboardAdapter(this, list);
			listView.setAdapter(adapter);

		}
	 
	
	 @Override
	    public void onResponse(ServerResponse response) {
	   		
	  	  	 nearbyUsers.clear();
	  		 
		    	  List userMaps = response.getResultList();
		    	  
			  		 for (Object t : userMaps)
			  			{
			  				Player u = new Player((Map)t);
			  			 	nearbyUsers.add(u);
			  		}
		  	
		  	updateList();
		  	           
	      }
	  	    

	    @Override
		public String getActionBarTitle() {
			return getString(StringIds.playersNearMeTitle);
		} 

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		   setContentView(LayoutIds.inviteNearMe);

		   
		   listView = (ListView)findViewById(Ids.nearMeList);
		   listView.setOnItemClickListener(this);
	  
	   
	}

	 @Override
	 public void onItemClick(AdapterView parent, View view, int position, long id) {
		  	 // the placeholder row shown for an empty list has no player behind it
		  	 if (nearbyUsers==null || nearbyUsers.size()<=position)
		  		 return;
			  					
		 Player user = (Player) nearbyUsers.get(position);
		 
		
		    	Intent intent = new Intent(this, InviteOptionsActivity.class);
		    	// Mode 2, plus the chosen player's name under "rpn" and true under "rr";
		    	// InviteOptionsActivity reads these keys.
		    	intent.putExtra("m",2);
		    	intent.putExtra("rpn", user.getName());
		    	intent.putExtra("rr", true);
		        startActivity(intent);
		         
	     }

	@Override 
	public void onResult(ServerResponse response, Request request) {

		if (response.isSuccess()) 
	          {
			// Closes the screen after any successful result; the request type is not checked.
			finish();
	          }
	}	
	 
	@Override
	public ServerResponse createRequest() {
		return ChessClient.getInstance().get("/juser/findPlayersNearMe");
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	@Override
	public String getCacheKey() {
		return "CACHE_USERSNEARME";
	}

}
