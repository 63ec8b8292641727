/*
 * Checks playing as a guest: the age question on the first start, the guest account the app then
 * keeps across a restart, and turning away a player under thirteen. Both tests begin at the splash
 * screen and follow each screen it starts. answerBirthQuestion types a date into the question
 * screen and presses Continue. loggedOut runs before and after every test so that no account
 * carries over between tests.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.User;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	@Before
	@After
	public void loggedOut() {
		AppRun.server();
		AppUtils.resetAccount();
	}

	private static void answerBirthQuestion(BirthQuestionActivity question, int year, int month, int day) {
		((TextView) question.findViewById(Ids.birth_year)).setText("" + year);
		((TextView) question.findViewById(Ids.birth_month)).setText("" + month);
		((TextView) question.findViewById(Ids.birth_day)).setText("" + day);
		AppRun.click(question, "Continue");
	}

	@Test
	public void guestOnTheWelcomePageAnswersTheAgeQuestionThenPlays() {
		AppUtils.setFirstRun(true);
		// With no real birth date stored, the age question is expected before guest play.
		AppUtils.setBirthDate(0, 0, 0);
		WelcomeActivity welcome = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class),
				WelcomeActivity.class);
		AppRun.click(welcome, "Play as guest");
		BirthQuestionActivity question = AppRun.next(welcome, BirthQuestionActivity.class);
		// 30 February does not exist, so the screen refuses it with an alert and stays open. 28
		// February is accepted and closes the screen.
		answerBirthQuestion(question, 1990, 2, 30);
		assertEquals("Please enter a valid date", AppRun.answerAlert());
		answerBirthQuestion(question, 1990, 2, 28);
		assertTrue(question.isFinishing());

		AppRun.click(welcome, "Play as guest");
		AppRun.settle();
		// The guest account is made in the background, so the test waits until the welcome page
		// has started the next screen.
		AppRun.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		ChessTimeMain main = AppRun.next(welcome, ChessTimeMain.class);
		assertEquals(1, ((ListView) main.findViewById(Ids.gameList)).getAdapter().getCount());

		// the guest account of /juser/info is the one the app keeps, also on the next start
		User guest = AppRun.server().getUser(PrefsStore.getInstance().getString(main, "username", ""));
		assertTrue(guest.guest);
		assertEquals(guest.id, ChessClient.getInstance().getUserId());
		// After the session is dropped, starting again from the splash screen must restore the
		// same guest and open no further screen.
		ChessClient.getInstance().resetSession();
		ChessTimeMain again = AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(guest.id, ChessClient.getInstance().getUserId());
	}

	@Test
	public void aPlayerUnderThirteenIsTurnedAwayFromTheGuestScreen() {
		// This is not a first start, so the splash screen leads to the login page instead of the
		// welcome page.
		AppUtils.setFirstRun(false);
		Calendar born = Calendar.getInstance();
		// Thirteen years back plus one day gives a player who turns thirteen tomorrow and so is
		// still twelve. Calendar.MONTH counts from 0, hence the + 1.
		born.add(Calendar.YEAR, -13);
		born.add(Calendar.DAY_OF_MONTH, 1);
		AppUtils.setBirthDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH) + 1, born.get(Calendar.DAY_OF_MONTH));
		LoginActivity login = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class),
				LoginActivity.class);
		AppRun.click(login, "Play as guest");
		GuestLoginActivity guestScreen = AppRun.next(login, GuestLoginActivity.class);
		AppRun.click(guestScreen, "Play as guest");
		assertTrue(AppRun.answerAlert().startsWith("Sorry, You do not meet the age requirements"));
		// After the refusal, no screen follows and no one is logged in.
		assertNull(shadowOf(guestScreen).getNextStartedActivity());
		assertFalse(ChessClient.getInstance().isLoggedIn());
	}
}
