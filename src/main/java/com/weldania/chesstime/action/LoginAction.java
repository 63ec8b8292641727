/*
 * Logs in through the shared client and, only when the client reports a logged-in state
 * afterwards, saves the session in the preferences store. It saves the password or blanks both
 * stored password keys, then the auto-login flag, a cleared guest flag, the username, the token
 * and the user id. The setters must be called before buildRequest, since it reads the fields
 * directly. The server response is returned unchanged whether or not login succeeded.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;

public class LoginAction implements Request {
    private String username;
    private boolean savePassword;
    private String password;
    private boolean autoLogin;

    @Override
    public ServerResponse buildRequest(Context ctx) {
        ChessClient cc = ChessClient.getInstance();
        ServerResponse r = cc.login(username, password, ctx);

        // Success is judged by the client's state rather than by r, so a response that did not
        // produce a session stores nothing.
        if (ChessClient.getInstance().isLoggedIn()) {
            PrefsStore store = PrefsStore.getInstance();

            // With saving off, both password keys are overwritten with empty strings, so a
            // password saved by an earlier login does not survive.
            if (savePassword) {
                CryptoUtils.savePassword(store, ctx, password);
            } else {
                store.putString(ctx, "pwd", "");
                store.putString(ctx, "pwdenc", "");
            }

            store.putBoolean(ctx, "autologin", autoLogin);
            store.putBoolean(ctx, "isguest", false);
            store.putString(ctx, "username", username);
            store.putString(ctx, "token", cc.getToken());
            store.putLong(ctx, "userid", cc.getUserId());
        }

        return r;
    }

    @Override
    public String getMessage(ServerResponse resp) {
        // A login supplies no message text.
        return null;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
