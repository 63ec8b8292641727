/*
 * Callbacks for a made move, a request to open analysis, and board changes.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.Square;

public interface GameEventListener {
	
	public void onMove(Piece piece, Square from, Square to);
	public void openAnalysis();
	public void onBoardChanged();

}
