/*
 * Shows the news page in a WebView loaded from AppUtils.newsUrl. One button records the news as
 * read and closes the screen; another opens the web site in an external viewer. Request results
 * are ignored.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;

public class NewsActivity extends BaseActivity implements RequestCallback {

    @Override
    public void onResult(ServerResponse response, Request request) {
        // no response needed
    }

    public void markRead(View view) {
        // Stores the read state first, then closes the screen.
        AppUtils.markNewsRead(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.news);

        WebView newsView = (WebView) findViewById(Ids.news_web_view);

        newsView.loadUrl(AppUtils.newsUrl);
    }

    public void visitWebSite(View view) {
        // Opens the address in whichever app handles ACTION_VIEW; startActivity throws if no app
        // can.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://boardgame.example/"));
        startActivity(viewIntent);
    }

}
