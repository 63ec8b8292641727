/*
 * Hosts the chat screen for one game. The Game arrives serialized under the "game" extra and is
 * handed to a ChatViewlet, which does the work. getResponse and onResponse both delegate to that
 * same viewlet.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

public class ChatActivity extends ASyncActivity implements OnClickListener {
	private ChatViewlet controller = new ChatViewlet();
	private Game game = null;
	
	@Override
	public String getScreenName()
	{
		return "";
	}
	
	@Override
	public void onResponse(ServerResponse r) {
		controller.handleResponse( r );
	}
	
	public void onClick(View v) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.chat);
        Bundle b = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this screen needs a "game"
		// extra when it is started.
		game = (Game)b.getSerializable("game");

		// setup must run before the viewlet is asked for a chat request or given a response.
		controller.setup( this, game );
		AdProvider.getInstance( this ).attachBanner( this, (LinearLayout)findViewById( Ids.chat_ad_container ) );
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}
	
	@Override
	public ServerResponse getResponse() {
		return controller.createChatRequest();
	}

	@Override
	public boolean isLoginRequired() {
		// The chat screen requires a logged-in session.
		return true;
	}
}
