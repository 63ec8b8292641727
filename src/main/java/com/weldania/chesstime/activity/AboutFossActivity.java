/*
 * Shows the open-source credits screen, whose link opens the credits web page in a browser through
 * a view intent, and also offers the disclaimer screen.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

public class AboutFossActivity extends BaseActivity {
    public void disclaimer(final View view) {
        openActivity(DisclaimerActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAboutFoss);
        // Binds the credits link to fossCredits by method name.
        setFieldOnClick(Ids.fossLink, "fossCredits");

    }

    public void fossCredits(View view) {

        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("http://credits.example/"));
        startActivity(i);

    }
}
