/*
 * Opens AnalyzeGameActivity on a Game built from server-style gameData and lays the board out at
 * 400 px, giving 50 px squares. Moves are played as touch-down events at square centres. After
 * each sequence the tests read getPositionHistory: its last entry is the shown position and its
 * size counts positions. The cases cover en passant, castling, promotion through the piece dialog,
 * and recovery from a stored history that cannot be restored.
 */
package com.weldania.chesstime.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.weldania.chesstime.activity.AnalyzeGameActivity;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.storage.AnalyzeStorage;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves made by touch on the analysis screen, which is the only place LegalMoves runs. En passant
 * is decided there from the screen's earlier positions (MoveGenerator.isEnPassant reads them
 * through BaseActivity.getCurrent()).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeChessBoardViewTest {

	private AnalyzeGameActivity activity;
	private AnalyzeChessBoardView board;

	private void open(String gameData) {
		// The Game is built from a raw map with state ACTIVE and the given gameData, keyed like
		// the server's game fields.
		Map map = new HashMap();
		map.put("gameState", "ACTIVE");
		map.put("gameData", gameData);
		Intent intent = new Intent().putExtra("game", new Game(map));
		activity = Robolectric.buildActivity(AnalyzeGameActivity.class, intent).setup().get();
		board = (AnalyzeChessBoardView) activity.findViewById(Ids.board);
		// drawing a 400 px board sets 50 px squares
		board.layout(0, 0, 400, 400);
		// Drawing once is what sets the square size. Without it the touches below would not map to
		// squares.
		board.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	private void tap(String... names) {
		for (String name : names) {
			Square s = Square.findByName(name);
			// Each name is one tap at the square's centre, at column*50+25 and row*50+25; for
			// example column 3, row 6 gives x 175, y 325. A move therefore takes two taps: the
			// piece, then its target.
			board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s.column * 50 + 25, s.row * 50 + 25, 0));
		}
	}

	/** The position in front, and how many positions lead up to it. */
	private List shown() {
		List states = activity.getPositionHistory();
		// Each entry of the history is a list of PieceOnSquare, and the last one is on screen.
		return (List) states.get(states.size() - 1);
	}

	private int count() {
		return activity.getPositionHistory().size();
	}

	private boolean has(Piece piece, String square) {
		// A new PieceOnSquare is looked up, so this relies on its equals comparing piece and
		// square.
		return shown().contains(new PieceOnSquare(piece, Square.findByName(square)));
	}

	@Test
	public void enPassantOnlyRightAfterTheDoubleStep() {
		open("Board:E1=WK,E8=BK,E5=WP,D7=BP,F6=BP");
		// F6 to F5 is a single step, taking the history from 1 position to 2.
		tap("F6", "F5");
		assertEquals(2, count());
		// F5 came by a single step: F6 is refused and the second tap on E5 drops the selection
		tap("E5", "F6", "E5");
		assertEquals(2, count());
		// The double step D7-D5 makes 3 positions. E5 taking on D6 right after it makes 4, and the
		// black pawn on D5 disappears.
		tap("D7", "D5", "E5", "D6");
		assertEquals(4, count());
		assertTrue(has(Piece.WHITE_PAWN, "D6"));
		assertFalse(has(Piece.BLACK_PAWN, "D5"));
	}

	@Test
	public void enPassantInTheFirstPositionFollowsTheServersLegalMoves() {
		// With a single position there is no earlier one showing a double step, so the LegMove
		// line decides that E5-D6 is allowed.
		open("Board:E1=WK,E8=BK,E5=WP,D5=BP\nLegMove:E5-D6,E5-E6");
		tap("E5", "D6");
		assertEquals(2, count());
		assertTrue(has(Piece.WHITE_PAWN, "D6"));
		assertFalse(has(Piece.BLACK_PAWN, "D5"));
	}

	@Test
	public void castlingTakesTheRookAndAPawnOnTheLastRankIsPromotedToTheChosenPiece() {
		open("Board:E1=WK,H1=WR,E8=BK,B7=WP");
		// Tapping E1 and then G1 castles short, and the rook moves from H1 to F1 within the same
		// move.
		tap("E1", "G1");
		assertTrue(has(Piece.WHITE_KING, "G1"));
		assertTrue(has(Piece.WHITE_ROOK, "F1"));
		assertFalse(has(Piece.WHITE_ROOK, "H1"));

		tap("B7", "B8");
		// The assertion on B8 shows that item 2 of the promotion dialog is the knight.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(has(Piece.WHITE_KNIGHT, "B8"));
		assertFalse(has(Piece.WHITE_PAWN, "B7"));
		assertFalse(has(Piece.WHITE_PAWN, "B8"));
	}

	@Test
	public void aStoredHistoryThatCannotBeRestoredStartsAgainFromTheGamesBoard() {
		// stored with an index past its positions
		Context app = RuntimeEnvironment.getApplication();
		// An index of 3 on a one-board history cannot be restored, so opening falls back to the
		// game's Board line, leaving one position.
		AnalyzeStorage stored = AnalyzeStorage.getInstance(app, 0);
		stored.setBoards(Collections.singletonList("E1=WK,E8=BK"));
		stored.setCurrentIdx(3);
		stored.setMoveIdx(3);
		stored.save(app);
		open("Board:E1=WK,E8=BK,D2=WP");
		assertEquals(1, count());
		// Only the gameData board has a pawn on D2, so this move succeeding proves the stored
		// board was not used.
		tap("D2", "D4");
		assertEquals(2, count());
		assertTrue(has(Piece.WHITE_PAWN, "D4"));
	}
}
