package com.weldania.chesstime.chess;

/**
 * Keep this order: Piece.of uses the ordinal, so BLACK is 0 and WHITE is 1.
 */
public enum Side 
{
	/**
	 * Black side.
	 */
    BLACK,
    
    /**
     * White side.
     */
    WHITE
}
