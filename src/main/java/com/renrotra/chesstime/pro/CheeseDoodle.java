/*
 * Launcher activity that starts the licence check in onCreate and reacts through two methods. a()
 * opens StartupActivity and finishes this screen. c() shows a long toast and then finishes. The
 * check is started with a LicenseCheckListener that holds both the checker and this activity.
 */
package com.renrotra.chesstime.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.licensing.h;

/**
 * The pro build's launcher: checks the licence, then opens the dashboard (StartupActivity) when it
 * is allowed, or tells the user and closes when it is refused or the check fails.
 */
public class CheeseDoodle extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h checker = new h();
        checker.a(new LicenseCheckListener(checker, this));
    }

    /**
     * Licence allowed.
     */
    public void a() {
        startActivity(new Intent(this, StartupActivity.class));
        // finish() takes the launcher off the back stack, so Back from the dashboard does not
        // return to it.
        finish();
    }

    /**
     * Licence refused, or the check failed.
     */
    public void c() {
        // The caller's thread is not known, and the Toast and finish() are posted to the UI thread
        // so they can run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CheeseDoodle.this, "The licence for this app could not be verified.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
