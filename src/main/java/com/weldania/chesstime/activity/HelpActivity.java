/*
 * Shows the help page from the server in a WebView; the URL is built from the configured server
 * domain. While the page loads, the title reads "loading" and the progress value is updated. Once
 * loading reaches 100, the title switches to the help title. onResult ignores any response.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class HelpActivity extends BaseActivity implements RequestCallback {
	
	@Override
	public void onResult(ServerResponse response, Request request) {

       
        
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.help);
		
		 final WebView webView = (WebView) findViewById(Ids.helpWebView);
	        
	        webView.loadUrl("http://server." + AppUtils.getServerDomain() + "/help");
	        
	        webView.setWebChromeClient(new WebChromeClient() {

	            @Override
	            public void onProgressChanged(WebView view, int progress) {
	                HelpActivity.this.setTitle(getString(StringIds.loading));
	                // WebView reports progress from 0 to 100, while Activity.setProgress expects 0
	                // to 10000, so multiplying by 100 maps 100 to 10000.
	                HelpActivity.this.setProgress(progress * 100);
	                // Each earlier update resets the title to "loading", so the help title appears
	                // only once progress reaches 100.
	                if (progress == 100) {
	                    HelpActivity.this.setTitle(getString(StringIds.helpTitle));
	                }
	            }
	        });
		
	}
	
}
