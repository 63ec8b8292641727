/*
 * Singleton gate for popups. Every public method first asks canShow, which refuses while AppUtils
 * reports popups blocked and otherwise calls the empty prepareDialog. isAllowed returns that
 * answer, and the other methods show nothing whatever the answer.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

public class PopupManager {

    private static PopupManager instance = new PopupManager();
    
    public static PopupManager getInstance() {
        return instance;
    }
    
    /**
     * prepareDialog runs on every call that is not blocked, before true is returned.
     */
    private boolean canShow(Context context) {
        if (AppUtils.isPopupBlocked()) {
            return false;
        }
        prepareDialog(context);
        return true;
    }
    
    private void prepareDialog(final Context context) {
        // Nothing to prepare.
    }
    
    public void showOnce(Context context, String key) {
        if (!canShow(context)) {
            return;
        }
        if (AppUtils.isPopupBlocked()) {
            return;
        }
    }
    
    public boolean isAllowed(BaseActivity activity) {
        if (!canShow(activity)) {
            return false;
        }
        return true;
    }
    
    public void check(BaseActivity activity) {
        if (!canShow(activity)) {
            return;
        }
    }
}
