/*
 * Covers login, auto-login and logout from a logged-out start. Each test resets the account, turns
 * off the first-run welcome, and makes a new player whose password is "pw-" + name. logInToTheList
 * pauses and stops the games list while the login screen is in front, then restarts it, the same
 * lifecycle order a device goes through; the session-reuse tests then reset the client's in-memory
 * session, so the next splash start must rely on what was saved. The @After reset keeps a saved
 * token from reaching the next test.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Keeps generated names distinct when the nano-clock remainder repeats; a new test instance
	 * does not reset it.
	 */
	private static int run = 0;
	private String me;
	private ActivityController<ChessTimeMain> main;

	@Before
	public void loggedOut() {
		AppRun.server();
		AppUtils.resetAccount();
		// With first run off, the splash leads to the games list and then the login screen, not to
		// the welcome page.
		AppUtils.setFirstRun(false);
		AppUtils.setBirthDate(1990, 5, 17);
		me = "li" + System.nanoTime() % 100000 + run++;
		AppRun.player(me);
	}

	@After
	public void forget() {
		AppUtils.resetAccount();
	}

	/** Starts the app as a logged-out user: the games list sends them to the login screen. */
	private LoginActivity startLoggedOut() {
		// The splash's next started intent is used to build the games list fully set up; with no
		// session, the list starts LoginActivity.
		main = Robolectric.buildActivity(ChessTimeMain.class,
				shadowOf(AppRun.open(SplashActivity.class)).getNextStartedActivity()).setup();
		return AppRun.next(main.get(), LoginActivity.class);
	}

	private void logIn(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(Ids.usernameField)).setText(name);
		((TextView) login.findViewById(Ids.passwordField)).setText(password);
		AppRun.click(login, "Log in");
		AppRun.settle();
	}

	private ChessTimeMain logInToTheList() {
		LoginActivity login = startLoggedOut();
		// The list is stopped while the login screen is in front and resumed after the login
		// finishes, so its reload runs the way it would on a device; settle lets that load
		// complete before the row count is checked.
		main.pause().stop();
		((CheckBox) login.findViewById(Ids.autoLoginCheckBox)).setChecked(true);
		logIn(login, me, "pw-" + me);
		AppRun.waitFor(login::isFinishing);
		main.restart().resume();
		AppRun.settle();
		assertEquals(1, ((ListView) main.get().findViewById(Ids.gameList)).getAdapter().getCount());
		return main.get();
	}

	@Test
	public void logInShowsTheListAndTheNextStartKeepsTheSession() {
		logInToTheList();

		// a new start of the app: the session saved for auto-login is used, no login screen
		ChessClient.getInstance().resetSession();
		ChessTimeMain again = AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class);
		// No further activity is started, so the saved token was accepted without the login
		// screen.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(1, ((ListView) again.findViewById(Ids.gameList)).getAdapter().getCount());
	}

	@Test
	public void aSavedSessionTheServerDroppedAsksForTheLoginAgain() {
		// Logs in, reads the saved token, and ends that session on the server, so the app still
		// holds a token the server no longer accepts.
		AppRun.post("/juser/logout", PrefsStore.getInstance().getString(logInToTheList(), "token", ""));
		// Dropping the in-memory session makes the next start depend only on the saved token.
		ChessClient.getInstance().resetSession();
		ChessTimeMain again = AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class);
		LoginActivity login = AppRun.next(again, LoginActivity.class);
		logIn(login, me, "pw-" + me);
		AppRun.waitFor(login::isFinishing);
		ChessTimeMain list = AppRun.next(login, ChessTimeMain.class);
		assertEquals(1, ((ListView) list.findViewById(Ids.gameList)).getAdapter().getCount());
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsItsError() {
		LoginActivity login = startLoggedOut();
		logIn(login, me, "wrong");
		// the clock sync's GET, which needs no session, answers before OK is pressed
		ChessClient.getInstance().get("/jlogin/serverDate");
		assertEquals("The password is not correct", AppRun.answerAlert());
		logIn(login, "", "");
		// An empty name gets the same message with nothing after "named ".
		assertEquals("There is no account named ", AppRun.answerAlert());
		assertFalse(login.isFinishing());
		assertFalse(ChessClient.getInstance().isLoggedIn());

		// the first start's welcome page checks its fields before asking the server
		AppUtils.setFirstRun(true);
		WelcomeActivity welcome = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class),
				WelcomeActivity.class);
		AppRun.click(welcome, "Log in");
		assertEquals("Please enter a username and password", AppRun.answerAlert());
	}

	@Test
	public void logOutFromTheAccountScreenReturnsToTheLogin() {
		ChessTimeMain list = logInToTheList();
		shadowOf(list).clickMenuItem(Ids.menu_account);
		AccountActivity account = AppRun.next(list, AccountActivity.class);
		assertEquals(me, ((TextView) account.findViewById(Ids.usernameText)).getText().toString());

		AppRun.click(account, "Log out");
		// The account screen finishes and the games list it returns to sends the user to the login
		// screen again, since the token was cleared.
		assertEquals("You have been logged out.", AppRun.answerAlert());
		AppRun.waitFor(account::isFinishing);
		AppRun.next(AppRun.next(account, ChessTimeMain.class), LoginActivity.class);
		assertFalse(ChessClient.getInstance().isLoggedIn());
		assertEquals("", PrefsStore.getInstance().getString(account, "token", ""));
	}
}
