/*
 * Drives the invite screen through every way of reaching another player and checks each result
 * twice: in the alert the app shows, and in the invitation list the server returns for the invited
 * player from "/jgame/active". Each test starts from a reset account and a newly made player, logs
 * in, and opens the invite screen from the games list's drawer. Sub-screens are picked up with
 * AppRun.next from the screen that started them, so each step must come after the click that opens
 * it. Both tests end on the games list and count the rows that the invitations and games produced.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrotra.chesstime.pro.FcmListenerService;
import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.game.Challenge;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The ways the invite screen reaches a player, each sent to the stand-in and seen on the players' games lists.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/**
	 * Appended to every generated name so two set-ups that read the same nano-clock remainder
	 * still get different players; it is static, so a new test instance does not reset it.
	 */
	private static int run = 0;
	private String me;
	private String myToken;

	@Before
	public void loggedOut() {
		// Runs before each test so no session or saved account carries over from an earlier test.
		AppRun.server();
		AppUtils.resetAccount();
		// The last five digits of the nano clock plus the counter, for example "iv" + 12345 + 0
		// gives "iv123450"; myToken is used for direct server posts made as this player.
		me = "iv" + System.nanoTime() % 100000 + run++;
		myToken = AppRun.player(me);
	}

	/** The invite screen, opened from the drawer of the games list. */
	private InviteActivity inviteScreen() {
		// logIn returns a controller, and get() gives the games list; drawer item 2 must be the
		// entry that starts InviteActivity, or AppRun.next finds nothing.
		ChessTimeMain main = AppRun.logIn(me).get();
		AppRun.drawer(main, 2);
		return AppRun.next(main, InviteActivity.class);
	}

	/** The invitations of a player as the stand-in lists them. */
	private static List invites(String token) {
		// Each element is a Map keyed by flat names such as "fromUser.name" and "secPerMove"; the
		// raw List lets callers cast each element as they need.
		return AppRun.post("/jgame/active", token).getResultList("invites");
	}

	private static Object entry(ListView list, int position) {
		// The adapter holds ListEntry rows; callers cast the unwrapped object to Challenge or
		// Game, depending on what that row is expected to be at that point of the test.
		return ((ListEntry) list.getAdapter().getItem(position)).getGame();
	}

	@Test
	public void aNamedPlayerIsInvitedAndTheAcceptedInviteBecomesAGame() {
		String opp = me + "o";
		String oppToken = AppRun.player(opp);
		InviteActivity invite = inviteScreen();

		// First a name with an extra "x" that no player has: the alert names it and the options
		// screen stays open so the name can be corrected.
		AppRun.click(invite, "Invite a player");
		InviteOptionsActivity options = AppRun.next(invite, InviteOptionsActivity.class);
		((TextView) options.findViewById(Ids.playerNameField)).setText(me + "x");
		AppRun.click(options, "Send invitation");
		assertEquals("There is no player named " + me + "x", AppRun.answerAlert());
		assertFalse(options.isFinishing());

		((TextView) options.findViewById(Ids.playerNameField)).setText(opp);
		((Spinner) options.findViewById(Ids.timeSpinner)).setSelection(4);
		AppRun.click(options, "Allow analysis");
		AppRun.click(options, "Send invitation");
		assertEquals("Invitation sent to " + opp, AppRun.answerAlert());
		assertTrue(options.isFinishing());
		Map sent = (Map) invites(oppToken).get(0);
		assertEquals(me, sent.get("fromUser.name"));
		// The order is move time, rated, analysis; this invitation is rated and does not allow
		// analysis.
		assertEquals(Arrays.asList(5 * 86400, "Y", "N"), Arrays.asList(sent.get("secPerMove"), sent.get("matchRated"), sent.get("matchAnalyzer")));

		// the next invitation starts from the time picked last
		AppRun.click(invite, "Invite a player");
		options = AppRun.next(invite, InviteOptionsActivity.class);
		assertEquals(4, ((Spinner) options.findViewById(Ids.timeSpinner)).getSelectedItemPosition());

		// Back on the games list, the only row is the pending challenge, labelled with the invited
		// player's name.
		shadowOf(invite).clickMenuItem(Ids.menu_games);
		ChessTimeMain main = AppRun.next(invite, ChessTimeMain.class);
		ListView list = main.findViewById(Ids.gameList);
		assertEquals(opp, ((Challenge) entry(list, 0)).getToUserLabel());

		// The opponent accepts straight on the server, so the app learns of it only from the push
		// message built below; settle waits for the reload that follows it.
		AppRun.post("/juser/invite/accept/" + sent.get("id"), oppToken);
		Robolectric.buildService(FcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", "Your move against " + opp)));
		AppRun.settle();
		// The challenge row is replaced by the game, so the count stays at one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(opp, ((Game) entry(list, 0)).getOpponentName());
	}

	@Test
	public void aRematchAnOpenInviteAndInvitesByEmailAndToPlayersNearMe() {
		String near = me + "n", past = me + "p";
		String nearToken = AppRun.player(near), pastToken = AppRun.player(past);
		InviteActivity invite = inviteScreen();
		// with no finished game the list holds only its placeholder, which opens nothing
		AppRun.click(invite, "Recent opponents");
		RecentOpponentActivity none = AppRun.next(invite, RecentOpponentActivity.class);
		shadowOf((ListView) none.findViewById(Ids.opponentList)).performItemClick(0);
		assertNull(shadowOf(none).getNextStartedActivity());

		// Only this player and near share the country, which is why "Players near me" lists one
		// player further down.
		AppRun.post("/juser/update", myToken, "countryCode", "NZ");
		AppRun.post("/juser/update", nearToken, "countryCode", "NZ");
		// A finished game is set up entirely on the server: past gets an invitation with one day
		// per move, rated, no analysis, accepts it, and resigns, so past becomes a recent
		// opponent.
		AppRun.post("/juser/invite/user", myToken, "username", past, "secPerMove", 86400, "R", "Y", "A", "N");
		long game = ((Number) AppRun.post("/juser/invite/accept/" + ((Map) invites(myToken).get(0)).get("id"), pastToken)
				.getResultMap().get("id")).longValue();
		AppRun.post("/jgame/resign/" + game, pastToken);
		// Overwrites the remembered time pick, so the 86400 asserted below can only come from the
		// finished game.
		AppUtils.setPrefString("last_time_set_str", "");

		// a rematch keeps the finished game's move time, rating and analysis
		AppRun.click(invite, "Recent opponents");
		RecentOpponentActivity recent = AppRun.next(invite, RecentOpponentActivity.class);
		shadowOf((ListView) recent.findViewById(Ids.opponentList)).performItemClick(0);
		InviteOptionsActivity options = AppRun.next(recent, InviteOptionsActivity.class);
		assertEquals(past, ((TextView) options.findViewById(Ids.rematchPlayerLabel)).getText().toString());
		AppRun.click(options, "Send invitation");
		assertEquals("Invitation sent to " + past, AppRun.answerAlert());
		Map rematch = (Map) invites(pastToken).get(0);
		assertEquals(Arrays.asList(86400, "Y", "N"), Arrays.asList(rematch.get("secPerMove"), rematch.get("matchRated"), rematch.get("matchAnalyzer")));

		AppRun.click(invite, "Open invitation");
		assertEquals("Your open invitation has been posted", AppRun.answerAlert());
		// Index 0 is the rematch, so the open invitation is second in past's list.
		assertTrue(new Challenge((Map) invites(pastToken).get(1)).isOpenChallenge());
		// Past takes a random open game rated "Y" and is matched with this player's open
		// invitation, which starts a game.
		assertEquals("A game against " + me + " has started", AppRun.post("/juser/invite/random2", pastToken, "R", "Y").getMessage());

		AppRun.click(invite, "Invite by e-mail");
		options = AppRun.next(invite, InviteOptionsActivity.class);
		((TextView) options.findViewById(Ids.emailField)).setText(near + "@mail.test");
		AppRun.click(options, "Send invitation");
		// The e-mail address belongs to near, so the alert gives near's name and not the address.
		assertEquals("Your invitation has been sent to " + near, AppRun.answerAlert());

		AppRun.click(invite, "Players near me");
		InviteNearMeActivity nearMe = AppRun.next(invite, InviteNearMeActivity.class);
		ListView nearList = nearMe.findViewById(Ids.nearMeList);
		assertEquals(1, nearList.getAdapter().getCount());
		shadowOf(nearList).performItemClick(0);
		options = AppRun.next(nearMe, InviteOptionsActivity.class);
		AppRun.click(options, "Send invitation");
		assertEquals("Invitation sent to " + near, AppRun.answerAlert());
		// Near now holds two invitations: the one by e-mail and the one from the near-me list.
		assertEquals(2, invites(nearToken).size());

		shadowOf(invite).clickMenuItem(Ids.menu_games);
		// three invitations, the finished game and the one from the open invitation
		ListView list = AppRun.next(invite, ChessTimeMain.class).findViewById(Ids.gameList);
		assertEquals(5, list.getAdapter().getCount());
	}
}
