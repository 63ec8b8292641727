/*
 * Registers a new account. checkname sends a CheckUsernameRequest for the typed name.
 * createAccount checks the age requirement, a non-empty username and password and a matching
 * confirmation, then sends a CreateUserRequest; a generated guest email is used when the email
 * field is empty. Both requests report to onResult, which ignores username checks; after a
 * successful creation it stores the username, clears the guest flag and closes, first opening the
 * main screen on first launch or extended signup.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.CheckUsernameRequest;
import com.weldania.chesstime.action.CreateUserRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class CreateAccountActivity extends BaseActivity implements RequestCallback {

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.create_account_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.create_account);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	    // This runs on every resume, so the extras section follows the current extended-signup
	    // setting.
	    if( !AppUtils.isExtendedSignup( this ) )
	    {
	    	setFieldHidden( Ids.signup_extras );
	    }
	}

	public void checkname( View view )
	{
		AppUtils.hideKeyboard( this, view );
		String username = getFieldText(Ids.username);
		if( username.length() == 0 )
		{
			showSimpleAlert( getString(StringIds.create_account_username_required) );
			return;
		}
		
		CheckUsernameRequest r = new CheckUsernameRequest( username );
		new ApiRequestThread( this, r, this ).start();
	}

	public void createAccount( View view )
	{
		AppUtils.hideKeyboard( this, view );
		// The age check runs before any field check, so a failed age check stops before any other
		// alert.
		if( !checkAgeRequirement() )
			return;
		String username = getFieldText(Ids.username);
		if( username.length() == 0 )
		{
			showSimpleAlert( getString(StringIds.create_account_username_required) );
			return;
		}

		String email = getFieldText(Ids.email);
		if( email.length() == 0 )
		{
			// An empty email is allowed; a generated address takes its place.
			email = CryptoUtils.generateGuestEmail();
		}

		String password = getFieldText(Ids.password);
		if( password.length() == 0 )
		{
			showSimpleAlert( getString(StringIds.password_required) );
			return;
		}

		String password2 = getFieldText(Ids.password_confirm);
		if( !password.equals( password2 ) )
		{
			showSimpleAlert( getString(StringIds.create_account_passwords_differ) );
			return;
		}
		
		CreateUserRequest r = new CreateUserRequest( email, username, password );
		new ApiRequestThread( this, r, this ).start();
	}

	@Override
	public void onResult(ServerResponse r, Request q) {
		// Username checks end here whatever the outcome, so only account creation reaches the code
		// below.
		if( q instanceof CheckUsernameRequest )
		{
			return;
		}
		
		if( r.isSuccess() )
		{
			// extendedSignup becomes true only when AppUtils.isExtendedSignup is true and the
			// Bundle construction does not throw.
			boolean extendedSignup = false;
			if( AppUtils.isExtendedSignup( this ) )
			{
				try
				{
					new Bundle();
					extendedSignup = true;
				}catch( Exception ex )
				{}
			}
			String username = getFieldText(Ids.username);
			
			PrefsStore.getInstance().putString( this, "username", username );
			ChessClient.getInstance().saveGuest( this, false );
			
			try
			{
				Bundle b = new Bundle();
				b.putString("source", "ct");
			}catch( Exception ex )
			{}

			// On first launch the flag is cleared and the main screen opened before this screen
			// finishes; otherwise the screen just finishes and returns to the one beneath it.
			if( AppUtils.isFirstLaunch() || extendedSignup )
			{
				AppUtils.setFirstLaunch( false );
				goToMain();
			}
			finish();
		}
	}
}
