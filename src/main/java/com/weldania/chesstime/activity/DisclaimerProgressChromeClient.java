/*
 * WebChromeClient that mirrors a WebView's loading progress onto an activity's window. Each
 * progress event scales the value for the window progress bar and resets the title, which switches
 * to the terms title on completion. Strings are looked up through owner, while the title and
 * progress go to activity.
 */
package com.weldania.chesstime.activity;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldania.resources.StringIds;

class DisclaimerProgressChromeClient extends WebChromeClient {

	 final Activity activity;
	 final DisclaimerActivity owner;
	
	 DisclaimerProgressChromeClient( DisclaimerActivity owner, Activity activity ) {
		 super();
		 this.owner = owner;
		 this.activity = activity;
	 }
	
	 /**
	  * progress runs from 0 to 100; 45 becomes 4500 on the window bar. The title shows the loading
	  * text until 100, then the terms title.
	  */
	 public void onProgressChanged(WebView view, int progress) {
		 activity.setTitle(owner.getString(StringIds.loading));
		 // the window progress bar runs from 0 to 10000
		 activity.setProgress(progress * 100);
		 if (progress == 100)
			 activity.setTitle(owner.getString(StringIds.terms_title));
	 }
}
