/*
 * Checks the analysis screen opened from a game: moves tried by tapping the board, stepping back,
 * rotating and reopening the screen. The `tap` helper drives the board by touch and `shown` reads
 * the last step of the position history, so each assertion compares a compact string such as
 * "2:[B1, F3]>". `tap` lays out and draws the board before each batch of touches, because the
 * touch handling works from the drawn square size. The second test checks that the move list
 * offers analysis only for games whose settings allow it.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.board.AnalyzeChessBoardView;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	/** Taps squares where they are drawn with white at the bottom, on a 400 px board. */
	private static void tap(AnalyzeGameActivity analysis, String... names) {
		AnalyzeChessBoardView board = analysis.findViewById(Ids.board);
		// A 400 px layout gives 50 px squares. The square at index i spans i*50 to i*50+49, so
		// index*50+25 lands in its centre. For example, index 6 gives 325.
		board.layout(0, 0, 400, 400);
		board.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		for (String name : names) {
			Square s = Square.findByName(name);
			board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s.column * 50 + 25, s.row * 50 + 25, 0));
		}
	}

	/** The step shown, where the piece stands in it, and whether forward is offered. */
	private static String shown(AnalyzeGameActivity analysis, Piece piece) {
		List steps = analysis.getPositionHistory();
		Set<String> squares = new TreeSet<String>();
		// Only the newest step is read. Stepping back shortens the history list, which is why a
		// back click turns "2:" into "1:".
		for (Object o : (List) steps.get(steps.size() - 1)) {
			PieceOnSquare p = (PieceOnSquare) o;
			if (p.getPiece() == piece) {
				squares.add(p.getSquare().getName());
			}
		}
		// The TreeSet sorts the square names, so the text does not depend on the board's piece
		// order. A trailing ">" means the forward button is visible.
		return (steps.size() - 1) + ":" + squares + (analysis.findViewById(Ids.forwardButton).getVisibility() == View.VISIBLE ? ">" : "");
	}

	@Test
	public void movesAreTriedTakenBackOnARotatedBoardAndKept() {
		GameRun run = new GameRun("Y", "Y").play("E2-E4", "E7-E5");
		run.open();
		ActivityController<AnalyzeGameActivity> screen = run.screen(Ids.gameAnalyze, AnalyzeGameActivity.class);
		AnalyzeGameActivity analysis = screen.get();
		// Step 0 is the game's current position, with both kings' pawns already moved, not the
		// initial array.
		assertEquals("0:[B1, G1]", shown(analysis, Piece.WHITE_KNIGHT));

		// Knight G1-F3, then knight B8-C6. Two tapped moves make two steps after step 0.
		tap(analysis, "G1", "F3", "B8", "C6");
		assertEquals("2:[B1, F3]", shown(analysis, Piece.WHITE_KNIGHT));
		analysis.findViewById(Ids.backButton).performClick();
		assertEquals("1:[B1, F3]>", shown(analysis, Piece.WHITE_KNIGHT));

		// rotated, the square drawn where G8 was is B1
		shadowOf(analysis).clickMenuItem(Ids.menuRotate);
		tap(analysis, "G8", "F6");
		// From step 1 the new move B1-C3 replaces the tried C6 reply. Step 2 now holds both white
		// knights developed and the black knights back on B8 and G8.
		assertEquals("2:[C3, F3]", shown(analysis, Piece.WHITE_KNIGHT));
		assertEquals("2:[B8, G8]", shown(analysis, Piece.BLACK_KNIGHT));

		// Leaving and reopening the analysis must bring back the tried line at step 2, with its
		// earlier step still reachable by back.
		run.back(screen);
		analysis = run.menu(Ids.gameAnalyze, AnalyzeGameActivity.class);
		assertEquals("2:[C3, F3]", shown(analysis, Piece.WHITE_KNIGHT));
		analysis.findViewById(Ids.backButton).performClick();
		assertEquals("1:[B1, F3]>", shown(analysis, Piece.WHITE_KNIGHT));
	}

	@Test
	public void theMoveListOpensTheGameInAnalysisOnlyWhereTheGameAllowsIt() {
		// The second flag is "N" here. The test shows that this value refuses analysis, while "Y"
		// in the second game below allows it.
		GameRun run = new GameRun("Y", "N").play("E2-E4");
		run.open();
		MoveListActivity list = run.menu(Ids.gameMoveList, MoveListActivity.class);
		shadowOf(list).clickMenuItem(Ids.menu_analyze);
		assertEquals("Analysis is not available for this game.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No screen is started when analysis is refused; only the alert appears.
		assertNull(shadowOf(list).getNextStartedActivity());

		GameRun allowed = new GameRun("Y", "Y").play("E2-E4");
		allowed.open();
		list = allowed.menu(Ids.gameMoveList, MoveListActivity.class);
		shadowOf(list).clickMenuItem(Ids.menu_analyze);
		AnalyzeGameActivity analysis = AppRun.next(list, AnalyzeGameActivity.class);
		// As above, analysis starts from the game's position, so the E-pawn already stands on E4.
		assertEquals("0:[A2, B2, C2, D2, E4, F2, G2, H2]", shown(analysis, Piece.WHITE_PAWN));
	}
}
