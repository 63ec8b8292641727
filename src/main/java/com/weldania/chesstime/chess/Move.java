/*
 * Records one move: its start and end squares, the moving piece, any captured or promoted piece
 * and some flags. It renders the move as short text such as "e2-e4", and it is Serializable so it
 * can be stored or passed on together with its pieces and squares.
 */
package com.weldania.chesstime.chess;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Move implements Serializable
{	
	private Square from = null;
	private Square to = null;
	boolean special;
	Piece movedPiece;
	/**
	 * Null when nothing was taken; toNotation and getCapturedBitmap rely on that.
	 */
	Piece captured;
	Piece promotedPiece;
	boolean flagged;
	boolean check;
	
	
	public Move(Square from,Square to)
	{
		this.setFrom(from);
		this.setTo(to);
	}
	
	public Piece getPromotedPiece()
	{
		return promotedPiece;
	}

	public void setPromotedPiece(Piece promotedPiece)
	{
		this.promotedPiece = promotedPiece;
	}

	public void setFrom(Square sq)
	{
		from = sq;
	}
	
	public void setCheck(boolean value)
	{
		this.check = value;
	}
	public Piece getCaptured()
	{
		return captured;
	}

	public void setCaptured(Piece captured)
	{
		this.captured = captured;
	}

	public void setTo(Square sq)
	{
		to = sq;
	}
	public void setSpecial(boolean value)
	{
		this.special = value;
	}
	public void setMovedPiece(Piece p)
	{
		this.movedPiece = p;
	}

	public void setFlagged(boolean value)
	{
		this.flagged = value;
	}


	public boolean isSpecial() 
	{
	    return special;
	}
	
	public Square getFrom()
	{
		return from;
	}
	
	public Square getTo()
	{
		return to;
	}
	/**
	 * Joins the squares with "x" for a capture or "-" otherwise, then lowercases, so E2 to E4
	 * gives "e2-e4" and a capture from e4 on d5 gives "e4xd5". A king moving from e1 or e8 to the
	 * g or c file returns "O-O" or "O-O-O" instead. That check needs movedPiece to be set; without
	 * it the plain form is used.
	 */
	public String toNotation()
	{
		String sep = captured != null? "x" : "-";
		
		String retVal = from + sep + to;
		
		if (movedPiece != null)
		{
			if (movedPiece.type == PieceType.KING)
			{
				if (from == Square.E8 && to == Square.G8) return "O-O";
				if (from == Square.E8 && to == Square.C8) return "O-O-O";
				
				if (from == Square.E1 && to == Square.G1) return "O-O";
				if (from == Square.E1 && to == Square.C1) return "O-O-O";
			}
		}
		return retVal.toLowerCase();
	}
	
	/**
	 * Null when no piece was captured; otherwise the captured piece's image, which itself stays
	 * null until its piece set is loaded.
	 */
	public Bitmap getCapturedBitmap()
	{
		return captured == null? null : captured.getImage();
	}

	@Override
	public String toString()
	{
		return from + " -> " + to + " P:" + movedPiece + " cap:" + captured;
	}
}
