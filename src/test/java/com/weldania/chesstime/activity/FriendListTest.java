/*
 * Checks the friend list screen against the server. Friends are added by name, sorting is toggled,
 * and the row menu invites, opens the profile and removes a friend. The `list` field is set once
 * the screen is built; `name` and `choose` read and drive it by adapter position. Rows shift as
 * sorting changes, so each position is meant for the current order.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	private ListView list;

	private String name(int position) {
		// Builds the row view from the adapter rather than from the screen, so a row need not be
		// laid out to be read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(Ids.playerName)).getText().toString();
	}

	/** Taps a friend and picks an entry of the menu it opens. */
	private void choose(int position, int item) {
		shadowOf(list).performItemClick(position);
		// Picks an entry of the dialog the row tap opens. The test shows 0 invites, 1 opens the
		// profile and 3 removes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppRun.settle();
	}

	@Test
	public void friendsAreAddedByNameSortedInvitedOpenedAndRemoved() {
		AppRun.server();
		AppUtils.resetAccount();
		// `low` and `high` share a prefix and differ by the last letter, so "a" sorts `low` before
		// `high` by name.
		String me = "fr" + System.nanoTime() % 100000, low = me + "a", high = me + "b";
		String myToken = AppRun.player(me);
		String lowToken = AppRun.player(low);
		AppRun.player(high);
		// Only `high` gets this rating, so sorting by rating puts it first.
		AppRun.server().getUser(high).rating = 1500;
		// `high` is a friend from the start, made on the server before login, so the list first
		// holds one row.
		AppRun.post("/jfriend/addFriendByName", myToken, "name", high);
		ChessTimeMain main = AppRun.logIn(me).get();
		AppRun.drawer(main, 4);
		ActivityController<FriendListActivity> friends = Robolectric.buildActivity(FriendListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AppRun.settle();
		list = friends.get().findViewById(Ids.friendList);
		assertEquals(1, list.getAdapter().getCount());

		AppRun.click(friends.get(), "Add friend");
		AddFriendActivity add = AppRun.next(friends.get(), AddFriendActivity.class);
		((TextView) add.findViewById(Ids.username)).setText(low);
		AppRun.click(add, "Add friend");
		assertEquals(low + " has been added to your friends", AppRun.answerAlert());
		assertTrue(add.isFinishing());
		// Returning to the list reloads it with the friend just added.
		friends.pause().stop().restart().resume();
		AppRun.settle();
		assertEquals(low, name(0));

		// The button's label names the current order. Tapping it switches to rating order and
		// stores that choice in preferences.
		AppRun.click(friends.get(), "Sorted by name");
		assertEquals(high, name(0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sortFriendsByRating", false));

		// After the switch `low` is at position 1, so these menu picks all act on `low`.
		choose(1, 0);
		AppRun.click(AppRun.next(friends.get(), InviteOptionsActivity.class), "Send invitation");
		assertEquals("Invitation sent to " + low, AppRun.answerAlert());
		// The invitation reached the server: `low` now has one pending invite.
		assertEquals(1, AppRun.post("/jgame/active", lowToken).getResultList("invites").size());

		choose(1, 1);
		Intent profile = shadowOf(friends.get()).getNextStartedActivity();
		assertEquals(OpponentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(AppRun.server().getUser(low).id, profile.getLongExtra("opponentId", 0));

		choose(1, 3);
		assertEquals(low + " has been removed from your friends", AppRun.answerAlert());
		// Removal reloads the list, leaving `high` as the only row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(high, name(0));
	}
}
