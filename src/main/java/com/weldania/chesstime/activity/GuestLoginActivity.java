/*
 * Guest sign-in screen. login checks that a birth date is on record and that the user is at least
 * 13, then starts a GuestLoginRequest on an ApiRequestThread with this activity as the callback.
 * When onResult finds the client logged in, it schedules callback 1 after 100, and onScheduledCall
 * turns that into a move to the main screen. The back button does nothing until the client is
 * logged in. The other buttons open account creation or the regular login.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.GuestLoginRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class GuestLoginActivity extends BaseActivity implements RequestCallback {
	
	@Override
	public void onResult(ServerResponse response, Request request) {

        // Success is judged from the client's login state, not from the response object.
        if (ChessClient.getInstance().isLoggedIn()) {

           try {
			    Bundle options = new Bundle();
           } catch (Exception e) {
        	   
           }
            // The what value 1 here is the one onScheduledCall matches.
            scheduleCallback(100, null, 1);
        }
        
	}

	@Override
	public void onScheduledCall(Object param, int what) {
		// 1 is scheduled once the guest login has succeeded
		if (what == 1) {
	    	 goToMain();	 
        }
		 
		
	}
	
	public void createAccount(View v) {
		Logger.logVerbose("GuestLoginActivity", "createAccount");
		openActivity(CreateAccountActivity.class);

	}
	
	public void gotoLogin(View v) {
		
			openActivity(LoginActivity.class);
		
			// Closes this screen so the login screen takes its place rather than sitting on top of
			// it.
			finish();
 
	}

	@Override
   public String getActionBarTitle() {
	return getString(StringIds.guestLoginTitle);
   }

	public void login(View view) {
		
		// The view may be null when login is called directly. The keyboard is hidden only when a
		// view is given.
		if (view!=null)
			AppUtils.hideKeyboard(view.getContext(), view);
		
		// check if they are LEGAL
		
		if (AppUtils.isBirthDateMissing())
		{
			// Without a birth date, the user is sent to the birth-date question and no login
			// request is made.
			openActivity(BirthQuestionActivity.class);
			return;
		}
		
		// Users under 13 get an alert, the age-failure hook runs, and no request is started.
		if (AppUtils.getUserAge()<13)
			{
			showSimpleAlert("Sorry, You do not meet the age requirements for playing Chess Time");
			AppUtils.onAgeRequirementFailed();
			return;
			}
		
		GuestLoginRequest request = new GuestLoginRequest();
		new ApiRequestThread(this, request, this).start();
	}
	
	@Override
	public void onBackPressed() {
		// only allow return if logged in
		logInfo("Is Logged in: " + ChessClient.getInstance().isLoggedIn());
		// While not logged in, the press is swallowed and the screen stays open.
		if (ChessClient.getInstance().isLoggedIn()) {
			super.onBackPressed();
		}
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.guestLogin);
        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
