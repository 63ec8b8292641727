/*
 * Request that asks the server to email a verification code; no fields are sent. It returns a
 * fixed notice that the code was sent.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class SendVerificationCodeRequest implements Request {

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        return client.post("/juser/pgnmail/sendcode", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return "A verification code has been sent to your email.";
    }
}
