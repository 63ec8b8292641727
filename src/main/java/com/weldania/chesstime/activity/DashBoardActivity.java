/*
 * Main menu screen. onCreate binds each menu button to the method of the same name that opens its
 * activity, attaches a banner ad, starts a DashBoardClientRefresher thread and loads the saved
 * session. Each resume starts a ServerMessageChecker thread, redraws the username label with the
 * badge count, checks Google Play services and lets AdFreeRestarter react to a change in ad state.
 * onStart shows the login screen when startup is not yet handled and no one is logged in, and
 * calls AppRater when the user is logged in. A static field holds the most recently created
 * dashboard.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppRater;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdFreeRestarter;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.io.IOException;

public class DashBoardActivity extends ASyncActivity {
	private AdFreeRestarter statusUpdater = null;

	/**
	 * Set in onCreate to the most recently created dashboard.
	 */
	private static DashBoardActivity instance = null;

	@Override
	public String getScreenName()
	{
		return "Dashboard";
	}
	
	@Override
	public void onResponse(ServerResponse r) {
	}

	public void about(View view) {
		openActivity(AboutActivity.class);
	}

	public void account(View view) {
		openActivity(AccountActivity.class);
	}

	public void disclaimer(View view) {
		openActivity(DisclaimerActivity.class);
	}

	public void friends(View view) {
		openActivity(FriendListActivity.class);
	}

	public void games(View view) {
		openActivity(ChessTimeMain.class);
	}

	public void help(View view) {
		openActivity(HelpActivity.class);
	}

	public void invite(View view) {
		openActivity(InviteActivity.class);
	}

	public void leaders(View view) {
		// the leaderboard reads which board to show from its intent, as the action bar opens it
		Intent i = new Intent(this, LeaderBoardActivity.class);
		i.putExtra("PLAYERBOARD", AccountType.ALL.name());
		startActivity(i);
	}
	
	/**
	 * Request code passed to the Play services error dialog and matched in onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;

	/**
	 * Returns false whenever the services are unavailable, but shows a dialog only when the user
	 * can resolve the error; onResume ignores the returned value.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GoogleApiAvailability.getInstance().
	            isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if( GoogleApiAvailability.getInstance().isUserResolvableError(resultCode) )
	        	GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        return false;
	    }
	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent d) {
		switch( requestCode )
		{
		case PLAY_SERVICES_RESOLUTION_REQUEST:
			// Cancelling the Play services dialog shows a short toast and closes the dashboard;
			// other result codes keep it open.
			if( resultCode == RESULT_CANCELED )
			{
				Toast.makeText(this, StringIds.play_services_required, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dashboard);

		// Each string names the public method in this class that handles that button's click.
		setFieldOnClick(Ids.server_message_button, "serverMessage");

		setFieldOnClick(Ids.games_button, "games");

		setFieldOnClick(Ids.invite_button, "invite");
		setFieldOnClick(Ids.leaders_button, "leaders");
		setFieldOnClick(Ids.friends_button, "friends");
		setFieldOnClick(Ids.account_button, "account");
		setFieldOnClick(Ids.options_button, "options");
		setFieldOnClick(Ids.about_button, "about");
		setFieldOnClick(Ids.help_button, "help");
		setFieldOnClick(Ids.disclaimer_button, "disclaimer");

		instance = this;

		statusUpdater = new AdFreeRestarter(this);
		AdProvider.getInstance( this ).attachBanner( this, (LinearLayout)findViewById( Ids.dashboard_ad_container ) );

		// The refresher runs on its own thread, so onCreate does not wait for it.
		new Thread(new DashBoardClientRefresher(this)).start();
		
		try
		{
			// An exception from loadSession is only logged, and the dashboard keeps loading.
			ChessClient.getInstance().loadSession( this );
		}catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	// Shows the server message button only while there is a message.
	private void refreshServerMessage() {
		new Thread(new ServerMessageChecker(this, this)).start();
	}
	
	/**
	 * For example, a saved user "player1" with 3 badges shows "player1 (3)", with 0 badges just
	 * "player1", and with no saved username the label is blank.
	 */
	private void updateBadge()
	{
		int count = AppUtils.getBadgeCount();
		String username = ChessClient.getInstance().getSavedUsername( this );
		if( username.length() > 0 )
		{
			if( count > 0 )
			{
				setFieldText( Ids.username_label, username + " (" + count + ")" );
			}
			else
				setFieldText( Ids.username_label, username );
		}
		else
			setFieldText( Ids.username_label, "" );
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshServerMessage();
		updateBadge();
		checkPlayServices();

		// Runs last in onResume, after the label and Play services check.
		statusUpdater.restartIfAdStateChanged(this);

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// The else belongs to the inner if, so AppRater runs only when startup is not handled and
		// the user is logged in; once startup is handled, neither call runs.
		if( !AppUtils.isStartupHandled( this ) )
			if( !ChessClient.getInstance().isLoggedIn() )
				AppUtils.showLogin( this );
			else
			{
				AppRater.onAppLaunch(this);
			}
	}

	public void serverMessage(View view) {
		openActivity( NewsActivity.class );
	}

	public void options(View view) {
		openActivity( GamePreferenceActivity.class );
	}

	@Override
	public ServerResponse getResponse() {
		// Returns a new ServerResponse(0) without contacting the server; onResponse does nothing
		// with it.
		return new ServerResponse( 0 );
	}

	@Override
	public boolean isLoginRequired() {
		// The dashboard opens without a login; onStart prompts for one itself.
		return false;
	}

}
