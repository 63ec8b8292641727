/*
 * Supplies a do-nothing ActivityHook that is always ready but never enabled and never handles the
 * back press. It reports no consent as required or changeable, returns null for the provider name
 * and ad tag and "" for the consent text, and ignores resume, pause, refresh and consent-form
 * calls.
 */
package com.weldania.chesstime.hooks;

import android.app.Activity;
import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

public class DefaultActivityHook implements ActivityHook {

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public boolean onBackPressed(BaseActivity activity) {
        return false;
    }
    @Override
    public String getProviderName() { return null; }
    @Override
    public void onResume(BaseActivity activity) { }
    @Override
    public void onPause(BaseActivity activity) { }
    @Override
    public String getAdTag() { return null; }
    @Override
    public boolean isConsentRequired() { return false; }
    /**
     * Returns a constant without any network work, so unlike the interface's general case this
     * override can be called on the UI thread.
     */
    @Override
    public boolean isConsentRequired(Context context) { return false; }
    @Override
    public boolean isConsentChangeable() { return false; }
    @Override
    public void refresh() { }
    @Override
    public String getConsentText() { return ""; }
    @Override
    public void showConsentForm(Activity activity) { }
}
