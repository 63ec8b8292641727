/*
 * Checks the leaderboards against rankings built on the server: one player beats the same opponent
 * five times, both get the same country, and the boards are opened from drawer item 3 through the
 * selection screen. rows() turns a board's list into one string, so each assertion compares the
 * band headers, positions, names and ratings all at once. The same selection screen is used again
 * at the end to reach the premium board, which this player is not ranked on.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.resources.Ids;
import com.weldania.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

	/** The rows shown: a rating band header as "[band]", a player as "position name rating". */
	private static String rows(LeaderBoardActivity board) {
		// Each row is inflated through the adapter; a row that has an R.id.header view is a rating
		// band header, and any other row is read as a player.
		ListView list = board.findViewById(Ids.leaderList);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.header);
			// For example, a band header and then a player give "[Class D];1 name 1267;", with
			// every row ending in ";".
			s += header != null ? "[" + header.getText() + "]" : ((TextView) row.findViewById(R.id.position)).getText() + " "
					+ ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.rating)).getText();
			s += ";";
		}
		return s;
	}

	@Test
	public void eachBoardAndScopeShowsTheRankingWithMyPlace() {
		// Five rated games, each ended by the opponent's resignation, move this player to 1267 and
		// the opponent to 1133, as asserted below.
		GameRun run = new GameRun("Y", "N");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		for (int i = 0; i < 4; i++) {
			AppRun.post("/jgame/resign/" + run.start("Y", "N"), run.oppToken);
		}
		AppRun.post("/juser/update", run.myToken, "countryCode", "IS");
		AppRun.post("/juser/update", run.oppToken, "countryCode", "IS");

		ChessTimeMain main = AppRun.logIn(run.me).get();
		AppRun.drawer(main, 3);
		LeaderBoardSelectionActivity selection = AppRun.next(main, LeaderBoardSelectionActivity.class);
		AppRun.click(selection, "All players");
		LeaderBoardActivity board = AppRun.next(selection, LeaderBoardActivity.class);
		assertTrue(AppRun.text(board, Ids.rankingStatusText).matches("You are ranked \\d+ of \\d+"));
		assertTrue(rows(board).contains(" " + run.me + " 1267;"));
		// goLocal is called with a null view; the player's row must still be there after the
		// switch.
		board.goLocal(null);
		assertTrue(rows(board).contains(" " + run.me + " 1267;"));

		// the country scope the spinner offers for a player with a country
		Spinner scope = board.findViewById(Ids.scopeSpinner);
		// With a country set, the scope spinner has two entries, and index 1 is the country;
		// settle waits for the reload.
		assertEquals(2, scope.getAdapter().getCount());
		scope.setSelection(1);
		AppRun.settle();
		assertEquals("You are ranked 1 of 2", AppRun.text(board, Ids.rankingStatusText));
		assertEquals("[Class D];1 " + run.me + " 1267;[Class E];2 " + run.opp + " 1133;", rows(board));
		// The note for having no ranking stays hidden because this player is ranked.
		assertEquals(View.GONE, board.findViewById(Ids.noRankingNote).getVisibility());

		AppRun.click(selection, "Premium players");
		LeaderBoardActivity premium = AppRun.next(selection, LeaderBoardActivity.class);
		// This player has no premium account, so the board states why and does not list them.
		assertEquals("A premium account is required to be ranked here.", AppRun.text(premium, Ids.rankingStatusText));
		assertFalse(rows(premium).contains(run.me));
	}
}
