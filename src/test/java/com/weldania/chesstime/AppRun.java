/*
 * Helpers that drive the app under Robolectric the way a device and other players would. Tests log
 * in through the real screens and move between screens by opening the intents each activity
 * started. Opponents, invitations and games are set up by posting JSON straight to ChessServer.
 * Every step that can start background work ends in settle, which pumps the main looper until no
 * ApiRequestThread or DataLoadThread is alive, so assertions see the finished state. server runs
 * at the start of each test and again on every post, which takes the port from it.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.activity.DataLoadThread;
import com.weldania.chesstime.activity.LoginActivity;
import com.weldania.chesstime.activity.SplashActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.websocket.WebSocketManager;
import com.weldania.resources.Ids;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.ChessServer;

/**
 * Runs the app as the platform would against the stand-in game server: screens are opened from
 * the intents the app starts, and the app's own request threads are waited for. Other players act
 * on the server over plain HTTP.
 */
public class AppRun {

	/**
	 * The application seen by the previous call to server. It is compared by identity to tell when
	 * Robolectric has built a new one for a new test.
	 */
	private static Application lastApp;

	/**
	 * The stand-in server. Each test starts the app anew, as a new process would: an app that an earlier test left in
	 * the background has its timer stopped, so that it does not close the shared socket under this test, and the
	 * socket may connect at once rather than five seconds after the earlier test's last attempt.
	 */
	public static ChessServer server() {
		Application app = RuntimeEnvironment.getApplication();
		// On the very first call lastApp is null, and later calls within the same test see the
		// same application, so only the first call of a new test does the reflective reset.
		if (lastApp != null && lastApp != app) {
			try {
				// backgroundTimer is read by reflection. A null value means the earlier app never
				// went to the background, and cancel is skipped.
				Field timer = MainApplication.class.getDeclaredField("backgroundTimer");
				timer.setAccessible(true);
				if (timer.get(lastApp) != null) {
					((Timer) timer.get(lastApp)).cancel();
				}
				// Writing 0 puts the allowed connect time in the past for the getInstance
				// singleton, so its next attempt is not held back.
				Field nextConnect = WebSocketManager.class.getDeclaredField("nextConnectTime");
				nextConnect.setAccessible(true);
				nextConnect.set(WebSocketManager.getInstance(), 0L);
			} catch (ReflectiveOperationException e) {
				// A renamed or removed field ends the test with an IllegalStateException rather
				// than skipping the reset without notice.
				throw new IllegalStateException(e);
			}
		}
		lastApp = app;
		return ChessServer.startForApp();
	}

	/**
	 * Builds the activity of an intent through its lifecycle; one that finishes in onCreate goes no
	 * further, as on a device.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class is loaded from the intent's component name, so intents the app built
			// itself open the same screen the platform would. The unchecked cast relies on the
			// caller's T matching that class.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
			if (!controller.get().isFinishing()) {
				// postCreate(null) passes no saved state, as for a fresh launch.
				controller.start().postCreate(null).resume().visible();
			}
			// settle runs even for a finishing activity, so threads started in onCreate are done
			// before the caller looks.
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> type) {
		// An explicit intent with no action and no extras.
		return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Opens the next screen that the activity started, which must be of the given class.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen is opened
		// once and a second call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		// Full class names are compared, so a screen with the same simple name in another package
		// fails here.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	/**
	 * Opens the drawer of the screen and returns one of its rows (0 is the header).
	 */
	public static View drawerRow(Activity screen, int row) {
		((DrawerLayout) screen.findViewById(Ids.drawer_layout)).openDrawer(GravityCompat.START, false);
		RecyclerView nav = screen.findViewById(Ids.nav_list);
		// Scrolling first makes the RecyclerView lay the row out, and settle lets that layout run.
		// Without it, findViewHolderForAdapterPosition returns null for an off-screen row and the
		// return line throws.
		nav.scrollToPosition(row);
		settle();
		return nav.findViewHolderForAdapterPosition(row).itemView;
	}

	/**
	 * Opens the drawer of the screen and taps one of its rows, as a user picks a screen there.
	 */
	public static void drawer(Activity screen, int row) {
		drawerRow(screen, row).performClick();
	}

