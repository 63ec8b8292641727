/*
 * Shows the users on the ignore list, fetched from "/jignore/ignores" with caching turned off.
 * onResponse rebuilds users from the result list, numbering them from 1, and updateList shows or
 * hides the empty-list text. A tap stores the chosen user in selectedUser and asks whether to
 * unignore them; confirming sends a RemoveIgnoreRequest. A successful result for that request
 * reloads the list from the server instead of editing it locally.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.RemoveIgnoreRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.IgnoreListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IgnoredListActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback {

	 private ListView listView;
	 /**
	  * Holds Player objects in row order. There is no placeholder row here; an empty list is shown
	  * with a separate text view instead, so each row position indexes a real user.
	  */
	 private List users = new ArrayList();
	 private IgnoreListAdapter adapter = null;
	
	 /**
	  * Set by onItemClick before the dialog opens, and read by unignoreSelectedUser when the user
	  * confirms.
	  */
	 private Player selectedUser = null;

	 /**
	  * Depends on selectedUser having been set by a tap first.
	  */
	 final void unignoreSelectedUser() {
		 RemoveIgnoreRequest request = new RemoveIgnoreRequest(selectedUser.getId());
		 new ApiRequestThread(this, request, this).start();
	 }
		
	
	 public void updateList()
		 {
			List list = new ArrayList();
			for (Player u : (List<Player>)users)
			 {	
					list.add(new ListEntry(u));	
			 }

			((TextView)findViewById(Ids.ignoredEmptyText)).setVisibility(users.size()>0 ? View.GONE : View.VISIBLE);
			// The adapter is kept in a field as well as being attached to the list.
			adapter = new IgnoreListAdapter(this, list);
			listView.setAdapter(adapter);
		}
	 
	 
	
	 @Override
	    public void onResponse(ServerResponse response) {
	   		
	 	  
	  	  	 // Cleared first so each response replaces the previous list.
	  	  	 users.clear();

	  	  	 
		    	  List userMaps = response.getResultList();
		    	  int index = 0;
			  		 for (Object t : userMaps)
			  			{
			  				Player u = new Player((Map)t);
			  			 	// Pre-increment numbers the users from 1: the first gets 1, the second
			  			 	// 2.
			  			 	u.setPosition(++index);
			  			 	users.add(u);
			  		}
		  	 Logger.logVerbose("IgnoredListActivity", "  Users: " + userMaps);

		  	
		  	updateList();
		  	           
	      }


	    @Override
		public String getActionBarTitle() {
			return getString(StringIds.ignoredListTitle);
		} 

	    @Override
		public boolean shouldShowProgress() {
			// Turns off the base class's progress display for this screen.
			return false;
		} 
	    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		   setContentView(LayoutIds.ignoredList);

		   
		   // The empty-list text starts hidden and is shown or hidden only once updateList has the
		   // loaded users.
		   listView = (ListView)findViewById(Ids.ignoredList);
		   listView.setOnItemClickListener(this);

		   registerForContextMenu(listView);
		   
		   ((TextView)findViewById(Ids.ignoredEmptyText)).setVisibility(View.GONE);
	    
	   
	}

	 @Override
	 public void onItemClick(AdapterView parent, View view, int position, long id) {
		  	 
	    	
		   selectedUser = (Player) users.get(position);
		   
		   // The prompt shows the user's name. Only the unignore button does anything; cancel just
		   // closes the dialog.
		   showTwoButtonQuestion(getString(StringIds.unignorePrompt) + ": " + selectedUser.getName(),getString(StringIds.unignoreLabel),
		    		  new DialogInterface.OnClickListener() {
		          		@Override
		          		public void onClick(DialogInterface dialog, int whichButton) {
		          			unignoreSelectedUser();
		          			}
		          	},getString(StringIds.cancelLabel), 
		          	new DialogInterface.OnClickListener() {
		          		@Override
		          		public void onClick(DialogInterface dialog, int whichButton) {
		          			}
		          	});
	      		 
  }

	@Override 
	public void onResult(ServerResponse response, Request request) {

		if (response.isSuccess()) 
	          {
			// Only a successful unignore triggers a reload; other requests reported here change
			// nothing.
			if (request instanceof RemoveIgnoreRequest)
			 loadData(false);
	          }
	}	
	 
	@Override
	public ServerResponse createRequest() {
		return ChessClient.getInstance().get("/jignore/ignores");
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
