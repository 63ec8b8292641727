/*
 * Logs in a fresh player, then for each drawer row builds a new games list, opens its drawer, taps
 * the row and checks which activity is started and whether the list finishes. SCREENS names the
 * activity of rows 1 onward in order, with row 0 as the header, so the adapter holds
 * SCREENS.length + 1 rows. Each started screen is then built from that exact intent and must stay
 * open after settling.
 */
package com.weldania.chesstime.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.activity.AboutActivity;
import com.weldania.chesstime.activity.AccountActivity;
import com.weldania.chesstime.activity.FavoriteListActivity;
import com.weldania.chesstime.activity.FriendListActivity;
import com.weldania.chesstime.activity.GamePreferenceActivity;
import com.weldania.chesstime.activity.HelpActivity;
import com.weldania.chesstime.activity.InviteActivity;
import com.weldania.chesstime.activity.LeaderBoardSelectionActivity;
import com.weldania.chesstime.activity.StoreActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;
import com.weldania.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * The order must match the drawer rows: SCREENS[i] belongs to row i + 1.
	 */
	private static final Class[] SCREENS = {ChessTimeMain.class, InviteActivity.class, LeaderBoardSelectionActivity.class,
			FriendListActivity.class, FavoriteListActivity.class, AccountActivity.class, GamePreferenceActivity.class,
			AboutActivity.class, StoreActivity.class, HelpActivity.class};

	/** Opens the drawer of the games list and taps one row (0 is the header); returns the list screen. */
	private static ActivityController<ChessTimeMain> tap(int position) {
		ActivityController<ChessTimeMain> main = Robolectric.buildActivity(ChessTimeMain.class).setup();
		AppRun.drawer(main.get(), position);
		// The list is paused before returning, so callers read its finishing state and started
		// intent after the drawer has acted.
		return main.pause();
	}

	@Test
	public void eachItemOpensItsScreen() {
		AppRun.server();
		AppUtils.resetAccount();
		// The nanosecond clock modulo 100000 adds at most five digits, so repeated runs rarely
		// reuse a player.
		String me = "nav" + System.nanoTime() % 100000;
		AppRun.player(me);
		AppRun.logIn(me).pause();

		RecyclerView nav = tap(0).get().findViewById(Ids.nav_list);
		assertEquals(SCREENS.length + 1, nav.getAdapter().getItemCount());
		// The header row shows the logged-in player's name.
		assertEquals(me, ((TextView) nav.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
		// with no notifications the header's close button still closes the screen
		ChessTimeMain closed = Robolectric.buildActivity(ChessTimeMain.class).setup().get();
		AppRun.drawerRow(closed, 0).findViewById(R.id.close_button).performClick();
		assertTrue(closed.isFinishing());

		for (int i = 0; i < SCREENS.length; i++) {
			ChessTimeMain main = tap(i + 1).get();
			// getNextStartedActivity takes the intent off the shadow's queue, unlike the peek call
			// used elsewhere.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			// the preferences and the store keep the list open behind them
			assertEquals(SCREENS[i] != GamePreferenceActivity.class && SCREENS[i] != StoreActivity.class, main.isFinishing());
			// The raw class from SCREENS is cast so that the screen can be built with the intent
			// the list sent, extras included.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) SCREENS[i], next).setup();
			AppRun.settle();
			// After settling, a screen that had finished itself during start-up would fail here.
			assertFalse(screen.get().isFinishing());
			screen.pause();
		}
	}
}