	public static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// screen has no view with that id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the app's request and load threads are done and the main looper is idle.
	 */
	public static void settle() {
		waitFor(() -> {
			// Every live thread in the JVM is checked, not only ones this call started, so a
			// request thread left running by an earlier step also holds the wait.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && (thread instanceof ApiRequestThread || thread instanceof DataLoadThread)) {
					return false;
				}
			}
			return true;
		});
	}

	public static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds. With the 20 ms sleep below, that is at most about 750 rounds
		// before the test fails.
		long end = System.currentTimeMillis() + 15000;
		do {
			// The looper runs before the condition is asked, so results that ended threads posted
			// are handled first.
			shadowOf(Looper.getMainLooper()).idle();
			// what finished threads posted may start new work, so the condition must hold after it
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.getAsBoolean()) {
					return;
				}
			}
			try {
				// The sleep gives background threads time to run. Work they post to the main
				// looper only runs when idle is called at the top of the loop.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		// fail throws, so a condition that never holds ends the test with "timed out" instead of
		// hanging it.
		fail("timed out");
	}

	/**
	 * Clicks the shown button or text that reads exactly the given text, as a user taps it.
	 */
	public static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitive substrings, so the loop keeps only a view
		// whose whole text is equal. For example, "Log in" does not pick a "Log in later" button.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// With only FIND_VIEWS_WITH_TEXT set, the matches are TextViews, which this cast
			// relies on. Only the first exact match is clicked.
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		fail("no button " + text + " on " + activity.getClass().getSimpleName());
	}

	/**
	 * Reads the alert in front and clicks its OK button; returns the alert's text.
	 */
	public static String answerAlert() {
		// settle comes first, so an alert posted when a request finishes is on screen before it is
		// read.
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no alert shown", alert != null && alert.isShowing());
		// The message is read before the click, because the click may lead the app to show a
		// further alert, which the next call then reads.
		String text = shadowOf(alert).getMessage().toString();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return text;
	}

	/**
	 * Starts the app from the launcher as a returning user (welcome pages and birth question
	 * answered on an earlier start), logs in on the login screen that the games list opens, and
	 * returns to the list as the platform does when the login screen finishes.
	 */
	public static ActivityController<ChessTimeMain> logIn(String name) {
		// Both settings are made before the splash screen opens, which is what gives the
		// returning-user path.
		AppUtils.setFirstRun(false);
		AppUtils.setBirthDate(1990, 1, 1);
		// The list is built from the intent SplashActivity started and taken through setup
		// (create, start, resume, visible), during which it starts LoginActivity.
		ActivityController<ChessTimeMain> list = Robolectric.buildActivity(ChessTimeMain.class,
				shadowOf(open(SplashActivity.class)).getNextStartedActivity()).setup();
		LoginActivity login = next(list.get(), LoginActivity.class);
		// Stopping the list while the login screen is in front, then restarting it once login
		// finishes, gives it the same lifecycle as on a device.
		list.pause().stop();
		((TextView) login.findViewById(Ids.usernameField)).setText(name);
		((TextView) login.findViewById(Ids.passwordField)).setText("pw-" + name);
		// The password typed follows the "pw-" + name rule that player uses when it registers.
		click(login, "Log in");
		// waitFor pumps the looper while the login request runs, until the login screen calls
		// finish.
		waitFor(login::isFinishing);
		list.restart().resume();
		settle();
		return list;
	}

	/**
	 * A request of another player, sent as the app's JavaHttpService sends it.
	 */
	public static ServerResponse post(String path, String token, Object... keyValues) {
		// keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException,
		// a key that is not a String throws ClassCastException, and a repeated key keeps its last
		// value.
		Map<String, Object> body = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		try {
			// The two login steps go to the auth host and every other path goes to server; both
			// use the same ChessServer port.
			String host = path.startsWith("/jlogin/init2") || path.startsWith("/jlogin/enter") ? "auth" : "server";
			// For example, path "/jgame/active", token "abc" and port 8080 give a URL ending in
			// :8080/jgame/active?tkn=abc. A null token adds no query.
			URL url = new URL("http://" + host + ".chesstime.test:" + server().getPort() + path + (token == null ? "" : "?tkn=" + token));
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			// setDoOutput makes the connection send a body, so every request posts a JSON object,
			// even "{}" when no pairs are given.
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			try (OutputStream out = http.getOutputStream()) {
				out.write(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// getInputStream throws for an error status, which surfaces below as
			// IllegalStateException, so only a successful answer is parsed into a ServerResponse.
			try (InputStream in = http.getInputStream()) {
				in.transferTo(text);
			}
			return new ServerResponse(text.toString("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An invitation as the invite screen sends it, two days a move, with the invite's R and A values ("Y" or "N");
	 * returns its id.
	 */
	public static long invite(String token, String to, String rated, String analysis) {
		// 2 * 86400 is two days in seconds, 172800.
		post("/juser/invite/user", token, "username", to, "secPerMove", 2 * 86400, "R", rated, "A", analysis);
		// The new invite is taken as the last entry of the inviter's "invites" list. With no
		// entries, get(-1) throws.
		List invites = post("/jgame/active", token).getResultList("invites");
		return ((Number) ((Map) invites.get(invites.size() - 1)).get("id")).longValue();
	}

	/**
	 * A game the invited player started by accepting; returns its id.
	 */
	public static long game(String inviterToken, String to, String toToken, String rated, String analysis) {
		// The inviter creates the invite and the invitee accepts it with their own token. The game
		// id comes from the result map of the accept answer.
		return ((Number) post("/juser/invite/accept/" + invite(inviterToken, to, rated, analysis), toToken).getResultMap().get("id")).longValue();
	}

	/**
	 * Registers a player on the server and logs in; returns the session token.
	 */
	public static String player(String name) {
		post("/jlogin/createUser", null, "name", name, "email", name + "@mail.test", "password", "pw-" + name);
		// The message of the init2 answer serves both as the code for enter and as the session
		// token this method returns.
		String token = post("/jlogin/init2", null, "user", name, "cv", 1).getMessage();
		post("/jlogin/enter", null, "password", "pw-" + name, "code", token);
		return token;
	}
}
