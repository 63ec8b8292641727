package com.weldania.chesstime.chess;

/**
 * Declaration order must match Piece's pairs, since Piece.of indexes by ordinal.
 */
public enum PieceType 
{
	/**
	 * The pawn (♙/♟).
	 */
    PAWN,
    
    /**
     * The knight (♘/♞).
     */
    KNIGHT,
    
    /**
     * The bishop (♗/♝).
     */
    BISHOP,
    
    /**
     * The rook (♖/♜).
     */
    ROOK,
    
    /**
     * The queen (♕/♛).
     */
    QUEEN,
    
    /**
     * The king (♔/♚).
     */
    KING
}
