/*
 * Lets a user set an address and options for PGN game mail. getResponse fetches /juser/info, and
 * onResponse parses its ext1 value with CommandParser to fill the email field, the status text,
 * the verify button and four option checkboxes. For premium accounts, updateemail sends these
 * values as a PgnMailSettingsRequest, and a successful save starts EMailPgnSettingsReloader to
 * fetch and show the settings again; non-premium users are sent to the store. verifyEmail opens
 * the second step.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.PgnMailSettingsRequest;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PopupManager;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.websocket.CommandParser;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.Map;

public class EMailPgnStep1Activity extends ASyncActivity implements RequestCallback {
	/**
	 * Set from the "em" key of the last account response.
	 */
	private String email = "";
	/**
	 * True when the last response's settings mark the address as verified.
	 */
	boolean verified = false;
	
	@Override
	public String getScreenName()
	{
		return "";
	}
	
	@Override
	public void onResponse(ServerResponse r) {
		Logger.logVerbose( "EMailPgnStep1Activity", "  Account: " + r );
		Map<String, Object> m = r.getResultMap();
		String s = AppUtils.getString( m, "ext1" );
		CommandParser p = CommandParser.parse( s );
		
		populateFields( p, AppUtils.getString( m, "email" ) );
		
		email = p.get( "em" );
	}
	
	private void populateFields( CommandParser p, String acemail )
	{
		// An address stored in the mail settings under em takes precedence over the account email.
		String em = p.getString( "em", "" );
		if( em.length() != 0 )
			acemail = em;
		
		// generated placeholder addresses are not shown
		if( acemail.endsWith( "ct.com" ) )
			acemail = "";
		if( acemail.endsWith( "@players.example" ) )
			acemail = "";

		// Status and verify button start shown (setFieldVisibility hides on true); the verification
		// state below decides what changes.
		setFieldVisibility( Ids.email_status, false );
		setFieldVisibility( Ids.verify_email_button, false );

		setFieldText(Ids.email, acemail );
		
		verified = p.getBoolean( "v", false );
		
		// Verified shows the verified text and hides the button. Unverified with no address shows
		// the required text. Unverified with an address hides the status but keeps the button.
		if( verified )
		{
			setFieldText( Ids.email_status, getString(StringIds.email_verified) );
			setFieldHidden( Ids.verify_email_button );
		}
		else if( acemail.length() == 0 )
		{
			setFieldText( Ids.email_status, getString(StringIds.email_required) );
		}
		else
			setFieldHidden( Ids.email_status );
		
		// With no em value, the account email may still fill the field, but the status and verify
		// button are both hidden, overriding the branch above.
		if( p.getString("em", "").length() == 0 )
		{
			setFieldHidden( Ids.verify_email_button );
			setFieldHidden( Ids.email_status );
		}
	    
	    // Defaults for missing keys: to and ur checked, ac and fo unchecked.
	    setFieldChecked( Ids.pgn_option_to, p.getBoolean("to", true) );
	    setFieldChecked( Ids.pgn_option_ac, p.getBoolean("ac", false) );
	    setFieldChecked( Ids.pgn_option_ur, p.getBoolean("ur", true) );
	    setFieldChecked( Ids.pgn_option_fo, p.getBoolean("fo", false) );
	    
		// For premium accounts the premium hint is hidden; otherwise it stays as the layout sets
		// it.
		if( AccountLevelSupport.instance.isPremium() )
		{
			setFieldHidden( Ids.premium_hint );
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.email_pgn_step1);
	}	
	
	@Override
	public ServerResponse getResponse() {
		// Also called on a background thread by EMailPgnSettingsReloader to reload the settings
		// after a save.
		return ChessClient.getInstance().get( "/juser/info" );
	}

	@Override
	public boolean isLoginRequired() {
		return false;
	}
	
	public void updateemail( View v )
	{
		// A non-premium user gets a saved toast, a one-time popup and the store screen, and no
		// request is sent.
		if( !AccountLevelSupport.instance.isPremium() )
		{
			showSavedToast();
			PopupManager.getInstance().showOnce( this, "store.from.pgn.setup.screen" );
		    openStoreScreen();
			return;
		}
		
		// An empty address is checked only after the premium check, so non-premium users never see
		// this toast.
		if( this.getFieldText(Ids.email).length() == 0 )
		{
			showToast( getString(StringIds.email_required) );
			return;
		}
		
		PgnMailSettingsRequest rq = new PgnMailSettingsRequest( getFieldText(Ids.email),
				getFieldChecked(Ids.pgn_option_ur),
				getFieldChecked(Ids.pgn_option_ac),
				getFieldChecked(Ids.pgn_option_to),
				getFieldChecked(Ids.pgn_option_fo)
			);
		new ApiRequestThread(this, rq, this).start();
	}

	@Override
	public void onResult(ServerResponse r, Request q) {
		// A failed save ends silently and the screen keeps what the user entered.
		if( !r.isSuccess() )
			return;
		
		// reload the account info so the saved settings are shown
		new Thread( new EMailPgnSettingsReloader( this, this ) ).start();
	}

	public void verifyEmail( View v )
	{
		openActivity( EMailPgnStep2Activity.class );
    }

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.email_pgn_title);
	}

}
