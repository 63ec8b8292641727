/*
 * Describes one navigation drawer entry by label, icon resource and target activity class. launch
 * does not start the target itself; the caller starts it and uses the result to decide whether to
 * finish. Only the store and preferences targets are treated specially.
 */
package com.weldania.chesstime.navigation;

import android.content.Context;

import com.weldania.chesstime.activity.GamePreferenceActivity;
import com.weldania.chesstime.activity.StoreActivity;
import com.weldania.chesstime.common.PopupManager;

public class DrawerItem {
    private String label;
    private int iconRes;
    private Class target;

    public DrawerItem(String label, int iconRes, Class target) {
        this.label = label;
        this.iconRes = iconRes;
        this.target = target;
    }

    public String getLabel() {
        return label;
    }

    public Class getTarget() {
        return target;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns whether the calling activity should finish after the target is started. The store
     * entry shows its popup at most once and keeps the caller open. The preferences entry also
     * keeps it open, and every other target closes it.
     */
    public boolean launch(Context context) {

        // Comparing Class objects with == works because a class loaded once has a single Class
        // object.
        if (target == StoreActivity.class) {
            PopupManager.getInstance().showOnce(context, "store.from.main.screen");
            return false;
        }
        // Any target other than the preferences screen, including null, returns true.
        return target != GamePreferenceActivity.class;
    }

}
