/*
 * Builds a Game from a map shaped like the server's game fields and checks how its gameData is
 * read. A Moves line holds dash-separated fields: from, to, promoted piece, a flag, captured
 * piece, two more flags, and the moving piece. A LegMove line is grouped by starting square.
 */
package com.weldania.chesstime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void serverGameDataGivesNotationPromotionCheckAndLegalMovesPerSquare() {
		Map map = new HashMap();
		map.put("gameState", "ACTIVE");
		map.put("inCheck", "true");
		map.put("gameData", "Moves:E2-E4--false--false-false-WP,E1-G1--false--false-false-WK,D7-E8-WQ-true-BR-false-false-WP\n"
				+ "LegMove:A8-A7,A8-B7");
		Game game = new Game(map);
		assertTrue(game.isInCheck());
		// Moves are numbered from 1, so getMove(1) is the first.
		assertEquals("e2-e4", game.getMove(1).toNotation());
		// A king move from E1 to G1 is written as castling.
		assertEquals("O-O", game.getMove(2).toNotation());
		// A captured piece in the fifth field puts x in the notation.
		assertEquals("d7xe8", game.getMove(3).toNotation());
		assertEquals(Piece.WHITE_QUEEN, game.getMove(3).getPromotedPiece());
		assertNull(game.getMove(1).getPromotedPiece());
		assertEquals(2, game.getLegMovesFor(Square.findByName("A8")).size());
		// G1 has no LegMove entry, so its list is empty rather than null.
		assertEquals(0, game.getLegMovesFor(Square.findByName("G1")).size());
	}
}
