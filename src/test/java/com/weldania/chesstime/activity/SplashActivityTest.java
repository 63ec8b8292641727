/*
 * Starts the app at SplashActivity and follows the chain of started activities. On a first launch
 * the chain runs through the welcome pager's login to the games list; on a later launch by a
 * logged-out user it ends at the login screen. The account is reset both before and after each
 * test, so neither test inherits a logged-in user.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	@After
	public void loggedOut() {
		AppRun.server();
		AppUtils.resetAccount();
	}

	@Test
	public void firstStartGoesThroughTheWelcomePagesToTheList() {
		// Registers start1 with the server. After logging in, the list must show exactly one game
		// for this player.
		AppRun.player("start1");
		AppUtils.setFirstRun(true);
		SplashActivity splash = AppRun.open(SplashActivity.class);
		ChessTimeMain main = AppRun.next(splash, ChessTimeMain.class);
		WelcomeActivity welcome = AppRun.next(main, WelcomeActivity.class);

		ViewPager pager = welcome.findViewById(Ids.welcomePager);
		// One tap on Next moves the pager from page 0 to page 1. On that page the Next button is
		// gone, which leaves the login fields to use.
		welcome.findViewById(Ids.welcomeNextButton).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, welcome.findViewById(Ids.welcomeNextButton).getVisibility());

		((EditText) welcome.findViewById(Ids.loginUsername)).setText("start1");
		((EditText) welcome.findViewById(Ids.loginPassword)).setText("pw-start1");
		AppRun.click(welcome, "Log in");
		AppRun.settle();
		// Login finishes asynchronously. After settling, the test still waits until the welcome
		// screen has started its next activity before reading it.
		AppRun.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

		main = AppRun.next(welcome, ChessTimeMain.class);
		// The login clears the first-run flag, so a later start takes the path tested below.
		assertFalse(AppUtils.isFirstLaunch());
		assertEquals(1, ((ListView) main.findViewById(Ids.gameList)).getAdapter().getCount());
	}

	@Test
	public void laterStartOfALoggedOutUserOpensTheLogin() {
		AppUtils.setFirstRun(false);
		ChessTimeMain main = AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class);
		AppRun.next(main, LoginActivity.class);
	}
}
