/*
 * Contract through which board code queries legal moves and position history, and reports piece
 * selection, piece requests, position changes and refreshes.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;

import java.util.List;

public interface GameDataSource {
	
	public List getLegalMovesFrom(Square squareIn);
	
	public void onPieceSelected(PieceOnSquare pieceSquare);
	public void askForPiece(Square square, Piece piece);
	public void onPositionChanged(List list, Piece piece);
	
	public List getPositionHistory();
	public void refresh();
	
}
