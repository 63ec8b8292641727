/*
 * Shows one game's chat in a ListView and keeps it in sync with the server and local storage.
 * setup seeds the list from ChatStorage and records the highest comment id. createChatRequest uses
 * that id to ask for either the full chat or only newer entries. handleResponse merges the result,
 * sorts it, saves it and updates the stored message counts. sendMessage posts a message on a
 * background thread and, on success, shows it at once as a selected placeholder entry. The next
 * handleResponse that carries results removes that placeholder.
 */
package com.weldania.chesstime.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.weldania.resources.Ids;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.GameChatRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.CommentListAdapter;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Comment;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.storage.ChatStorage;
import com.weldania.chesstime.storage.GameStorage;
import com.weldania.chesstime.storage.MessageIndexStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChatViewlet implements OnClickListener {

	Game game = null;
	private ListView chatList;
	/**
	 * Highest server comment id seen so far; 0 means the next request fetches the whole chat.
	 */
	private long lastChatId = 0;
	
	CommentListAdapter adapter;
	
	/**
	 * Backing list shared with the adapter; after any change, notifyDataSetChanged must be called
	 * for the view to show it.
	 */
	List chats = new ArrayList();
	
	private ASyncActivity activity = null;
	private ChatStorage chatStore = null;
	
	public ChatViewlet() {
	}
	
	/**
	 * Requires setup to have set game. With lastChatId 0 the list is cleared and the full chat is
	 * requested. Otherwise only newer entries are requested: for game 7 and lastChatId 42 the path
	 * is "/jgame/chatdelta2/7/after/42".
	 */
	public ServerResponse createChatRequest() {
		String request;
		
		if (lastChatId == 0) {
			chats.clear();
			request = "/jgame/chat2/" + game.getGameId();
		}
		else {
			request = "/jgame/chatdelta2/" + game.getGameId() + "/after/" + lastChatId;
		}
		
		
		return ChessClient.getInstance().get(request);
	}
	
	/**
	 * The activity's layout must contain chatListView and sendChatButton, or findViewById returns
	 * null and the calls on them fail.
	 */
	public void setup(ASyncActivity activity, Game game) {
		
		this.activity = activity;
		this.game = game;
		
        this.chatList = (ListView) activity.findViewById(Ids.chatListView);
        this.adapter = new CommentListAdapter(activity, this.chats);
        this.chatList.setAdapter(this.adapter);
        
        Button button = (Button) activity.findViewById(Ids.sendChatButton);
        button.setOnClickListener(this);
        
        // A storage failure is only logged; chatStore stays null and every later load and save is
        // skipped.
        try {
        	chatStore = ChatStorage.getInstance(activity, game.getGameId());
        } catch (Exception e) {
        	Logger.logDebug("ChatViewlet", "error loading chats: " + e.getMessage());
        }
         
		if (chatStore != null) {
			chats.clear();
        	try {
        		// A muted game loads no stored messages, so lastChatId stays 0 and the first
        		// request fetches the full history.
        		if (! this.game.isMuted()) {
        			chats.addAll(chatStore.getMessages());
        			for(Comment chat : (List<Comment>)chats) {
        				if (chat.getId() > lastChatId) {
        					lastChatId = chat.getId();
        				}
        			}
        		}
        	} catch (Exception e) {
        		Logger.logDebug("ChatViewlet", "error loading chats2: " + e.getMessage());
        	}
		}
	}
	
	/**
	 * Each result is appended as a Comment, then every selected entry (the local placeholders
	 * added by sendMessage) is removed. lastChatId becomes the highest id in this response only.
	 * An empty result therefore sets it to 0, so the next request refetches and clears the list.
	 */
	public void handleResponse(ServerResponse response) {
		
		long highestChatId = 0; 
    	List resultList = response.getResultList();
    	for(Object chatObj : resultList ) {
    		Map chatMap = (Map) chatObj;
    		Comment chat = new Comment(chatMap);
    		chats.add(chat);
    		
    		// drop the locally added entries
    		for(int i = chats.size() - 1; i >= 0; --i) {
    			Comment other = (Comment) chats.get(i);
    			if (other.isSelected())
    				chats.remove(i);
    		}
    		
    		if (chat.getId() > highestChatId) {
    			highestChatId = chat.getId();
    		}
    	}
    	
    	lastChatId = highestChatId;
    	
    	if (chats.size() > 0) {
    		// The cast uses a Comment as the Comparator, so whichever element sits first supplies
    		// the ordering; the size check keeps get(0) off an empty list.
    		Collections.sort(chats, (Comparator) chats.get(0));
    	}

    	if (chatStore != null) {
    		chatStore.setMessages(chats);
    		try {
	    		chatStore.save(activity);
	    	} catch (Exception e) {
	    		Logger.logDebug("ChatViewlet", "error saving chats: " + e.getMessage());
	    	}
    	}
    	
    	// chat_count defaults to 0 when absent. Both the game storage and the message index are
    	// rewritten only when the stored count differs.
    	int remoteCount = response.getInt("chat_count", 0);
    	GameStorage storage = game.getGameStorage(activity);
    	if (storage.getNumMessages() != remoteCount) {
    		storage.setNumMessages(remoteCount);
    		storage.save(activity);
    		MessageIndexStorage.getInstance(activity).setCount(game.getGameId(), remoteCount);
    		MessageIndexStorage.getInstance(activity).save(activity);
    	}

    	adapter.notifyDataSetChanged();
	}

	/**
	 * The keyboard is hidden when the keepKeyboardOpen preference is off (it defaults to on) or
	 * when the field is empty. An empty message is never sent.
	 */
	public void sendMessage() {
		final ASyncActivity act = activity;
    	
    	final String message = act.getFieldText(Ids.chatMessageField);
    	
    	// hide the keyboard
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
        boolean keepOpen = sharedPref.getBoolean("keepKeyboardOpen", true);
        if (! keepOpen)
        	AppUtils.hideKeyboard(activity, chatList);
        
        if (message.length() < 1) {
        	AppUtils.hideKeyboard(activity, chatList);
        }
        
        // don't allow empty message
        if (message.length() > 0) { 
        	
        	final GameChatRequest request = new GameChatRequest(game, message);
        	
        	// On success the callback inserts the text at index 0 as a selected placeholder. It
        	// raises the stored message count by one (5 becomes 6), clears the field, drops
        	// "GameList" from ScreenHistory and calls AdProvider.onActivityDestroy. Nothing
        	// happens on failure, so the typed text stays in the field.
        	Thread sendThread = new ApiRequestThread(act, request, new RequestCallback() {
   	   			public void onResult(ServerResponse response, Request request) {
   	   				// if we submitted successfully, we can clear the text
   	   				if (response.isSuccess()) {
   	   					
   	   					Comment newComment = new Comment(message);
   	   					chats.add(0, newComment);
   	   					newComment.setSelected(true);
   	   					adapter.notifyDataSetChanged();
   	   					
   	   					GameStorage storage = game.getGameStorage(act);
   	   					int numChats = storage.getNumMessages();
   	   					++numChats;
   	   					storage.setNumMessages(numChats);
   	   					storage.save(act);
   	   					MessageIndexStorage.getInstance(act).setCount(game.getGameId(), numChats);
   	   					MessageIndexStorage.getInstance(act).save(act);
   	   					act.setFieldText(Ids.chatMessageField, "");
   	   					
   	   					ScreenHistory.getInstance().remove("GameList");
   	   					AdProvider.getInstance(act).onActivityDestroy();
   	   				}
   	   			}
   	   		});
        	
        	sendThread.start();
        	
        }
    }

	@Override
	public void onClick(View v) {
        sendMessage();
	}
	
}
