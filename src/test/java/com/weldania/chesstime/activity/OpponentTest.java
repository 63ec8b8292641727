/*
 * Shows an opponent's profile, reached through the friends list, once one rated game between the
 * two players has ended by resignation and the opponent has a country. The profile's rating,
 * country, overall record and head-to-head record are checked, and its games list must show that
 * same game.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpponentTest {

	@Test
	public void aFriendsProfileShowsTheirRecordAgainstMeAndListsOurGames() {
		// One rated game, which the opponent resigns, so they end with one loss and a rating of
		// 1184.
		GameRun run = new GameRun("Y", "N");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		AppRun.post("/juser/update", run.oppToken, "countryCode", "NL");
		AppRun.post("/jfriend/addFriendByName", run.myToken, "name", run.opp);

		ChessTimeMain main = AppRun.logIn(run.me).get();
		AppRun.drawer(main, 4);
		FriendListActivity friends = AppRun.next(main, FriendListActivity.class);
		shadowOf((ListView) friends.findViewById(Ids.friendList)).performItemClick(0);
		// Item 1 of the dialog that a friend row opens is the one that starts the profile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		OpponentActivity profile = AppRun.next(friends, OpponentActivity.class);
		assertEquals(run.opp, AppRun.text(profile, Ids.opponent_name));
		assertEquals("Netherlands", AppRun.text(profile, Ids.opponent_country_name));
		assertEquals("1184", AppRun.text(profile, Ids.opponent_rating));
		assertEquals("0 1 0", AppRun.text(profile, Ids.opponent_wins) + " " + AppRun.text(profile, Ids.opponent_losses) + " " + AppRun.text(profile, Ids.opponent_draws));
		// The head-to-head row counts the single game, which this player won.
		assertEquals("1 0 0", AppRun.text(profile, Ids.against_wins) + " " + AppRun.text(profile, Ids.against_losses) + " " + AppRun.text(profile, Ids.against_draws));

		AppRun.click(profile, "Games against this player");
		GamesAgainstActivity against = AppRun.next(profile, GamesAgainstActivity.class);
		// opening one to look at is GameActionsTest's path
		ListEntry row = (ListEntry) ((ListView) against.findViewById(Ids.gamesAgainstList)).getAdapter().getItem(0);
		// The only game between them is the resigned one, so the first row carries its id.
		assertEquals(run.id, ((Game) row.getGame()).getGameId());
	}
}
