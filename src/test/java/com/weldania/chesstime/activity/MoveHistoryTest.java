/*
 * Plays five moves and checks the move list, then steps through them on the history board with its
 * four buttons and its seek bar. texts() and shown() turn the screens into strings, so each step
 * compares the move number, the notation and whether the prior and next buttons are enabled. After
 * the opponent moves on the server, the history board is opened again and must hold six moves, and
 * the analysis it opens must start from the position shown.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveHistoryTest {

	/**
	 * Walks the views depth-first; each TextView adds its text and "|", and groups add only their
	 * children, so a row with "1.", "e2-e4" and an empty text gives "1.|e2-e4||".
	 */
	private static String texts(View view) {
		String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	/** Move number and notation shown, then whether prior and next are enabled. */
	private static String shown(MoveHistoryBoardActivity board) {
		String s = texts(board.findViewById(Ids.move_number)) + texts(board.findViewById(Ids.move_notation));
		// "+" or "-" for prior and then next; "3.|b1-c3|+-" means the last move is shown, so only
		// prior is enabled.
		return s + (board.findViewById(Ids.prior_button).isEnabled() ? "+" : "-") + (board.findViewById(Ids.next_button).isEnabled() ? "+" : "-");
	}

	private static String tap(MoveHistoryBoardActivity board, int button) {
		board.findViewById(button).performClick();
		return shown(board);
	}

	private static ActivityController<MoveHistoryBoardActivity> history(GameRun run, int moves) {
		ActivityController<MoveHistoryBoardActivity> board = run.screen(Ids.gameMoveHistory, MoveHistoryBoardActivity.class);
		// The seek bar reaches the move count only when the whole history is loaded, so tests wait
		// on it before reading the board.
		AppRun.waitFor(() -> ((SeekBar) board.get().findViewById(Ids.move_seek_bar)).getProgress() == moves);
		return board;
	}

	@Test
	public void theMoveListAndTheHistoryBoardStepThroughTheMovesPlayed() {
		GameRun run = new GameRun("Y", "Y").play("E2-E4", "D7-D5", "E4-D5", "D8-D5", "B1-C3");
		GameActivity game = run.open();

		ActivityController<MoveListActivity> moveList = run.screen(Ids.gameMoveList, MoveListActivity.class);
		ListView list = moveList.get().findViewById(Ids.move_list_view);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += texts(list.getAdapter().getView(i, null, list)) + "\n";
		}
		// The list shows the newest move first, and each black move is shown as " ... " under its
		// number.
		assertEquals("3.|b1-c3||\n| ... |d8xd5|\n2.|e4xd5||\n| ... |d7-d5|\n1.|e2-e4||\n", rows);

		// Closes the list screen so the game screen is in front again before the next screen is
		// opened.
		run.back(moveList);

		ActivityController<MoveHistoryBoardActivity> screen = history(run, 5);
		MoveHistoryBoardActivity board = screen.get();
		assertEquals("3.|b1-c3|+-", shown(board));
		assertEquals("2...|d8xd5|++", tap(board, Ids.prior_button));
		// Move 2... d8xd5 took a pawn, so the captured piece image holds a bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) board.findViewById(Ids.captured_image)).getDrawable()).getBitmap());
		// first shows the start position, also when it is shown already
		assertEquals("||-+", tap(board, Ids.first_button));
		assertEquals("1.|e2-e4|++", tap(board, Ids.next_button));
		assertEquals("||-+", tap(board, Ids.prior_button));
		assertEquals("||-+", tap(board, Ids.first_button));
		// The start position is progress 0, so progress counts half-moves.
		assertEquals(0, ((SeekBar) board.findViewById(Ids.move_seek_bar)).getProgress());
		assertEquals("3.|b1-c3|+-", tap(board, Ids.last_button));
		((SeekBar) board.findViewById(Ids.move_seek_bar)).setProgress(3);
		assertEquals("2.|e4xd5|++", shown(board));

		// after the opponent's next move only the new position is fetched, and the history
		// board hands the position shown to the analysis
		AppRun.post("/jgame/move/" + run.id, run.oppToken, "move", "G8-F6", "gac", 1);
		run.back(screen);
		AppRun.waitFor(() -> texts(game.findViewById(Ids.statusText)).startsWith("Your turn"));
		// The new move arrives only on the server, so the game screen's "Your turn" status is
		// awaited before the board is opened again with six moves.
		board = history(run, 6).get();
		assertEquals("3...|g8-f6|+-", shown(board));
		assertEquals(6, board.getMoveList().size());
		shadowOf(board).clickMenuItem(Ids.menu_analyze);
		List position = (List) AppRun.next(board, AnalyzeGameActivity.class).getPositionHistory().get(0);
		// 32 pieces minus the two pawns taken by e4xd5 and d8xd5 leaves 30; the first entry of the
		// analysis history is the position handed over.
		assertEquals(30, position.size());
		assertTrue(position.contains(new PieceOnSquare(Piece.BLACK_KNIGHT, Square.findByName("F6"))));
		assertTrue(position.contains(new PieceOnSquare(Piece.BLACK_QUEEN, Square.findByName("D5"))));
	}
}
