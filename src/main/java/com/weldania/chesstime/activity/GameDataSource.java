package com.weldania.chesstime.activity;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;

import java.util.List;

/**
 * Lists are raw, so callers and implementers must agree on element types.
 */
public interface GameDataSource {
	
	public List loadList(Square squareIn);
	
	public void saveSettings(PieceOnSquare pieceSquare);
	public void applyChange(Square square, Piece piece);
	public void applyChanges(List list, Piece piece);
	
	public List initActionBar();
	public void refresh();
	
}
