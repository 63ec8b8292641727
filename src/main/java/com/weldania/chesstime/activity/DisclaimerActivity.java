/*
 * Shows the terms and conditions page in a WebView with DisclaimerProgressChromeClient as its
 * WebChromeClient. It records the viewing in PrefsStore under "viewTOC".
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

public class DisclaimerActivity extends BaseActivity implements RequestCallback {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.disclaimer);

		WebView v = (WebView) findViewById( Ids.terms_web_view );
		v.loadUrl("http://legal.example/Terms-and-Conditions.php");
		
	    v.setWebChromeClient(new DisclaimerProgressChromeClient( this, this ));
	    
	    // The flag is set as soon as the screen is created, before the page has finished loading.
	    PrefsStore.getInstance().putBoolean(this, "viewTOC", true);
	}

	@Override
	public void onResult(ServerResponse r, Request q) {
	
	}
}
