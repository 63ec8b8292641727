package com.weldania.chesstime.hooks;

import com.weldania.chesstime.activity.BaseActivity;

public interface ActivityHook {
    boolean isReady();
    boolean isEnabled();

    String getProviderName();
    void onResume(BaseActivity activity);
    void onPause(BaseActivity activity);
    String getAdTag();

    boolean onBackPressed(BaseActivity activity);
}
