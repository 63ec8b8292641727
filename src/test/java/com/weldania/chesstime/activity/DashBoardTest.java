/*
 * Checks the start dashboard of the pro build: the label shows the logged-in user with a count,
 * and each button opens its screen. `BUTTONS` and `SCREENS` are read in parallel by index, so a
 * button added to one array needs its screen at the same index in the other.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.renrotra.chesstime.pro.StartupActivity;
import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

	private static final String[] BUTTONS = {"Games", "Invite", "Leaders", "Friends", "Account", "Preferences", "About", "Help", "Terms of use"};
	private static final Class[] SCREENS = {ChessTimeMain.class, InviteActivity.class, LeaderBoardActivity.class,
			FriendListActivity.class, AccountActivity.class, GamePreferenceActivity.class, AboutActivity.class, HelpActivity.class, DisclaimerActivity.class};

	@Test
	public void theDashboardShowsTheUserWithTheGamesWaitingAndOpensEachScreen() {
		GameRun run = new GameRun("Y", "N");
		// The main screen started by logging in is paused so that only the dashboard is active.
		AppRun.logIn(run.me).pause();

		// the pro build's start screen, which CheeseDoodle opens behind the licence check (refused here)
		StartupActivity dashboard = Robolectric.buildActivity(StartupActivity.class).setup().get();
		AppRun.settle();
		// The game run created above leaves one game, shown as "(1)" after the name.
		assertEquals(run.me + " (1)", ((TextView) dashboard.findViewById(Ids.username_label)).getText().toString());
		for (int i = 0; i < BUTTONS.length; i++) {
			AppRun.click(dashboard, BUTTONS[i]);
			// Each screen must be started and still running, not finished straight after opening.
			assertFalse(AppRun.next(dashboard, SCREENS[i]).isFinishing());
		}
	}
}
