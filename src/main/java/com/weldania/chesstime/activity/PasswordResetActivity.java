/*
 * Sends a password reset request for a username and email address. The username field is prefilled
 * from the stored preferences. The request runs on an ApiRequestThread, and the screen closes once
 * the response reports success.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.action.ResetPasswordRequest;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;

public class PasswordResetActivity extends BaseActivity implements RequestCallback {

    @Override
    public void onResult(ServerResponse response, Request request) {
        if (response.isSuccess()) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.password_reset);
        PrefsStore pref = PrefsStore.getInstance();

        // Prefills the username from the saved username preference, or leaves it empty.
        setFieldText(Ids.reset_username, pref.getString(this, "username", ""));
    }

    public void sendPassword(View view) {
        AppUtils.hideKeyboard(this, view);
        String un = getFieldText(Ids.reset_username);
        String email = getFieldText(Ids.reset_email);

        // Both fields must be non-empty; otherwise an alert is shown and no request is sent.
        if ((email.length() == 0) || (un.length() == 0)) {
            showSimpleAlert(getString(StringIds.reset_missing_fields));
        }
        else {
            final Request request = new ResetPasswordRequest(email, un);
            // The request runs on its own thread and reports to this activity's onResult, which
            // closes the screen only on success and otherwise leaves it open.
            new ApiRequestThread(this, request, this).start();
        }
    }

}
