/*
 * Declares the callbacks an activity forwards to a pluggable provider: ready and enabled flags,
 * resume, pause and back-press handling, an ad tag and provider name, and consent queries, text
 * and form display.
 */
package com.weldania.chesstime.hooks;

import android.app.Activity;
import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

public interface ActivityHook {
    boolean isReady();
    boolean isEnabled();

    String getProviderName();
    void onResume(BaseActivity activity);
    void onPause(BaseActivity activity);
    String getAdTag();

    boolean onBackPressed(BaseActivity activity);

    boolean isConsentRequired();
    /**
     * May ask the network, so call it off the UI thread.
     */
    boolean isConsentRequired(Context context);
    boolean isConsentChangeable();
    void refresh();
    String getConsentText();
    void showConsentForm(Activity activity);
}
