/*
 * Checks account creation from the welcome page and the login that follows it. The first test
 * registers a name, fails on it, checks availability of a second name, creates that account, then
 * follows the started intents through the main list to the login screen. The second test checks
 * that returning to the welcome page opens the login exactly once for a previously saved user
 * name. Every test starts and ends with no saved account, so the welcome flow is reached.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

	@Before
	@After
	public void loggedOut() {
		AppRun.server();
		AppUtils.resetAccount();
	}

	@Test
	public void aNewAccountOnTheWelcomePageThenLogsIn() {
		// The nanosecond remainder keeps names from clashing with earlier runs on the same server.
		// For example, ...1234567 % 100000 gives "ct34567".
		String taken = "ct" + System.nanoTime() % 100000;
		// The extra "n" gives a second name that has not been registered, unlike `taken`.
		String name = taken + "n";
		AppRun.player(taken);
		// With the first-run flag set, the splash leads through the main screen to the welcome
		// page.
		AppUtils.setFirstRun(true);
		AppUtils.setBirthDate(1990, 5, 17);
		WelcomeActivity welcome = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class),
				WelcomeActivity.class);
		AppRun.click(welcome, "Create account");
		CreateAccountActivity create = AppRun.next(welcome, CreateAccountActivity.class);

		((TextView) create.findViewById(Ids.username)).setText(taken);
		((TextView) create.findViewById(Ids.password)).setText("secret1");
		((TextView) create.findViewById(Ids.password_confirm)).setText("secret1");
		AppRun.click(create, "Create account");
		// The first try reuses the name registered above, so the server refuses it.
		assertEquals("The user name " + taken + " is already taken", AppRun.answerAlert());
		((TextView) create.findViewById(Ids.username)).setText(name);
		AppRun.click(create, "Check availability");
		assertEquals("This user name is available.", AppRun.answerAlert());
		AppRun.click(create, "Create account");
		assertEquals("Your account has been created.", AppRun.answerAlert());

		// the list has no session yet and asks for the login, filled with the new name
		ActivityController<ChessTimeMain> main = Robolectric.buildActivity(ChessTimeMain.class,
				shadowOf(create).getNextStartedActivity()).setup();
		// Creating the account has cleared the first-launch flag.
		assertFalse(AppUtils.isFirstLaunch());
		LoginActivity login = AppRun.next(main.get(), LoginActivity.class);
		// The login screen covers the list, so the list is paused and stopped as it would be on a
		// device.
		main.pause().stop();
		assertEquals(name, ((TextView) login.findViewById(Ids.usernameField)).getText().toString());
		((TextView) login.findViewById(Ids.passwordField)).setText("secret1");
		AppRun.click(login, "Log in");
		AppRun.settle();
		// The login is done only when its screen finishes. Settling alone can return before that
		// happens.
		AppRun.waitFor(login::isFinishing);
		// Coming back to the list reloads it with the new session.
		main.restart().resume();
		AppRun.settle();
		assertEquals(1, ((ListView) main.get().findViewById(Ids.gameList)).getAdapter().getCount());
	}

	@Test
	public void leavingAccountCreationOpensTheLoginOnceForTheNameSavedBefore() {
		// A name saved before the welcome page opens is what triggers the login on return.
		ChessClient.getInstance().saveUsername(RuntimeEnvironment.getApplication(), "before");
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		AppRun.click(welcome.get(), "Create account");
		// `getNextStartedActivity` takes the intent off Robolectric's queue. Each later check
		// therefore sees only screens started since the previous one.
		assertEquals(CreateAccountActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());

		// back on the welcome page the login opens, and not again when the user comes back from it
		welcome.pause().stop().restart().resume();
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
		welcome.pause().stop().restart().resume();
		// The second return starts nothing, so the login is opened only once.
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}
}
