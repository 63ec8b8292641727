/*
 * Hub screen for sending game invitations. onCreate wires five buttons. Two open
 * InviteOptionsActivity with the "m" extra set to 1 or 3; the others share an invite, open the
 * players-near-me list, or open recent opponents. sendOpenInvite passes this activity as the
 * callback, and onResult ignores the result. The invite menu is turned off on this screen.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class InviteActivity extends BaseActivity implements RequestCallback, ActivityMarker {

	@Override
	public void onResult(ServerResponse response, Request request) {

	}

	@Override
	public boolean showInviteMenu()
	{
		return false;
	}
	
	
	@Override
	public String getActionBarTitle() {
		return getString(StringIds.inviteTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.invite);
		
		((Button)findViewById(Ids.inviteOptionsButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(InviteActivity.this, InviteOptionsActivity.class);
		    	// The "m" extra selects how InviteOptionsActivity runs. This screen uses 1 and 3,
		    	// and the near-me list uses 2.
		    	intent.putExtra("m",1);
		        startActivity(intent);
		    }
		});
		
		((Button)findViewById(Ids.shareInviteButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	AppUtils.shareInvite(InviteActivity.this);
		    }
		});
		
		((Button)findViewById(Ids.inviteNearMeButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	openActivity(InviteNearMeActivity.class);
		    }
		});
		
		
		((Button)findViewById(Ids.inviteOptionsMode3Button)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(InviteActivity.this, InviteOptionsActivity.class);
		    	intent.putExtra("m",3);
		        startActivity(intent);
		    }
		});
		
		((Button)findViewById(Ids.recentOpponentsButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	openActivity(RecentOpponentActivity.class);
		    }
		});

		// Runs after the buttons are wired and sets the title to the invite header string, while
		// getActionBarTitle returns the invite title string.
		setActionBarTitle(getString(StringIds.inviteHeader));
	}

	public void sendOpenInvite(View view) {
		
		// This activity is passed both as the context and as the callback, so any result ends in
		// the empty onResult above.
		AppUtils.sendOpenInvite(this, this);
		
	}
	
}
