/*
 * Login screen. onResume fills in the saved username and password and the check box states. login
 * sends a LoginAction on an ApiRequestThread with this activity as callback. A successful login
 * schedules action 1, which opens the main screen if flagged and then closes this one. The back
 * button does nothing until the user is logged in.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.LoginAction;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.storage.cache.ResponseCache;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class LoginActivity extends BaseActivity implements RequestCallback {

    @Override
    public void onResult(ServerResponse response, Request request) {
        // Success is judged by the client's login state rather than the response, and the close is
        // deferred through scheduleCallback.
        if (ChessClient.getInstance().isLoggedIn()) {
            scheduleCallback(100, null, 1);
        }
    }

    @Override
    public void onScheduledCall(Object param, int action) {
        if (action == 1) {
            // The open-main flag is cleared before use, so the main screen opens only once per
            // flagged login.
            if (AppUtils.isOpenMainAfterLogin()) {
                AppUtils.setOpenMainAfterLogin(false);
                goToMain();
            }

            finish();
        }
    }

    public void createAccount(View view) {
        Logger.logVerbose("LoginActivity", "createAccount");
        openActivity(CreateAccountActivity.class);
    }

    public void forgotPassword(View view) {
        openActivity(PasswordResetActivity.class);
    }

    public void forgotUserName(View view) {
        openActivity(ForgotUsernameActivity.class);
    }

    /**
     * Guest login replaces this screen instead of stacking on top of it.
     */
    public void guestLogin(View view) {
        openActivity(GuestLoginActivity.class);
        finish();
    }

    @Override
    public String getActionBarTitle() {
        return getString(StringIds.loginTitle);
    }

    public void login(View view) {
        if (view != null) {
            AppUtils.hideKeyboard(view.getContext(), view);
        }

        // Stops without sending anything when the age check fails.
        if (!this.checkAgeRequirement()) {
            return;
        }

        Logger.logVerbose("LoginActivity", "login");

        String userName = getFieldText(Ids.usernameField);
        String password = getFieldText(Ids.passwordField);
        boolean savePassword = getFieldBool(Ids.savePasswordCheckBox);

        // Cached server responses are cleared before every login attempt.
        ResponseCache.getInstance().clear();

        LoginAction action = new LoginAction();
        action.setPassword(password);
        action.setAutoLogin(getFieldBool(Ids.autoLoginCheckBox));
        action.setUsername(userName);
        action.setSavePassword(savePassword);

        new ApiRequestThread(this, action, this).start();
    }

    @Override
    public void onBackPressed() {
        logInfo("Is Logged in: " + ChessClient.getInstance().isLoggedIn());

        // Back only works once logged in; otherwise the press is swallowed.
        if (ChessClient.getInstance().isLoggedIn()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.login);

        this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the inherited flag is set, this resume clears it and skips refilling the fields.
        if (needsBirthQuestion) {
            needsBirthQuestion = false;
            return;
        }

        PrefsStore prefs = PrefsStore.getInstance();

        String user = prefs.getString(this, "username", "");
        boolean guest = prefs.getBoolean(this, "isguest", false);
        // For a guest account the stored username is not shown.
        if (guest) {
            user = "";
        }

        String pwd = CryptoUtils.loadPassword(prefs, this);
        setFieldText(Ids.usernameField, user);
        setFieldText(Ids.passwordField, pwd);

        // A saved password means the user chose to save it before, so that box starts checked.
        if (pwd.length() > 0) {
            setCheckBoxState(Ids.savePasswordCheckBox, true);
        }

        int setFocusOn;

        // Focus goes to the password field only when a username is known but no password was
        // saved.
        if (pwd.length() == 0 && user.length() > 0) {
            setFocusOn = Ids.passwordField;
        } else {
            setFocusOn = Ids.usernameField;
        }

        setFocus(setFocusOn);

        boolean auto = prefs.getBoolean(this, "autologin", false);

        setCheckBoxState(Ids.autoLoginCheckBox, auto);

        if (!AppUtils.isGuestLoginAllowed(this)) {
            setFieldHidden(Ids.guestLoginButton);
        }
    }
}
