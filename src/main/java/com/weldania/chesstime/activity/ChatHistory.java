package com.weldania.chesstime.activity;

import com.weldania.chesstime.game.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChatHistory {
	
	boolean loaded;
	int baseIndex;
	List items = null;
	
	public void populate(List pairObjects) {
		// we add players to the history list
		int counter = baseIndex - 1;
		
		items = new ArrayList();
		for(Object pairObj : pairObjects) {
			Map pairHash = (Map) pairObj;
			Player player = new Player(pairHash);
			
			++counter;
			player.setPosition(counter);
			items.add(player);
		}
	}
	
}
