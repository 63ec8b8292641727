/*
 * Sets up two players and their games on the server that AppRun starts, and moves the app between
 * the games list, the game screen and the screens of the game menu. open must run first, because
 * it stores the main and game controllers that screen, menu, back and backToList all use. follow
 * and back take activities through pause, start, resume, stop and destroy in the order the
 * platform uses when one screen opens another or returns to it.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/**
 * A game on the stand-in server between the player of the app (white, who invited) and an
 * opponent who acts over HTTP. The game screen is reached from the games list, and the screens of
 * its menu as a user opens them and goes back, with the lifecycle the platform gives.
 */
class GameRun {

	/**
	 * Counter shared by all runs in the test process. Appending it to each name keeps two runs
	 * apart even when System.nanoTime() % 100000 repeats.
	 */
	private static int run = 0;
	final String me;
	final String myToken;
	final String opp;
	final String oppToken;
	final long id;
	ActivityController<ChessTimeMain> main;
	ActivityController<GameActivity> game;

	/** A game with the invite's R and A values ("Y" or "N": rated; analysis allowed while it runs). */
	GameRun(String rated, String analysis) {
		AppRun.server();
		AppUtils.resetAccount();
		// For example, a nanoTime ending in 12345 with run at 3 gives "gb123453", and the opponent
		// becomes "gb123453o".
		me = "gb" + System.nanoTime() % 100000 + run++;
		opp = me + "o";
		myToken = AppRun.player(me);
		oppToken = AppRun.player(opp);
		id = start(rated, analysis);
	}

	/** Starts a game between the two as above (the first one, or another); returns its id. */
	long start(String rated, String analysis) {
		return AppRun.game(myToken, opp, oppToken, rated, analysis);
	}

	/** Plays the moves in turn, white first, such as "E2-E4". */
	GameRun play(String... moves) {
		for (int i = 0; i < moves.length; i++) {
			// Even indexes are white's moves, sent with the player's token, and odd ones are
			// black's, sent with the opponent's. "E2-E4", "E7-E5" makes one move each.
			AppRun.post("/jgame/move/" + id, i % 2 == 0 ? myToken : oppToken, "move", moves[i], "gac", 1);
		}
		return this;
	}

	/** Logs in and taps the game's row in the games list; returns the game screen. */
	GameActivity open() {
		main = AppRun.logIn(me);
		shadowOf((ListView) main.get().findViewById(Ids.gameList)).performItemClick(0);
		game = follow(main, GameActivity.class);
		return game.get();
	}

	/** Opens a screen from the game screen's menu. */
	<T extends Activity> ActivityController<T> screen(int item, Class<T> type) {
		shadowOf(game.get()).clickMenuItem(item);
		AppRun.settle();
		return follow(game, type);
	}

	<T extends Activity> T menu(int item, Class<T> type) {
		return screen(item, type).get();
	}

	/** Back from a screen to the game screen. */
	void back(ActivityController<?> screen) {
		back(screen, game);
	}

	/** Back from the game screen to the games list. */
	ChessTimeMain backToList() {
		back(game, main);
		return main.get();
	}

	private static void back(ActivityController<?> from, ActivityController<?> to) {
		from.pause();
		// The screen being returned to is restarted and resumed before the one being left is
		// stopped and destroyed.
		to.restart().resume();
		from.stop().destroy();
		AppRun.settle();
	}

	private static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// Fails the test if the screen that was started is not of the expected type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		// setup takes the new screen through create, start and resume while the old one is only
		// paused, and only after that is the old one stopped.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		from.stop();
		AppRun.settle();
		return screen;
	}
}
