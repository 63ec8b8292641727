/*
 * Checks the about, help and news screens and the rate-the-app prompt for a player whose account
 * is made before each test. viewed reads the view intent a screen has started and returns its
 * address. list builds the games list from scratch, as an outside start would. Each test reaches
 * its screen through the drawer or by building the activity, then checks the intents, views and
 * dialogs it produces.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.resources.Ids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ChessServer;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	private String me;

	@Before
	public void loggedIn() {
		AppRun.server();
		AppUtils.resetAccount();
		// The clock-based prefix keeps this test's player name apart from those of other tests.
		me = "in" + System.nanoTime() % 100000;
		AppRun.player(me);
	}

	/** The address of the page that the screen asked the platform to show. */
	private static String viewed(Activity from) {
		Intent view = shadowOf(from).getNextStartedActivity();
		// Fails unless the started intent is an ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/** The games list of a logged-in user, opened again as the drawer or a notification opens it. */
	private static ChessTimeMain list() {
		return Robolectric.buildActivity(ChessTimeMain.class).setup().get();
	}

	@Test
	public void aboutShowsTheVersionAndLinksAndMailsTheDebugLog() {
		ChessTimeMain main = AppRun.logIn(me).get();
		AppRun.drawer(main, 8);
		AboutActivity about = AppRun.next(main, AboutActivity.class);
		assertEquals("Version 1.0", AppRun.text(about, Ids.versionText));
		// a release build: the test-notification button is hidden
		assertEquals(View.GONE, about.findViewById(Ids.notificationTestButton).getVisibility());
		AppRun.click(about, "Web site");
		assertEquals("http://www.boardgame.example/", viewed(about));
		AppRun.click(about, "Rate this app");
		assertEquals("market://details?id=com.weldania.chesstime", viewed(about));

		// "Resources" and "Open source credits" both lead to AboutFossActivity; the first is only
		// checked to open it.
		AppRun.click(about, "Resources");
		AppRun.next(about, AboutFossActivity.class);
		AppRun.click(about, "Open source credits");
		AboutFossActivity foss = AppRun.next(about, AboutFossActivity.class);
		foss.findViewById(Ids.fossLink).performClick();
		assertEquals("http://credits.example/", viewed(foss));
		AppRun.click(about, "Device information");
		assertEquals("1.0", AppRun.text(AppRun.next(about, UtilityActivity.class), Ids.versionText));

		// the fifth tap on the picture shows the debug fields
		for (int i = 0; i < 4; i++) {
			about.findViewById(Ids.aboutImage).performClick();
		}
		assertEquals(View.GONE, about.findViewById(Ids.debugInfo).getVisibility());
		about.findViewById(Ids.aboutImage).performClick();
		AppRun.click(about, "Send debug log");
		Intent chooser = shadowOf(about).getNextStartedActivity();
		// The send intent is wrapped in a chooser, so the mail itself is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " support@exampleapps.example", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The log must begin with its header line and contain both the current screen's name and
		// the version line. Passing the log as the message prints it if the check fails.
		assertTrue(log, log.startsWith("Chess Time debug log:\n ") && log.contains(" BB: AboutActivity\n") && log.contains("\nVersion: 1.0\n"));
	}

	@Test
	public void helpShowsTheServersHelpPage() {
		ChessTimeMain main = AppRun.logIn(me).get();
		AppRun.drawer(main, 10);
		HelpActivity help = AppRun.next(main, HelpActivity.class);
		WebView page = help.findViewById(Ids.helpWebView);
		assertEquals("http://server.chesstime.test:" + AppRun.server().getPort() + "/help", shadowOf(page).getLastLoadedUrl());
		// The title is checked only after the page reports 100 percent progress to the web chrome
		// client.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("Help", help.getTitle().toString());
	}

	@Test
	public void theNewsButtonShowsOnlyWhileThereIsAServerMessage() {
		ChessServer server = AppRun.server();
		server.setNews("The servers move on Sunday.");
		try {
			// Logging in and then pausing the games list leaves the dashboard built next as the
			// screen in front.
			AppRun.logIn(me).pause();
			// the server data is loaded again, as the dashboard does every half hour
			ChessClient.getInstance().refresh(true);
			ActivityController<DashBoardActivity> dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup();
			View button = dashboard.get().findViewById(Ids.server_message_button);
			// The refreshed data arrives in the background, so the test waits for the button to
			// appear.
			AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE);
			AppRun.click(dashboard.get(), "Server message");
			dashboard.pause();

			NewsActivity news = AppRun.next(dashboard.get(), NewsActivity.class);
			assertEquals(AppUtils.newsUrl, shadowOf((WebView) news.findViewById(Ids.news_web_view)).getLastLoadedUrl());
			AppRun.click(news, "Mark as read");
			assertTrue(news.isFinishing());
			// Once the news is marked read, the resumed dashboard must hide the button again.
			dashboard.resume();
			AppRun.waitFor(() -> button.getVisibility() == View.GONE);
		} finally {
			// Runs even when a check fails, so the message does not reach later tests.
			server.setNews("");
		}
	}

	@Test
	public void theRatingPromptComesOnTheFifteenthStartAfterFiveDaysUntilDeclined() {
		AppRun.logIn(me).pause();
		// The counters are set after logging in, which has already started the games list. 6 * 24
		// * 3600 * 1000L is 518,400,000 ms, six days, more than the five in the test's name.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 13)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
		// With the count at 13, this start takes it to 14 and brings no prompt; the next start,
		// the fifteenth, does.
		list();
		assertNull(ShadowDialog.getLatestDialog());

		list();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		ArrayList<View> decline = new ArrayList<View>();
		prompt.getWindow().getDecorView().findViewsWithText(decline, "No, thanks", View.FIND_VIEWS_WITH_TEXT);
		// The decline button is found by its text in the dialog's window and tapped, which closes
		// the prompt.
		decline.get(0).performClick();
		assertFalse(prompt.isShowing());

		list();
		// A further start shows no new dialog: the only dialog ever shown is the declined prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
