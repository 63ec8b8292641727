/*
 * Request that posts one chess move for a game. The move is sent as text made of the from and to
 * squares joined by a hyphen, with a bracketed letter added for promotions. It shows no message
 * afterwards.
 */
package com.weldania.chesstime.action;

import android.content.Context;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;

import java.util.HashMap;
import java.util.Map;

public class MoveRequest implements Request {

    private Game game = null;
    private Move move = null;

    public MoveRequest(Game game, Move move) {
        this.game = game;
        this.move = move;
    }

    @Override
    public ServerResponse buildRequest(Context context) {
        ChessClient client = ChessClient.getInstance();
        String moveText = move.getFrom() + "-" + move.getTo();

        // A promotion adds a space and a bracketed letter: " (Q)" for a queen, " (R)" rook, " (B)"
        // bishop, " (N)" knight; any other piece type adds nothing.
        if (move.getPromotedPiece() != null) {
            Piece piece = move.getPromotedPiece();

            switch (piece.type) {
                case ROOK:
                    moveText += " (R)";
                    break;

                case QUEEN:
                    moveText += " (Q)";
                    break;

                case BISHOP:
                    moveText += " (B)";
                    break;

                case KNIGHT:
                    moveText += " (N)";
                    break;
            }
        }
        AppUtils.addTrackLog("call:move");
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("move", moveText);
        // gac is sent as the constant 1 with every move.
        requestMap.put("gac", 1);

        return client.post("/jgame/move/" + game.getGameId(), requestMap);
    }

    @Override
    public String getMessage(ServerResponse serverResponse) {
        // Null: a successful move produces no message.
        return null;
    }
}
