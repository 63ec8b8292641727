/*
 * Lists the game's moves next to their stored board positions through a MoveHistoryAdapter, with a
 * banner ad below. Loading is inherited, and each refreshContent call replaces the list's adapter.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.chesstime.adapter.MoveHistoryAdapter;
import com.weldania.chesstime.common.ads.AdProvider;

import java.util.List;

public class MoveListActivity extends MoveHistoryAbstractActivity {
    private ListView listView;

	/**
	 * There is no board view here, so the email action gets view id 0 and analysis gets a null
	 * board position.
	 */
	@Override
	protected int getBoardViewId() {
		return 0;
	}

	@Override
	String getBoardPosition() {
		return null;
	}

	@Override
	public void refreshContent() {
        // A fresh adapter is built on every refresh from the game's moves, the stored board list
        // and the game itself.
        List moves = getGame().getMoves();

        MoveHistoryAdapter adapter = new MoveHistoryAdapter(this, moves, getMoveList(), getGame());
        listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.move_list);

        this.listView = (ListView) findViewById(Ids.move_list_view);

		LinearLayout adSpace = (LinearLayout) findViewById(Ids.move_list_ad_space);
		AdProvider.getInstance(this).attachBanner(this, adSpace);
	}

}
