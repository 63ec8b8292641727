/*
 * Checks the starred-games list, the game history list and hiding a game from the history. Setup
 * makes three games against the same opponent. In the first the opponent resigns, in the second
 * the player resigns, and the third stays in progress. The first game is then starred. open taps a
 * list row and returns the status shown by the game screen it leads to.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryTest {

	/** Taps a row of the list and returns the status the game screen it opens shows; then leaves that screen. */
	private static String open(Activity screen, int list, int row) {
		shadowOf((ListView) screen.findViewById(list)).performItemClick(row);
		GameActivity game = AppRun.next(screen, GameActivity.class);
		// The game screen is paused as it would be on leaving it, and its status text is read from
		// its views afterwards.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
		return ((TextView) game.findViewById(Ids.statusText)).getText().toString();
	}

	@Test
	public void starredAndPastGamesOpenAndOneIsHiddenFromTheHistory() {
		GameRun run = new GameRun("N", "N");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		long lost = run.start("N", "N");
		AppRun.post("/jgame/resign/" + lost, run.myToken);
		run.start("N", "N");
		AppRun.post("/jgame/star/" + run.id, run.myToken, "star", true);

		ChessTimeMain main = AppRun.logIn(run.me).get();
		AppRun.drawer(main, 5);
		FavoriteListActivity favorites = AppRun.next(main, FavoriteListActivity.class);
		assertEquals(1, ((ListView) favorites.findViewById(Ids.favoriteList)).getAdapter().getCount());
		assertEquals("Won by resignation", open(favorites, Ids.favoriteList, 0));

		main = AppRun.open(ChessTimeMain.class);
		AppRun.drawer(main, 6);
		AccountActivity account = AppRun.next(main, AccountActivity.class);
		AppRun.click(account, "Game history");
		GameHistoryActivity history = AppRun.next(account, GameHistoryActivity.class);
		ListView list = history.findViewById(Ids.historyList);
		// Only the two finished games are listed; the game still running is not.
		assertEquals(2, list.getAdapter().getCount());
		// The history order is not assumed. row picks whichever of the two rows holds the lost
		// game.
		int row = ((Game) history.games.get(0)).getGameId() == lost ? 0 : 1;
		assertEquals("Lost by resignation", open(history, Ids.historyList, row));

		// A long press on the row asks whether to hide the game, and the positive button confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Won by resignation", open(history, Ids.historyList, 0));
		// A freshly opened history screen also lists one game, so the hiding outlasts the screen
		// it was done on.
		assertEquals(1, AppRun.open(GameHistoryActivity.class).games.size());
	}
}
