/*
 * Holds one page of leaderboard entries, turning raw player maps from the server into Player
 * objects numbered from the page's first rank.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.game.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LeaderBoardPage {
	
	boolean local;
	int baseIndex;
	List items = null;
	
	public void populate(List playerMaps) {
		// we add players to the page
		int counter = baseIndex - 1;
		
		items = new ArrayList();
		for(Object playerObj : playerMaps) {
			Map playerMap = (Map) playerObj;
			Player player = new Player(playerMap);
			
			// counter starts one below baseIndex, so with baseIndex 11 the players get positions
			// 11, 12, 13 in list order.
			++counter;
			player.setPosition(counter);
			items.add(player);
		}
	}
	
}
