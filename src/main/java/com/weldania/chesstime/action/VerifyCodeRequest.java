/*
 * Request that submits the emailed verification code as the "code" field. It returns a fixed
 * notice that the email was verified.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeRequest implements Request {

    private String code = "";

    public VerifyCodeRequest(String code) {
        this.code = code;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        requestMap.put("code", code);

        return client.post("/juser/pgnmail/verifycode", requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return "Your email has been verified.";
    }
}
