/*
 * Checks the game screen's menu actions: which are offered in each game state, what each sends to
 * the server and what the screen shows after the answer. `menu` rebuilds the options menu to read
 * the visibility of each item, and `click` and `choose` drive items and their dialogs. `opponent`
 * posts an action as the other player, then `push` delivers a message so the screen reloads. `run`
 * and `game` are set by each test and must be set before `leave` runs after it.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrotra.chesstime.pro.FcmListenerService;
import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.resources.Ids;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import standin.User;

/**
 * The game screen's menu actions: offered where the game allows them, sent to the stand-in, answered on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActionsTest {

	private GameRun run;
	private GameActivity game;

	/** Leaves the game screen, which stops its refresh thread. */
	@After
	public void leave() {
		// Pausing the screen stops its refresh thread, so it does not run on into the next test.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
	}

	private Menu menu() {
		// A fresh menu is built and prepared on every call, so visibility reflects the game as it
		// is now, not as it was when a previous menu was made.
		Menu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		return menu;
	}

	private boolean offered(int id) {
		return menu().findItem(id).isVisible();
	}

	private void click(int id) {
		shadowOf(game).clickMenuItem(id);
		AppRun.settle();
	}

	/** Picks an entry of the list the action asks from. */
	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppRun.settle();
	}

	private String status() {
		return ((TextView) game.findViewById(Ids.statusText)).getText().toString();
	}

	/** What the opponent did on the stand-in, and the push that tells the app. */
	private void opponent(String path, Object... keyValues) {
		// The game id is appended to the path, so each path given must end with a "/".
		AppRun.post(path + run.id, run.oppToken, keyValues);
		push();
	}

	private void push() {
		// The message names the opponent in the text the app receives for a move, so the screen
		// reloads the game.
		Robolectric.buildService(FcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", "Your move against " + run.opp)));
		AppRun.settle();
	}

	/** The game on the stand-in as the opponent reads it. */
	private Map server() {
		// Read with the opponent's token, so the first entry is this test's only game.
		return (Map) AppRun.post("/jgame/active", run.oppToken).getResultList("games").get(0);
	}

	@Test
	public void cancelRestartSwapMoveDaysMuteStarAndDrawOffers() {
		run = new GameRun("Y", "N");
		game = run.open();
		assertTrue(offered(Ids.gameCancel) && offered(Ids.gameSwap) && offered(Ids.gameOfferDraw) && offered(Ids.gameResign));
		assertFalse(offered(Ids.gameAcceptDraw) || offered(Ids.gameThreeFold) || offered(Ids.gameRestart)
				|| offered(Ids.gameMoveDays) || offered(Ids.gameNudge));

		click(Ids.gameCancel);
		assertEquals("Game cancelled", status());
		AppRun.next(game, GameCompleteActivity.class);
		// A cancelled game offers a restart and no longer offers resignation.
		assertTrue(offered(Ids.gameRestart) && !offered(Ids.gameResign));
		click(Ids.gameRestart);

		click(Ids.gameSwap);
		assertEquals("Opponent's turn", status());
		// Swapping makes the opponent white, so the user plays black from here on.
		assertEquals(run.opp, server().get("white.name"));
		click(Ids.gameMoveDays);
		choose(0);
		// Entry 0 gives one day per move: 24 * 3600 = 86400 seconds.
		assertEquals(86400, server().get("secPerMove"));

		click(Ids.gameMute);
		assertTrue(menu().findItem(Ids.gameMute).isChecked());
		// Because the user is now black after the swap, muting is stored as muted by black.
		assertEquals(true, server().get("mutedByBlack"));
		click(Ids.gameStar);
		assertEquals("This game has been added to your Favorites list.", AppRun.answerAlert());

		click(Ids.gameOfferDraw);
		assertEquals("Draw offered.", AppRun.answerAlert());
		// While the user's own draw offer is pending, no second offer is shown.
		assertFalse(offered(Ids.gameOfferDraw));
		// The opponent first declines the user's offer, then makes a new one, which the status
		// line shows.
		opponent("/jgame/offerDecline/");
		opponent("/jgame/offerDraw/");
		assertEquals("Opponent's turn\n" + run.opp + " has offered a draw", status());
		click(Ids.gameDeclineDraw);
		assertEquals("Declined.", AppRun.answerAlert());
		assertTrue(AppRun.server().getNotices().contains(run.opp + ": Offer to draw was declined by " + run.me));
		opponent("/jgame/offerDraw/");
		// A new offer is needed because the previous one was declined.
		click(Ids.gameAcceptDraw);
		assertEquals("Draw", status());
		AppRun.next(game, GameCompleteActivity.class);
	}

	@Test
	public void requestsNudgeReportFriendIgnoreAndAThreefoldClaim() {
		// The knights go out and back twice. The initial position, with white to move, thus occurs
		// three times: at the start and after the 4th and 8th moves. That is why a threefold claim
		// is offered.
		run = new GameRun("N", "N").play("G1-F3", "G8-F6", "F3-G1", "F6-G8", "G1-F3", "G8-F6", "F3-G1", "F6-G8");
		// Allowing takebacks on the opponent's side lets the request below be accepted. The last
		// test shows the refusal when this is not set.
		AppRun.post("/juser/update", run.oppToken, "allowTB", "Y");
		game = run.open();
		assertTrue(offered(Ids.gameThreeFold));
		assertFalse(offered(Ids.gameCancel) || offered(Ids.gameSwap));

		// the asker sees the request but no answer to it
		click(Ids.gameRequest);
		choose(0);
		assertEquals("T:1", server().get("qRS"));
		assertEquals("Your turn\nTake back", status());
		// A pending request blocks another request, and the asker gets no accept item for their
		// own request.
		assertFalse(offered(Ids.gameRequest) || offered(Ids.gameRequestAccept));
		opponent("/jgame/request/decline/", "c", "T");
		// The opponent replaces the declined request with a new one. The user accepts it, after
		// which the server has the opponent as white.
		opponent("/jgame/request/add/", "c", "S", "v", 0);
		assertTrue(offered(Ids.gameRequestAccept) && offered(Ids.gameRequestDecline));
		click(Ids.gameRequestAccept);
		assertEquals(run.opp, server().get("white.name"));
		assertEquals("Opponent's turn", status());

		// a nudge once the move has waited, unless nudges are turned off
		assertFalse(offered(Ids.gameNudge));
		// Moves the last move 13 hours back (46,800,000 ms). The push reloads the game, so a nudge
		// becomes possible.
		AppRun.server().getGame(run.id).lastMove -= 13 * 3600 * 1000L;
		push();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		// `commit` writes at once, so the next `offered` call already reads the new setting.
		prefs.edit().putBoolean("allowNudge", false).commit();
		assertFalse(offered(Ids.gameNudge));
		prefs.edit().putBoolean("allowNudge", true).commit();
		assertTrue(offered(Ids.gameNudge));
		click(Ids.gameNudge);
		assertEquals("Nudge sent.", AppRun.answerAlert());
		// Once sent, the nudge is not offered again.
		assertFalse(offered(Ids.gameNudge));

		click(Ids.gameReport);
		choose(1);
		assertEquals("Thank you, the report has been sent", AppRun.answerAlert());
		click(Ids.gameAddFriend);
		assertEquals(run.opp + " has been added to your friends", AppRun.answerAlert());
		click(Ids.gameIgnore);
		assertEquals(run.opp + " has been added to your ignore list", AppRun.answerAlert());
		User me = AppRun.server().getUser(run.me), opp = AppRun.server().getUser(run.opp);
		// Both lists on the server now hold the opponent's id.
		assertTrue(me.friends.contains(opp.id) && me.ignores.contains(opp.id));

		click(Ids.gameThreeFold);
		assertEquals("Draw", status());
		assertEquals("Threefold repetition", server().get("drawReasonStr"));
		AppRun.next(game, GameCompleteActivity.class);
	}

	@Test
	public void aRefusedActionShowsTheServersTextAndResigningEndsTheGame() {
		run = new GameRun("Y", "N").play("E2-E4", "E7-E5");
		game = run.open();
		click(Ids.gameRequest);
		choose(0);
		assertEquals(run.opp + " does not allow takebacks", AppRun.answerAlert());
		// The refused request leaves no request field on the server game.
		assertFalse(server().containsKey("qRS"));
		assertEquals("Your turn", status());

		// An entry is added first so that resigning can be seen to remove it from the screen
		// history.
		ScreenHistory.getInstance().add("GameList");
		click(Ids.gameResign);
		assertEquals("Lost by resignation", status());
		assertFalse(ScreenHistory.getInstance().contains("GameList"));

		// the games against this opponent open the game only to look at
		GameCompleteActivity over = AppRun.next(game, GameCompleteActivity.class);
		// The game screen is paused before the next one opens, so its refresh thread stops.
		// `@After` will then pause the game opened below.
		leave();
		// The handler is called directly with no view, as the click would call it.
		over.gamesAgainst(null);
		GamesAgainstActivity against = AppRun.next(over, GamesAgainstActivity.class);
		shadowOf((ListView) against.findViewById(Ids.gamesAgainstList)).performItemClick(0);
		game = AppRun.next(against, GameActivity.class);
		assertEquals("Lost by resignation", status());
		// Opened from this list, the finished game hides the actions on the opponent but still
		// offers its move list.
		assertFalse(offered(Ids.gameStar) || offered(Ids.gameReport) || offered(Ids.gameAddFriend));
		assertTrue(offered(Ids.gameMoveList));
	}
}
