/*
 * Pairs a piece with the square it stands on as a value object, with equality and hashing over
 * both fields so pairs work in sets and as map keys.
 */
package com.weldania.chesstime.chess;

import java.io.Serializable;

public class PieceOnSquare implements Serializable
{
	private Piece piece;
	private Square square;
	
	public PieceOnSquare(Piece piece,Square square)
	{
		this.piece = piece;
		this.square = square;
	}

	public Piece getPiece()
	{
		return piece;
	}

	public Square getSquare()
	{
		return square;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		PieceOnSquare other = (PieceOnSquare) obj;
		
		// Pieces are enum constants, so identity comparison is enough; squares are compared by row
		// and column through Square.equals.
		if (this.piece != other.piece) return false;
		
		if (!this.square.equals(other.square)) return false;
		
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		
		// Combines both fields the same way equals compares them, so equal pairs hash alike.
		result = prime * result + ((piece == null) ? 0 : piece.hashCode());
		result = prime * result + ((square == null) ? 0 : square.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		return this.piece + " is on " + this.square;
	}
	
}
