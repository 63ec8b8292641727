/*
 * Request that offers a draw in a game by posting an empty body to the offerDraw path for the
 * game's id, then returns a localized draw-offered message.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class OfferDrawRequest implements Request {
    private Game game = null;

    private Context context = null;

    public OfferDrawRequest(Game game) {
        this.game = game;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        // Stored for getMessage's string lookup, so buildRequest must run first.
        this.context = context;
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        return client.post("/jgame/offerDraw/" + game.getGameId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        return context.getString(StringIds.drawOffered);
    }
}
