/*
 * Checks the ignored-players list under the account screen. Two players ignored through the server
 * show as two rows. Tapping a row asks whether to stop ignoring that player, and OK removes them.
 * The names share a prefix taken from System.nanoTime() % 100000 with the suffixes "a" and "b",
 * and row 0 is expected to be the first of the two.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IgnoredListTest {

	@Test
	public void ignoredPlayersAreListedAndOneIsNoLongerIgnored() {
		AppRun.server();
		AppUtils.resetAccount();
		String me = "ig" + System.nanoTime() % 100000, first = me + "a", second = me + "b";
		String myToken = AppRun.player(me);
		AppRun.player(first);
		AppRun.player(second);
		// as the game screen and the opponent's profile add them
		AppRun.post("/jignore/addIgnore", myToken, "id", AppRun.server().getUser(first).id);
		AppRun.post("/jignore/addIgnore", myToken, "id", AppRun.server().getUser(second).id);
		ChessTimeMain main = AppRun.logIn(me).get();
		AppRun.drawer(main, 6);
		AccountActivity account = AppRun.next(main, AccountActivity.class);
		AppRun.click(account, "Ignored players");
		IgnoredListActivity ignored = AppRun.next(account, IgnoredListActivity.class);
		ListView list = ignored.findViewById(Ids.ignoredList);
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop ignoring: " + first, shadowOf(question).getMessage().toString());
		// Confirming brings a second alert naming the removed player, which answerAlert returns.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(first + " has been removed from your ignore list", AppRun.answerAlert());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(second, ((TextView) list.getAdapter().getView(0, null, list).findViewById(Ids.playerName)).getText().toString());
		// The server's ignore set for the player now holds only the second player's id.
		assertEquals(Collections.singleton(AppRun.server().getUser(second).id), AppRun.server().getUser(me).ignores);
	}
}
