/*
 * Lets a user choose a new password. sendUserName checks that the field is not empty and matches
 * the confirmation, then sends a ChangePasswordRequest on an ApiRequestThread; onResult closes the
 * screen when the server reports success.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.ChangePasswordRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class ChangePasswordActivity extends BaseActivity implements RequestCallback {
	@Override
	public String getActionBarTitle() {
		return getString(StringIds.change_password_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.change_password);
	}
	
	public void sendUserName( View v )
	{
		AppUtils.hideKeyboard( this, v );
		String password = getFieldText(Ids.password);
		// The checks run in order, so an empty password is reported before any mismatch with the
		// confirmation.
		if( password.length() == 0 )
		{
			showSimpleAlert( getString( StringIds.password_required ) );
			return;
		}

		String password2 = getFieldText(Ids.password_confirm);
		if( !password.equals( password2 ) )
		{
			showSimpleAlert( getString( StringIds.passwords_differ ) );
			return;
		}
		
		// Both fields are equal at this point, so sending the confirmation value is the same as
		// sending the password.
		ChangePasswordRequest r = new ChangePasswordRequest( password2 );
		new ApiRequestThread( this, r, this ).start();
	}

	@Override
	public void onResult(ServerResponse r, Request q) {
		if( r.isSuccess() )
		{
			finish();
		}
	}
}
