/*
 * Base class for the per-piece generators. A subclass returns Offsets, and findMoves steps from
 * the start square along each one, checking squares against the pieces list that LegalMoves passed
 * in. Own pieces block without being added, while opposing pieces are added and stop the ray. No
 * check test happens here; LegalMoves filters the result.
 */
package com.weldania.chesstime.moves;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.GameDataSource;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Square;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MoveGenerator {

	protected List pieces;
	protected LegalMoves rules;
	
	abstract List getOffsets();

	public MoveGenerator(LegalMoves rules, List pieces) {
		this.rules = rules;
		this.pieces = pieces;
	}

	/**
	 * rowDelta is added to the row and columnDelta to the column; a null result is taken by
	 * findMoves as the end of the ray.
	 */
	protected Square step(Square s, Offset offset) {
		return Square.at(s.row+offset.rowDelta, s.column+offset.columnDelta);
	}

	public List findMoves(Square start, Piece piece) {

		List moves = new ArrayList();
		List offsets = getOffsets();

		for (Iterator iter = offsets.iterator(); iter.hasNext();) {
			Offset offset = (Offset) iter.next();
			boolean keepGoing = true;
			Square square = start;

			while (keepGoing) {
				square = step(square, offset);

				if (square != null) {
					Piece pieceAtSquare = rules.pieceAt(square, pieces);

					if ((pieceAtSquare == null) || 
							(pieceAtSquare.side != piece.side)) {
						moves.add(square);
					}

					// Non-sliding offsets stop after one step; sliding ones continue until an
					// occupied square or the board edge.
					keepGoing = offset.slides;
					if (pieceAtSquare != null) keepGoing = false;
				} else {
					keepGoing = false;
				}
			}
		}

		return moves;
	}



	/**
	 * Returns true when the square beside s was empty in the earlier board state and a pawn then
	 * stood two rows further along colorOffset. That means the neighbour has just made its double
	 * step; for black on row 4 the earlier pawn row is 6, and for white on row 3 it is row 1. Any
	 * exception yields false.
	 */
	public boolean isEnPassant(Square s, Offset off, int colorOffset) {
		try {
			GameDataSource game = (GameDataSource)BaseActivity.getCurrent();

			Square attackedSquare = step(s, off);
			Square altAttackedSquare = Square.at(attackedSquare.row
					+ colorOffset + colorOffset, 
					attackedSquare.column);

			List prevMoveState = null;

			// most recent earlier board state that differs from the current pieces
			List boardStates = game.getPositionHistory();
			// Walks back from the entry before the latest one. If every entry equals pieces, the
			// oldest is kept, and prevMoveState stays null only when the history holds fewer than
			// two states.
			for (int i = boardStates.size() - 2; i >= 0; i--) {
				prevMoveState = (List) boardStates.get(i);
				if (!prevMoveState.equals(pieces))
					break;
			}

			// Without an earlier state, any legal move from s into the neighbour's column counts
			// as en passant.
			if (prevMoveState == null) {	
				List moves = game.getLegalMovesFrom(s);		
				for (int i = 0; i < moves.size(); i++) {
					Move checkNextMove = (Move) moves.get(i);
					Square moveSquare = checkNextMove.getTo();

					if (attackedSquare.getColumn() == moveSquare.getColumn())
						return true;
				}
				return false;
			}

			Piece attacked = rules.pieceAt(attackedSquare, prevMoveState);
			Piece alt = rules.pieceAt(altAttackedSquare, prevMoveState);
			return ((attacked == null)
					&& (alt != null) 
					&& (alt.type == PieceType.PAWN)); 
		} catch (Exception e) {
		}
		return false;
	}

	public Piece pieceAt(Square s, Offset off) {
		Square nextStep = step(s, off);
		return rules.pieceAt(nextStep, pieces);
	}
}
