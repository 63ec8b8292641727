/*
 * Edits the account's username and password. onCreate pre-fills both fields from PrefsStore and
 * CryptoUtils.loadPassword, and sendUserName checks that neither field is empty before sending a
 * ProfileUpdateRequest on an ApiRequestThread. On success, onResult saves the username through
 * ChessClient and closes the screen.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.ProfileUpdateRequest;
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

public class ChangeUserNameActivity extends BaseActivity implements RequestCallback {
	@Override
	public String getActionBarTitle() {
		return getString(StringIds.change_user_name_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.change_user_name);
		
		PrefsStore prefs = PrefsStore.getInstance();
		String username = prefs.getString( this, "username", "" );
		// For a guest account the stored username is not shown, so the field starts empty.
		if( prefs.getBoolean( this, "isguest", false ) )
			username = "";
		String password = CryptoUtils.loadPassword(prefs, this);
		
		setFieldText(Ids.username, username );
		setFieldText(Ids.password, password );
		
	}
	
	public void sendUserName( View v )
	{
		AppUtils.hideKeyboard( this, v );
		String username = getFieldText(Ids.username);
		// The username is checked before the password, so an empty username is reported first.
		if( username.length() == 0 )
		{
			showSimpleAlert( getString( StringIds.username_required ) );
			return;
		}
		String password = getFieldText(Ids.password);
		if( password.length() == 0 )
		{
			showSimpleAlert( getString( StringIds.password_required ) );
			return;
		}
		
		ProfileUpdateRequest r = new ProfileUpdateRequest( username, password );
		new ApiRequestThread( this, r, this ).start();
	} 

	@Override
	public void onResult(ServerResponse r, Request q) {
		if( r.isSuccess() )
		{
			// The username is read back from the field when the response arrives, so it holds
			// whatever the field contains then.
			String username = getFieldText(Ids.username);
			ChessClient.getInstance().saveUsername( this, username );
			finish();
		}
	}
}
