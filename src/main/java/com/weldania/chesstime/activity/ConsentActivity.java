/*
 * Shows the ad-consent text from the AdProvider's consent policy, refreshing it on create and on
 * every resume. It offers one button that opens the consent form and one that goes on to the main
 * screen. onCreate also starts a ConsentRequiredCheckTask with this activity and the policy.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.hooks.ActivityHook;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

public class ConsentActivity extends BaseActivity implements RequestCallback, ActivityMarker {

	public void onResult(ServerResponse r, Request q) {
	}
	
	/**
	 * setFieldVisibility hides on true, so true hides the consent text and open button and shows
	 * the placeholder; false does the reverse.
	 */
	public void setOptionsVisible( boolean v )
	{
		setFieldVisibility(Ids.consent_placeholder, !v);
		setFieldVisibility(Ids.consent_text, v);
		setFieldVisibility(Ids.consent_open_button, v);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( LayoutIds.consent );
		// The strings match the names of the togames and open methods below, which each take a
		// View.
		setFieldOnClick(Ids.to_games_button, "togames");
		setFieldOnClick(Ids.consent_open_button, "open");

		AdProvider.getInstance( this ).attachConsent( this );
		
		refreshConsentText();
		
		// whether the consent options apply is looked up off the UI thread
		ActivityHook consentManager = AdProvider.getInstance( this ).createConsentPolicy();
		new ConsentRequiredCheckTask( this, consentManager, this ).execute();


	}
	
	/**
	 * Refreshes the policy before reading its text, so the field shows the current wording.
	 */
	private void refreshConsentText()
	{
		AdProvider.getInstance( this ).createConsentPolicy().refresh();
		String desc = AdProvider.getInstance( this ).createConsentPolicy().getConsentText();
		setFieldText(Ids.consent_text, desc);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshConsentText();
	}
	
	public void togames( View view )
	{
		goToMain();
	}
	
	public void open( View view )
	{
		AdProvider.getInstance( this ).createConsentPolicy().showConsentForm( this );
		// The text is cleared once the form opens, and onResume fills it again when the activity
		// returns to the front.
		setFieldText(Ids.consent_text, "");
	}
	
}
