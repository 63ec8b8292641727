/*
 * Runs LegalMoves directly on pieces parsed by Game.parsePieces, with no screen involved. The
 * targets of one piece are compared as a sorted, space-separated string of square names. The cases
 * cover sliding pieces stopping at blockers, knight and king patterns, removal of moves that leave
 * the own king attacked, castling conditions, and pawn steps and captures.
 */
package com.weldania.chesstime.moves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.game.Game;

import org.junit.Test;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Boards are written as the server's "Board:" text. No pawn stands where en passant is looked up
 * (white on rank 5, black on rank 4); that path needs the analysis screen, see
 * AnalyzeChessBoardViewTest.
 */
public class LegalMovesTest {

	/** Legal targets of the piece on from, sorted and joined by spaces. */
	private static String moves(String board, String from) {
		List pieces = Game.parsePieces(board);
		for (Iterator iter = pieces.iterator(); iter.hasNext();) {
			PieceOnSquare pos = (PieceOnSquare) iter.next();
			if (pos.getSquare().getName().equals(from)) {
				// The TreeSet sorts names by letter, then digit, so the string does not depend on
				// the order LegalMoves returns squares in.
				TreeSet names = new TreeSet();
				for (Object square : new LegalMoves(pieces).legalMovesFor(pos))
					names.add(((Square) square).getName());
				return String.join(" ", names);
			}
		}
		// An unknown square throws, so a mistyped square fails the test instead of comparing
		// against an empty result.
		throw new IllegalArgumentException(from);
	}

	@Test
	public void piecesMoveInTheirPatternsUntilBlocked() {
		String board = "D4=WR,D6=WP,G4=BN,B1=WN,F1=WB,H1=WK,A8=BK";
		// the rook stops before its own pawn and on the knight it takes
		assertEquals("A4 B4 C4 D1 D2 D3 D5 E4 F4 G4", moves(board, "D4"));
		assertEquals("A3 C3 D2", moves(board, "B1"));
		// From F1 the bishop runs to A6 on one diagonal and to H3 on the other.
		assertEquals("A6 B5 C4 D3 E2 G2 H3", moves(board, "F1"));
		// H2 is covered by the knight on G4
		assertEquals("G1 G2", moves(board, "H1"));
		assertEquals("A7 B7 B8", moves(board, "A8"));
	}

	@Test
	public void movesThatLeaveTheOwnKingInCheckAreRemoved() {
		String check = "E1=WK,A2=WR,E8=BR,A8=BK";
		List pieces = Game.parsePieces(check);
		// E1 lies on the e-file covered by the rook on E8. A2 is reached by no black piece.
		assertTrue(new LegalMoves(pieces).isAttackedBy(Square.E1, Side.BLACK, pieces));
		assertFalse(new LegalMoves(pieces).isAttackedBy(Square.A2, Side.BLACK, pieces));
		// Blocking on E2 is the rook's only move; any other leaves E1 attacked.
		assertEquals("E2", moves(check, "A2"));
		// E2 stays on the covered file, which leaves the king D1, D2, F1 and F2.
		assertEquals("D1 D2 F1 F2", moves(check, "E1"));
		// a bishop pinned on the e-file cannot move at all
		assertEquals("", moves("E1=WK,E2=WB,E8=BR,A8=BK", "E2"));
	}

	@Test
	public void castlingNeedsHomeRookEmptyPathAndNoAttack() {
		String home = "E1=WK,A1=WR,H1=WR,A8=BK";
		// With both rooks at home and nothing between, C1 and G1 join the ordinary king steps.
		assertEquals("C1 D1 D2 E2 F1 F2 G1", moves(home, "E1"));
		assertEquals("C8 D7 D8 E7 F7 F8 G8", moves("E8=BK,A8=BR,H8=BR,A1=WK", "E8"));
		// Without a rook on H1 there is no G1.
		assertEquals("C1 D1 D2 E2 F1 F2", moves("E1=WK,A1=WR,A8=BK", "E1"));
		// A knight on B1 blocks the long side, so C1 is gone.
		assertEquals("D1 D2 E2 F1 F2 G1", moves(home + ",B1=WN", "E1"));
		// passing through an attacked square, on either side
		assertEquals("C1 D1 D2 E2", moves(home + ",F8=BR", "E1"));
		assertEquals("E2 F1 F2 G1", moves(home + ",D8=BR", "E1"));
		// in check
		assertEquals("D1 D2 F1 F2", moves(home + ",E6=BR", "E1"));
	}

	@Test
	public void pawnsStepForwardOnEmptySquaresAndTakeDiagonally() {
		String kings = "H1=WK,A8=BK,";
		// From rank 2 a white pawn may step one or two squares; from rank 3 it may step only one.
		assertEquals("E3 E4", moves(kings + "E2=WP", "E2"));
		assertEquals("E4", moves(kings + "E3=WP", "E3"));
		assertEquals("E3", moves(kings + "E2=WP,E4=BN", "E2"));
		// A piece directly in front blocks both steps.
		assertEquals("", moves(kings + "E2=WP,E3=BN", "E2"));
		// Diagonal moves are captures of enemy pieces only: the black knight on D3 can be taken,
		// the white knight on F3 cannot.
		assertEquals("D3 E3 E4", moves(kings + "E2=WP,D3=BN,F3=WN", "E2"));
		// Black pawns move toward rank 1, two squares from rank 7.
		assertEquals("D5 D6", moves(kings + "D7=BP", "D7"));
		assertEquals("D5", moves(kings + "D6=BP", "D6"));
	}
}
