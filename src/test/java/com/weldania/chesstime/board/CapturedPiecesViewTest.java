/*
 * Draws the captured-pieces strips of the analysis and game screens onto a 320 x 100 canvas and
 * records where each piece image lands. tops() overrides Canvas.drawBitmap with a matrix and
 * collects each image's vertical translation in drawing order. This lets the tests compare row
 * placement without reading pixels. Both strips must put eight black captures in one row of their
 * top half.
 */
package com.weldania.chesstime.board;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.weldania.chesstime.activity.AnalyzeGameActivity;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The captured-pieces strips of the game and analysis screens: each side's pieces fill its own half,
 * black's on top.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturedPiecesViewTest {

	private static Game game(String gameData) {
		Map map = new HashMap();
		map.put("gameState", "ACTIVE");
		map.put("gameData", gameData);
		return new Game(map);
	}

	/** The top edge of each piece image, in drawing order, on a 320 x 100 strip. */
	private static List<Float> tops(View strip) {
		final List<Float> tops = new ArrayList<Float>();
		strip.layout(0, 0, 320, 100);
		// Only the matrix form of drawBitmap is intercepted, and it draws nothing. Images drawn
		// through another overload would not be counted.
		strip.draw(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				float[] values = new float[9];
				matrix.getValues(values);
				// The matrix's MTRANS_Y is the image's top edge.
				tops.add(values[Matrix.MTRANS_Y]);
			}
		});
		return tops;
	}

	@Test
	public void eightCapturesOfASideExactlyFillOneRowOfItsHalf() {
		AnalyzeGameActivity activity = Robolectric.buildActivity(AnalyzeGameActivity.class,
				new Intent().putExtra("game", game("MoveCount:0"))).setup().get();
		// eight 40 px cells fill the 320 px width: every black piece sits in the top row
		List<Float> row = Collections.nCopies(8, 4f);

		ChessAnalyzeCapPieceView analysis = (ChessAnalyzeCapPieceView) activity.findViewById(Ids.capturedPieces);
		analysis.setCapturedPieces(Collections.nCopies(8, Piece.fromCode("BP")));
		assertEquals(row, tops(analysis));

		StringBuilder moves = new StringBuilder("Moves:");
		for (int i = 0; i < 8; i++) {
			// Each move is a white queen taking a black pawn on D7, with fields in the order used
			// in GameTest. The game strip works out its captures from these eight moves.
			moves.append(i == 0 ? "" : ",").append("D1-D7--false-BP-false-false-WQ");
		}
		// This strip is built in code with a null attribute set and given a Game, while the
		// analysis strip comes from the layout and is given pieces directly.
		ChessCapPieceView game = new ChessCapPieceView(activity, null);
		game.setGame(game(moves.toString()));
		assertEquals(row, tops(game));
	}
}
