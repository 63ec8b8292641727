/*
 * Checks that the piece set and custom square colours chosen on the board setup screen reach both
 * the game board and the analysis board. The test opens a game and goes to the setup screen from
 * the game menu. There it moves to the next piece set, turns on custom colours and sets the light
 * and dark colours through the colour picker dialog, then returns. drawn renders a board into an
 * offscreen bitmap so square colours can be read, and pick drives whichever picker dialog was
 * shown last.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.Square;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoardSetupTest {

	private static final int LIGHT = 0xFF203040;
	private static final int DARK = 0xFF806050;

	/** The colour drawn in the middle of a square, on a 400 px board with white at the bottom. */
	private static int drawn(View board, String square) {
		// The view is laid out before it is drawn so that it has the full 400 by 400 size and
		// fills the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		board.layout(0, 0, 400, 400);
		board.draw(new Canvas(bitmap));
		Square s = Square.findByName(square);
		// At 400 px each of the eight columns and rows is 50 px, so the centre of column c is at c
		// * 50 + 25. A square at column 1, row 5 is read at (75, 275), well away from square
		// edges.
		return bitmap.getPixel(s.column * 50 + 25, s.row * 50 + 25);
	}

	/**
	 * Walks the view tree depth first and collects every SeekBar in layout order. pick relies on
	 * that order putting the red, green and blue bars first.
	 */
	private static void bars(View view, List<SeekBar> found) {
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				bars(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Moves the red, green and blue bars of the colour picker in front to the colour and presses OK. */
	private static void pick(int color) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<SeekBar> rgb = new ArrayList<SeekBar>();
		bars(picker.getWindow().getDecorView(), rgb);
		// Color.red, green and blue each give 0 to 255, so each bar's progress is set directly to
		// one channel value.
		rgb.get(0).setProgress(Color.red(color));
		rgb.get(1).setProgress(Color.green(color));
		rgb.get(2).setProgress(Color.blue(color));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theChosenSetAndColoursShowOnTheGameAndAnalysisBoards() {
		GameRun run = new GameRun("Y", "Y");
		GameActivity game = run.open();
		ActivityController<GameBoardSetupActivity> screen = run.screen(Ids.gameBoardSetup, GameBoardSetupActivity.class);
		GameBoardSetupActivity setup = screen.get();
		setup.findViewById(Ids.pieceNext).performClick();
		setup.findViewById(Ids.useCustomColors).performClick();
		setup.findViewById(Ids.lightColor).performClick();
		pick(LIGHT);
		setup.findViewById(Ids.darkColor).performClick();
		pick(DARK);
		run.back(screen);

		// the set after the first one ("2") is "4", drawn from the G pictures
		assertTrue(Piece.WHITE_KNIGHT.getImage().sameAs(BoardTheme.loadAsset(game, "G/GWKnight.png")));
		View board = game.findViewById(Ids.board_view);
		// Neighbouring squares on rank 3 must show opposite colours: A3 the dark one and B3 the
		// light one.
		assertEquals(DARK, drawn(board, "A3"));
		assertEquals(LIGHT, drawn(board, "B3"));

		ActivityController<AnalyzeGameActivity> analysis = run.screen(Ids.gameAnalyze, AnalyzeGameActivity.class);
		assertTrue(Piece.WHITE_KNIGHT.getImage().sameAs(BoardTheme.loadAsset(analysis.get(), "G/GWKnight.png")));
		board = analysis.get().findViewById(Ids.board);
		assertEquals(DARK, drawn(board, "A3"));
		assertEquals(LIGHT, drawn(board, "B3"));
		analysis.pause();
	}
}
