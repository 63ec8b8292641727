/*
 * AsyncTask that asks an ActivityHook, on a worker thread, whether consent is required for
 * consentActivity. It then shows or hides that activity's options on the UI thread with the
 * answer. doInBackground and onPostExecute only forward to checkConsent and applyConsent.
 */
package com.weldania.chesstime.activity;

import android.os.AsyncTask;

import com.weldania.chesstime.hooks.ActivityHook;

class ConsentRequiredCheckTask extends AsyncTask<Void, Void, Boolean> {
	final ConsentActivity	 consentActivity;
	final ActivityHook		 consentManager;
	final ConsentActivity owner;
	 
	/**
	 * Called from doInBackground, so the consent lookup stays off the UI thread.
	 */
	protected Boolean checkConsent( Void ... p )
	{
		return Boolean.valueOf(consentManager.isConsentRequired( consentActivity ));
	}

	protected void applyConsent( Boolean b )
	{
		// b comes from Boolean.valueOf in checkConsent, so it is never null here.
		consentActivity.setOptionsVisible(b.booleanValue());
	}

	protected Boolean doInBackground( Void ... p )
	{
		return checkConsent(p);
	}

	/**
	 * onPostExecute runs on the UI thread, so the visibility of the consent views can be changed
	 * here.
	 */
	protected void onPostExecute( Boolean b )
	{
		applyConsent(b);
	}

	/**
	 * The first activity argument is kept as owner; the third is the one whose views are updated.
	 */
	ConsentRequiredCheckTask( final ConsentActivity owner, final ActivityHook consentManager, final ConsentActivity consentActivity)
	{
		super();
		this.owner = owner;
		this.consentManager = consentManager;
		this.consentActivity = consentActivity;
	} 
}
