/*
 * Produces king offsets for MoveGenerator.findMoves. It always offers the eight single steps. It
 * adds a two-column castling step when the king stands on its home square and is not attacked, a
 * rook sits in the corner, and the squares between are empty. Attack detection goes back through
 * LegalMoves.isAttackedBy, which generates the opposing side's moves and so can re-enter this
 * class; the isChecking flag in LegalMoves ends that loop.
 */
package com.weldania.chesstime.moves;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;

import java.util.ArrayList;
import java.util.List;

public class KingMoves extends MoveGenerator {

	private PieceOnSquare king;

	public KingMoves(LegalMoves rules, PieceOnSquare k, List pieces) {
		super(rules, pieces);
		king = k;
	}
	
	@Override
	protected List getOffsets() {
		Piece piece = king.getPiece();
		Square square = king.getSquare();

		Offset north = new Offset(1, 0, false);
		Offset west = new Offset(0, -1, false);
		Offset south = new Offset(-1, 0, false);
		Offset east = new Offset(0, 1, false);

		Offset ne = new Offset(1, 1, false);
		Offset nw = new Offset(1, -1, false);
		Offset se = new Offset(-1, 1, false);
		Offset sw = new Offset(-1, -1, false);

		List offsets = new ArrayList();
		offsets.add(north);
		offsets.add(west);
		offsets.add(south);
		offsets.add(east);

		offsets.add(ne);
		offsets.add(nw);
		offsets.add(se);
		offsets.add(sw);

		Offset queenSide;
		Square rookSquare;
		Square[] emptySpaces;

		// Castling is considered only from E8 or E1 and only while the opposing side does not
		// attack that square; otherwise just the eight steps are returned.
		if (piece.side == Side.BLACK) {
			if (rules.isAttackedBy(square, Side.WHITE, pieces) || !square.equals(Square.E8))
				return offsets;
			// King-side castling needs a rook on the H corner with F and G empty; the offset moves
			// the king two columns up.
			addCastleMove(offsets, new Offset(2, 0, false), Square.H8, Square.F8, Square.G8);
			queenSide = new Offset(-2, 0, false);
			rookSquare = Square.A8;
			emptySpaces = new Square[] { Square.B8, Square.C8, Square.D8 };
		} else {
			if (rules.isAttackedBy(square, Side.BLACK, pieces) || !square.equals(Square.E1))
				return offsets;
			addCastleMove(offsets, new Offset(2, 0, false), Square.H1, Square.F1, Square.G1);
			queenSide = new Offset(-2, 0, false);
			rookSquare = Square.A1;
			emptySpaces = new Square[] { Square.B1, Square.C1, Square.D1 };
		}
		// Queen-side castling needs a rook on the A corner with B, C and D empty; the offset moves
		// the king two columns down.
		addCastleMove(offsets, queenSide, rookSquare, emptySpaces);

		return offsets;
	}

	/**
	 * Adds the offset only when a rook stands on rookSquare and every listed square is empty; the
	 * first occupied square returns without adding anything.
	 */
	private void addCastleMove(List offsets, Offset offset,  
			Square rookSquare, Square ...emptySpaces) {
		if(rules.hasPieceType(rookSquare, PieceType.ROOK, pieces) ) {
			for (Square square : emptySpaces)
				if (rules.pieceAt(square, pieces) != null)
					return;
			offsets.add(offset);
		}
	}

}
