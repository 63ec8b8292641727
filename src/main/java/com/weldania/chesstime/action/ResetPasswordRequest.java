/*
 * Request that asks the server to reset a password, sending both the name and the email address.
 * It answers with a localized reset-sent message.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordRequest implements Request {

    private String email;
    private String name;

    private Context context = null;

    public ResetPasswordRequest(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        // Stored for getMessage's string lookup, so buildRequest must run before getMessage.
        this.context = context;
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        requestMap.put("name", name);
        requestMap.put("email", email);

        return client.post("/jlogin/resetPassword", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return context.getString(StringIds.passwordResetSent);
    }
}
