/*
 * Builds a pawn's offsets from the current board, so findMoves needs no pawn rules of its own. It
 * offers a forward step onto an empty square, a double step from the start row, and diagonal steps
 * only onto opposing pieces. En passant diagonals are confirmed through MoveGenerator.isEnPassant
 * and the game's position history. Black moves toward higher rows, white toward lower ones.
 */
package com.weldania.chesstime.moves;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;

import java.util.ArrayList;
import java.util.List;

public class PawnMoves extends MoveGenerator {

	private PieceOnSquare pawn;

	public PawnMoves(LegalMoves rules, PieceOnSquare p, List pieces) {
		super(rules, pieces);
		pawn = p;
	}

	@Override
	protected List getOffsets() {
		int colorOffset, startRow, enPassantRow;
		boolean onStartRow = false;

		// Black starts on row 1 and can take en passant from row 4; white mirrors this with rows 6
		// and 3.
		if (pawn.getPiece().side == Side.BLACK) {
			colorOffset = 1;
			startRow = 1;
			enPassantRow = 4;
		} else {
			colorOffset = -1;
			startRow = 6;
			enPassantRow = 3;
		}

		Piece piece = pawn.getPiece();
		Square square = pawn.getSquare();
		List offsets = new ArrayList();

		Offset north = new Offset(0, colorOffset, false);
		if (pieceAt(square, north) == null) {
			offsets.add(north);

			Square n = step(square, north);
			if (n != null) {
				// A first step that lands on row 2 (black) or row 5 (white) means the pawn is on
				// its start row. The double step is tried only when the first square was free, and
				// it also needs the square two rows ahead empty.
				if ((colorOffset == 1) && (n.row == startRow + 1)) {
					n = step(n, north);
					onStartRow = true;
				}
					
				if ((colorOffset == -1) && (n.row == startRow - 1)) {
					n = step(n, north);
					onStartRow = true;
				}
					
				if (onStartRow) {
					Offset north2 = new Offset(0, 2 * colorOffset, false);
					if (pieceAt(square, north2) == null) {
						offsets.add(north2);
					}
				}
			}
		}
		Offset nw = new Offset(-1, colorOffset, false);
		Piece atoff = pieceAt(square, nw);
		if ((atoff != null) && (atoff.side != piece.side)) {
			offsets.add(nw);
		}
		Offset ne = new Offset(1, colorOffset, false);
		atoff = pieceAt(square, ne);
		if ((atoff != null) && (atoff.side != piece.side)) {
			offsets.add(ne);
		}

		// En passant needs an opposing pawn directly beside on the same row, isEnPassant
		// confirming that it has just double-stepped, and an empty diagonal square behind it.
		if (square.row == enPassantRow) {
			Offset offRight = new Offset(1, 0, false);
			Piece rightPiece = pieceAt(square, offRight);
			if (isEnPassant(square, offRight, colorOffset)) {
				if ((rightPiece != null) && (rightPiece.type == PieceType.PAWN)) {
					if (rightPiece.side != piece.side) {
						Offset nre = new Offset(1, colorOffset, false);
						if (pieceAt(square, nre) == null) {
							offsets.add(nre);
						}
					}
				}
			}
		}
		if (square.row == enPassantRow) {
			Offset offLeft = new Offset(-1, 0, false);
			Piece leftPiece = pieceAt(square, offLeft);
			if (isEnPassant(square, offLeft, colorOffset)
					&& ((leftPiece != null) && (leftPiece.type == PieceType.PAWN))) {
				if (leftPiece.side != piece.side) {
					Offset nle = new Offset(-1, colorOffset, false);
					if (pieceAt(square, nle) == null) {
						offsets.add(nle);
					}
				}
			}
		}
		 
		return offsets;
	}

}
