/*
 * Request that marks a game as a favourite or unmarks it. The flag goes as the string "true" or
 * "false" in the "star" field.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;

import java.util.HashMap;
import java.util.Map;

public class StarGameRequest implements Request {
    private Game game = null;
    private final boolean starred;

    public StarGameRequest(Game game, boolean star) {
        this.game = game;
        this.starred = star;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        Map<String, Object> requestMap = new HashMap<String, Object>();

        // Concatenation with "" turns the boolean into the text "true" or "false".
        requestMap.put("star", starred + "");

        return client.post("/jgame/star/" + game.getGameId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        // The GameFavorite entry is removed from screen history whichever way the flag went; the
        // returned text then depends on the flag.
        ScreenHistory.getInstance().remove("GameFavorite");
        if (starred) {
            return "This game has been added to your Favorites list.";
        } else {
            return "This game has been removed from your Favorites list.";
        }
    }
}
