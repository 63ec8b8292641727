/*
 * Turns raw generator output into legal moves. generateMoves picks the generator for a piece type.
 * removeSelfCheckMoves replays each move on a copied piece list and drops those that leave the own
 * king reachable. removeIllegalCastles then drops castles whose passed-over square did not
 * survive. The generators call back into pieceAt, hasPieceType and isAttackedBy with the same
 * piece list, and the isChecking flag stops the recursion between king generation and attack
 * detection.
 */
package com.weldania.chesstime.moves;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LegalMoves {

	private List pieces;
	/**
	 * Set while isAttackedBy runs. Nested calls return false at once, so generating a king's moves
	 * inside an attack check cannot recurse without end.
	 */
	private boolean isChecking = false;

	public LegalMoves(List pieces) {
		this.pieces = pieces;
	}

	public Piece pieceAt(Square s, List pieceList) {
		for (Iterator iter = pieceList.iterator(); iter.hasNext();) {
			PieceOnSquare pos = (PieceOnSquare) iter.next();
			if((pos.getSquare() != null) && pos.getSquare().equals(s))
				return pos.getPiece();
		}
		return null;
	}

	/**
	 * The order matters: castle filtering tests whether the midpoint square is still in the list,
	 * so self-check filtering has to run first.
	 */
	public List legalMovesFor(PieceOnSquare mover) {
		List moves = generateMoves(mover, pieces);
		removeSelfCheckMoves(moves, mover, pieces);
		removeIllegalCastles(moves, mover, pieces);
		return moves;
	}

	/**
	 * True as soon as any piece of the given side can reach square; reached squares are compared
	 * with ==, not equals.
	 */
	protected boolean isAttackedBy(Square square, Side side, List pieceList) {
		if(isChecking == true)
			return false;
		isChecking = true;
		try {
			for (Iterator iter = pieceList.iterator(); iter.hasNext();) {
				PieceOnSquare pos = (PieceOnSquare) iter.next();
				if (pos.getPiece().side == side) {
					List moves = generateMoves(pos, pieceList);
					for (Iterator iter2 = moves.iterator(); iter2.hasNext();) {
						if ((Square) iter2.next() == square) {
							return true;
						}
					}
				}
			}
		} finally {isChecking = false;}
		return false;
	}

	public boolean hasPieceType(Square square, PieceType type, List pieces) {
		Piece p = pieceAt(square, pieces);
		return (p != null) && (p.type == type); 
	}

	private PieceOnSquare findPlacement(List pieces, Square square) {
		for (Iterator iter = pieces.iterator(); iter.hasNext();) {
			PieceOnSquare pieceOnSquare = (PieceOnSquare) iter.next();
			if (pieceOnSquare.getSquare().equals(square))
				return pieceOnSquare;
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "unchecked" })
	private Square findKingSquare(PieceOnSquare mover, List pieces) {
		for (Iterator iter2 = pieces.iterator(); iter2.hasNext();) {
			PieceOnSquare pos = (PieceOnSquare) iter2.next();
			if ((pos.getPiece().type == PieceType.KING) &&
					(pos.getPiece().side == mover.getPiece().side))
				return pos.getSquare();
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "unchecked" })
	private void makeMove(List pieces, PieceOnSquare mover, Square move) {
		Square captured = move;
		// A pawn that changes column onto an empty square is capturing en passant, and the taken
		// pawn sits on the mover's row in the target column. For example, a pawn moving from row 3
		// column 4 to row 2 column 5 removes the piece on row 3 column 5.
		if (findPlacement(pieces, move) == null)
			if (mover.getPiece().type == PieceType.PAWN)
				if (mover.getSquare().column != move.column)
					captured = Square.at(mover.getSquare().row, move.column); // en passant
		pieces.remove(findPlacement(pieces, captured));
		pieces.remove(mover);
		pieces.add(new PieceOnSquare(mover.getPiece(), move));
	}
	
	@SuppressWarnings("unchecked")
	private void removeIllegalCastles(List moves, PieceOnSquare mover, List pieces) {
		Square ownKingSquare = findKingSquare( mover, pieces);
		if(ownKingSquare == null)
			return;

		if(mover.getPiece().type != PieceType.KING)
			return;
		
		Set ignoreMoves = new HashSet();
		for (Iterator iter = moves.iterator(); iter.hasNext();) {
			Square testMove = (Square) iter.next();
			// Only two-column king moves are castles. A king on column 4 moving to 6 checks column
			// 5, and moving to 2 checks column 3. The castle is dropped unless that midpoint is
			// itself still a legal move.
			if(Math.abs(testMove.column - mover.getSquare().column) != 2)
				continue;
			
			Square kingSquare = mover.getSquare();
			int kingColumn = kingSquare.column;
			int moveColumn = testMove.column;
			Square midPoint = Square.at(kingSquare.row, (kingColumn + 1));
			if(kingColumn > moveColumn ) 
				midPoint = Square.at(kingSquare.row, (kingColumn - 1));
			
			if(moves.contains(midPoint))
				continue;
			
			ignoreMoves.add(testMove);
		}
		moves.removeAll(ignoreMoves);
	}
	
	/**
	 * True when any piece not on the mover's side can reach target on the given board.
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	private boolean isThreatened(Square target, PieceOnSquare mover, List pieces) {
		for (Iterator iter = pieces.iterator(); iter.hasNext();) {
			PieceOnSquare pos = (PieceOnSquare) iter.next();
			if(pos.getPiece().side == mover.getPiece().side)
				continue;
			
			List moves = generateMoves(pos, pieces);
			for (Iterator iter2 = moves.iterator(); iter2.hasNext();) {
				Square square = (Square) iter2.next();
				if (square == target)
					return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private void removeSelfCheckMoves(List moves, PieceOnSquare mover, List pieces) {
		// Rejected moves are collected and removed after the loop, so the list is not modified
		// while it is being iterated.
		Set ignoreMoves = new HashSet();
		Square ownKingSquare = findKingSquare(mover, pieces);
		if(ownKingSquare == null)
			return;
		
		for (Iterator iter = moves.iterator(); iter.hasNext();) {
			Square move = (Square) iter.next();
			// Each candidate runs on a fresh copy, so the real pieces list stays unchanged. The
			// king square is looked up again because the mover may be the king itself.
			List future = new ArrayList(pieces);
			makeMove(future, mover, move);
			ownKingSquare = findKingSquare( mover, future);
			if(ownKingSquare == null)
				continue;

			if (isThreatened(ownKingSquare, mover, future))
				ignoreMoves.add(move);
		}
		moves.removeAll(ignoreMoves);
	}
	
	/**
	 * Each piece type selects one generator, and every generator shares this LegalMoves and the
	 * given list, which may be a hypothetical copy.
	 */
	private List generateMoves(PieceOnSquare mover, List pieces) {
		Piece piece = mover.getPiece();

		MoveGenerator generator = null;
		
		if(piece.type == PieceType.BISHOP)
			generator = new BishopMoves(this, pieces);
		
		if(piece.type == PieceType.ROOK)
			generator = new RookMoves(this, pieces);
		
		if(piece.type == PieceType.QUEEN)
			generator = new QueenMoves(this, pieces);
		
		if(piece.type == PieceType.KNIGHT)
			generator = new KnightMoves(this, pieces);
		
		if(piece.type == PieceType.KING)
			generator = new KingMoves(this, mover, pieces);
		if(piece.type == PieceType.PAWN)
			generator = new PawnMoves(this, mover, pieces);
		
		return generator.findMoves(mover.getSquare(), piece);
	}
}
