/*
 * Orders pieces by descending value, so a queen (40) sorts before a pawn (1).
 */
package com.weldania.chesstime.chess;

import java.util.Comparator;

public class PieceValueComparator implements Comparator<Piece>
{

	@Override
	public int compare(Piece p1, Piece p2)
	{		
		return compareByValue(p1,p2);
	}
	
	public int compareByValue(Piece p1, Piece p2)
	{		
		// compare(pawn, queen) is 40 - 1 = 39, which is positive, so the queen comes first; values
		// this small cannot overflow.
		return p2.value - p1.value;
	}
	
}
