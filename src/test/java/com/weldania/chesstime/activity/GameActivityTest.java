/*
 * Checks moves made by touch on the game screen against the server, which answers with the new
 * position. `open` draws the board so touches map to squares, and `tap` turns square names into
 * screen points, mirroring both axes on a turned board. `move` and `reply` alternate the two sides
 * and wait for the status line to change hands. `server` reads the opponent's copy of the game
 * data so each move can be checked where it was stored.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrotra.chesstime.pro.FcmListenerService;
import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.ServerTimeSync;
import com.weldania.resources.Ids;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Moves made by touch on the game screen against the stand-in, which answers with the new position.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private GameRun run;
	private GameActivity game;
	private ChessBoardView board;

	/** Leaves the game screen, which stops its refresh thread. */
	@After
	public void leave() {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
	}

	private void open() {
		game = run.open();
		board = game.findViewById(Ids.board_view);
		// drawing a 400 px board sets 50 px squares
		board.layout(0, 0, 400, 400);
		board.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** Taps the squares where the user sees them; a turned board has rank 1 at the top. */
	private void tap(String... names) {
		boolean turned = ChessBoardView.isBoardRotated(game);
		for (String name : names) {
			Square s = Square.findByName(name);
			// On a turned board index i is drawn at 7 - i. Index 0 then lands at 7*50+25 = 375,
			// the far square's centre.
			int x = (turned ? 7 - s.column : s.column) * 50 + 25, y = (turned ? 7 - s.row : s.row) * 50 + 25;
			board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		}
	}

	/** A move by touch; waits for the stand-in's answer on the screen. */
	private void move(String from, String to) {
		tap(from, to);
		// The status changes only after the server has accepted the move and the screen has
		// reloaded.
		AppRun.waitFor(() -> text(Ids.statusText).startsWith("Opponent's turn"));
	}

	/** The opponent's move (if any) on the stand-in, and the push that tells the app. */
	private void reply(String move) {
		if (move != null) {
			// Without a move this only pushes, which the resignation below relies on.
			AppRun.post("/jgame/move/" + run.id, run.oppToken, "move", move, "gac", 1);
		}
		Robolectric.buildService(FcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", "Your move against " + run.opp)));
		AppRun.waitFor(() -> !text(Ids.statusText).startsWith("Opponent's turn"));
		// the stand-in's realtime notice of the same move reloads the game once more
		long until = System.currentTimeMillis() + 300;
		// The 300 ms wait lets that second reload arrive, so it does not land during the next
		// step.
		AppRun.waitFor(() -> System.currentTimeMillis() > until);
		AppRun.settle();
	}

	/** The position and the moves on the stand-in, as the opponent reads them. */
	private String server() {
		return (String) ((Map) AppRun.post("/jgame/active", run.oppToken).getResultList("games").get(0)).get("gameData");
	}

	@Test
	public void aMoveByTouchIsSentTheReplyAppearsAndTheClockRuns() throws Exception {
		run = new GameRun("Y", "N");
		open();
		assertEquals("Your turn", text(Ids.statusText));
		// The clock starts at just under two days.
		assertEquals("1d 23h", text(Ids.timeRemaining));
		assertEquals(View.VISIBLE, game.findViewById(Ids.capturedPieces).getVisibility());

		// a square off the server's legal list drops the selection and sends nothing
		tap("E2", "E5");
		AppRun.settle();
		assertEquals("Your turn", text(Ids.statusText));
		// Nothing reached the server: the game still has no moves.
		assertTrue(server().contains("MoveCount:0"));

		move("E2", "E4");
		assertTrue(server().contains("Moves:E2-E4-"));
		assertEquals(Square.findByName("E4"), board.getLastMove().getSquare());
		reply("D7-D5");
		// The reloaded game after the reply no longer marks the user's move.
		assertNull(board.getLastMove());
		// the capture is on the legal list only once the reply is on the board
		move("E4", "D5");
		assertTrue(server().contains(",E4-D5--false-BP-"));

		Method offset = ServerTimeSync.class.getDeclaredMethod("setOffset", long.class);
		offset.setAccessible(true);
		// Shifting the server time offset by one hour (3,600,000 ms) makes the clock drop from "1d
		// 23h" to "1d 22h". The `finally` block resets it so later tests see the true time.
		offset.invoke(null, 3600 * 1000L);
		try {
			AppRun.waitFor(() -> text(Ids.timeRemaining).equals("1d 22h"));
		} finally {
			offset.invoke(null, 0L);
		}

		reply("G8-F6");
		shadowOf(game).clickMenuItem(Ids.gameRotate);
		assertTrue(ChessBoardView.isBoardRotated(game));
		// the taps land where the turned board shows the squares
		move("D2", "D4");
		assertTrue(server().contains(",D2-D4-"));

		// the end shows its result once, and the board then opens the analysis
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		reply(null);
		assertEquals("Won by resignation", text(Ids.statusText));
		// A finished game shows no time remaining.
		assertEquals("", text(Ids.timeRemaining));
		AppRun.next(game, GameCompleteActivity.class);
		tap("E1");
		// On a finished game, tapping any square opens the analysis.
		AppRun.next(game, AnalyzeGameActivity.class);
	}

	@Test
	public void castlingEnPassantAndAPromotionWithItsChoice() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("showCapturedPieces", false).commit();
		run = new GameRun("N", "Y");
		open();
		assertEquals(View.GONE, game.findViewById(Ids.capturedPieces).getVisibility());

		String[] moves = { "E2-E4", "H7-H6", "E4-E5", "D7-D5", "E5-D6", "H6-H5", "G1-F3", "H5-H4", "F1-C4", "A7-A6",
				"E1-G1", "A6-A5", "D6-C7", "A5-A4" };
		// Even indices are the user's moves made by touch, and odd ones are the opponent's replies
		// posted to the server. The list includes castling, en passant after D7-D5 and the pawn's
		// walk to C7.
		for (int i = 0; i < moves.length; i++) {
			if (i % 2 == 0) {
				move(moves[i].substring(0, 2), moves[i].substring(3));
			} else {
				reply(moves[i]);
			}
		}
		// C7 takes B8 on the last rank, so a promotion choice is asked for.
		tap("C7", "B8");
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Entry 2 is the choice that the assertions below find stored as a white knight.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AppRun.waitFor(() -> text(Ids.statusText).startsWith("Opponent's turn"));

		String data = server();
		// The en passant capture is stored as E5-D6 taking a black pawn.
		assertTrue(data.contains(",E5-D6--false-BP-"));
		// Castling is stored with both the king on G1 and the rook on F1.
		assertTrue(data.contains("F1=WR") && data.contains("G1=WK"));
		assertTrue(data.contains("B8=WN") && data.contains(",C7-B8-WN-false-BN-"));
		// No white pawn is left on C7, since it promoted on B8.
		assertFalse(data.contains("C7=WP"));
	}
}
