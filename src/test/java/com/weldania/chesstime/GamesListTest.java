/*
 * Tests of the games list in ChessTimeMain against ChessServer. Each test registers fresh players,
 * builds games and invitations over HTTP, logs in through the screens, and then reads the rows the
 * list adapter renders and taps or long-presses them. A row is compared as the joined texts of its
 * visible TextViews, so wording, layout and order are all checked by one string. main is set by
 * logIn in each test and paused after it.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrotra.chesstime.pro.FcmListenerService;
import com.weldania.chesstime.activity.AcceptRewardActivity;
import com.weldania.chesstime.activity.GameActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

	/**
	 * Counts the tests run in this JVM, so names made with the same nanoTime remainder still
	 * differ.
	 */
	private static int run = 0;
	private String me;
	private String myToken;
	private ActivityController<ChessTimeMain> main;

	@Before
	public void loggedOut() {
		AppRun.server();
		AppUtils.resetAccount();
		// For example, a nanoTime remainder of 12345 with run 0 gives "gl123450". The modulo keeps
		// names short and the counter separates tests that hit the same remainder.
		me = "gl" + System.nanoTime() % 100000 + run++;
		// The player is only registered on the server; the app stays logged out, as resetAccount
		// left it, until logIn.
		myToken = AppRun.player(me);
	}

	@After
	public void stop() {
		// Pauses the list each test opened, so that activity does not stay resumed after the test.
		main.pause();
	}

	private ListView list() {
		return main.get().findViewById(Ids.gameList);
	}

	/** The texts a row shows, each followed by "|". */
	private String row(int position) {
		// getView with no convertView builds a fresh row view, so the text reflects the adapter's
		// current data even for rows not laid out on screen.
		return text(list().getAdapter().getView(position, null, list()));
	}

	private static String text(View view) {
		// Only visible TextViews contribute, depth-first in child order. For example, a row with a
		// name view, a hidden label and a status view gives "name|status|".
		String s = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += text(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	private void tap(int position) {
		// performItemClick calls the list's OnItemClickListener for that position, as a tap would.
		shadowOf(list()).performItemClick(position);
	}

	/** Clicks a button of the dialog in front; returns the dialog's text. */
	private static String answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The button is clicked before the message is read. settle lets any follow-up dialog
		// appear, but the text returned is still that of the clicked dialog.
		dialog.getButton(button).performClick();
		AppRun.settle();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void listShowsGamesInvitesAndTheRewardAndOpensAGame() {
		String opp = me + "o", inviter = me + "i";
		String inviterToken = AppRun.player(inviter);
		long gameId = AppRun.game(myToken, opp, AppRun.player(opp), "Y", "N");
		AppRun.invite(inviterToken, me, "Y", "N");
		// An invitation each way with the same player, plus one game, give three rows.
		AppRun.invite(myToken, inviter, "Y", "N");

		main = AppRun.logIn(me);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals(inviter + " (1200) |Class D|Rated No analysis Time per move: 2 days|", row(0));
		assertEquals(inviter + "  (1200) Class D||Rated No analysis Time per move: 2 days|", row(1));
		assertEquals(opp + " (1200)|Rated No analysis Your turn|Class D|1d 23h|", row(2));
		// Only the game, where it is my turn, counts as waiting; the two invitations do not add to
		// it.
		assertEquals(1, MainApplication.gamesWaiting);

		TextView banner = main.get().findViewById(Ids.rewardBanner);
		// The banner is waited for, because it is not yet visible when logIn returns.
		AppRun.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(banner.getText().toString().startsWith("Your reward expires in 23h"));
		banner.performClick();
		// Only the start of the reward screen is checked here; AcceptRewardTest covers the screen
		// itself.
		AppRun.next(main.get(), AcceptRewardActivity.class);

		// Row 2 is the game. Tapping it starts GameActivity with the Game as a serializable extra.
		tap(2);
		GameActivity game = AppRun.next(main.get(), GameActivity.class);
		assertEquals(gameId, ((Game) game.getIntent().getSerializableExtra("game")).getGameId());
	}

	@Test
	public void invitesAreAcceptedDeclinedOrDeleted() {
		String first = me + "a", second = me + "b", third = me + "c";
		AppRun.invite(AppRun.player(first), me, "Y", "N");
		AppRun.invite(AppRun.player(second), me, "Y", "N");
		String goneToken = AppRun.player(me + "d");
		long gone = AppRun.invite(goneToken, me, "Y", "N");
		AppRun.player(third);
		AppRun.invite(myToken, third, "Y", "N");
		main = AppRun.logIn(me);

		tap(0);
		// The first tap opens a dialog describing the invitation. Its positive button accepts, and
		// the server's answer comes as a second dialog.
		assertTrue(answer(AlertDialog.BUTTON_POSITIVE).startsWith(first + " (1200)\nRated"));
		assertEquals("The invitation has been accepted", answer(AlertDialog.BUTTON_POSITIVE));
		// With the first invite accepted, the list holds three invitations and the new game at row
		// 3.
		assertTrue(row(3).startsWith(first + " (1200)|Rated No analysis"));

		tap(0);
		// The negative button of the invitation dialog declines it, and the server records a
		// notice to the sender.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Invitation declined.", answer(AlertDialog.BUTTON_POSITIVE));
		assertTrue(AppRun.server().getNotices().contains(second + ": " + me + " declined your game offer"));

		// an invitation its sender withdrew meanwhile: the server's answer, then the list without it
		AppRun.post("/juser/invite/delete/" + gone, goneToken);
		// The app still lists the withdrawn invitation, so tapping and accepting it reaches the
		// server, which refuses. Afterwards only the sent invite and the game remain.
		tap(0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("This invitation no longer exists", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, list().getAdapter().getCount());

		// Row 0 is now the invite sent to third. Tapping one's own invite asks about deleting it.
		tap(0);
		assertEquals("Delete this invitation?", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Invitation deleted.", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(row(0).startsWith(first + " (1200)|"));
	}

	@Test
	public void onlyAFinishedGameIsHidden() {
		String opp = me + "o";
		String oppToken = AppRun.player(opp);
		// Two games with the same opponent. The opponent resigns the first, so it is over when the
		// list loads.
		long over = AppRun.game(myToken, opp, oppToken, "Y", "N");
		AppRun.game(myToken, opp, oppToken, "Y", "N");
		AppRun.post("/jgame/resign/" + over, oppToken);
		main = AppRun.logIn(me);
		assertEquals(2, list().getAdapter().getCount());

		// The long press passes a null view. On the running game at row 0 it returns false and
		// nothing is offered; on the finished game at row 1 it returns true and shows a dialog
		// whose positive button hides the game.
		assertFalse(list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0));
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(row(0).contains("Your turn"));
	}

	@Test
	public void listReloadsAfterPushesOrWhenMarkedStale() {
		String opp = me + "o";
		String oppToken = AppRun.player(opp);
		long first = AppRun.invite(oppToken, me, "Y", "N"), second = AppRun.invite(oppToken, me, "Y", "N");
		main = AppRun.logIn(me);
		assertEquals(2, list().getAdapter().getCount());

		// deleting an invitation sends no notice, so coming back shows the list as it was
		AppRun.post("/juser/invite/delete/" + first, oppToken);
		// Pausing and resuming with no notice in between leaves the count at 2, though the server
		// now has only one invite.
		main.pause().resume();
		AppRun.settle();
		assertEquals(2, list().getAdapter().getCount());

		// a push that came while the list was away reloads it
		main.pause();
		// The push arrives while the list is paused, through the same service the platform would
		// start.
		Robolectric.buildService(FcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", opp + " has invited you")));
		main.resume();
		AppRun.settle();
		assertEquals(1, list().getAdapter().getCount());

		AppRun.post("/juser/invite/delete/" + second, oppToken);
		main.pause();
		// Removing "GameList" from ScreenHistory makes the list reload on resume even though no
		// push came.
		ScreenHistory.getInstance().remove("GameList");
		main.resume();
		AppRun.settle();
		// With nothing left on the server, the list shows one row with no visible text.
		assertEquals("", row(0));
	}
}
