/*
 * Plays a game through GameRun and checks that the app's WebSocketManager does three things: it
 * delivers what the opponent posts through the server to the open GameActivity, it closes and
 * reopens as the app goes to the background and back, and it does the same as the network drops
 * and returns. Each test assigns run and game before it does anything else. Both tests end with
 * chat(), where a chat message posted as the opponent must arrive as a toast, which shows the
 * reopened socket is bound to the session again.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.websocket.WebSocketManager;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The realtime socket to the stand-in: what the opponent does reaches the open game at once, and
 * the socket follows the app to the background and the network's comings and goings.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The manager is read once per test instance. The tests poll isOpen on it, so they need
	 * getInstance to return the object the app itself uses.
	 */
	private final WebSocketManager socket = WebSocketManager.getInstance();
	private GameRun run;
	private GameActivity game;

	@After
	public void stop() {
		// Leaves the game screen paused after each test, so the next test does not begin with this
		// one's screen still resumed.
		run.game.pause();
	}

	private String status() {
		return ((TextView) game.findViewById(Ids.statusText)).getText().toString();
	}

	/** Waits for the stand-in's notice to be shown on the game screen. */
	private static void notice(String text) {
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** How often the app has logged that a socket of it is disconnected. */
	private static long closes() {
		// Counts every "In close" line logged under the SOCKET tag so far. Callers compare a count
		// taken earlier with one taken later, so only its growth matters.
		return ShadowLog.getLogsForTag("SOCKET").stream().filter(l -> l.msg.equals("In close")).count();
	}

	/** Once the reopened socket is bound to the session again, the opponent's message reaches the game. */
	private void chat() {
		// The wait must come first. A chat posted before the reopened socket is registered for
		// run.me would not reach the game, and the notice would never appear.
		AppRun.waitFor(() -> AppRun.server().isListening(run.me));
		AppRun.post("/jgame/chat/" + run.id, run.oppToken, "message", "hello");
		notice("Message from " + run.opp + ".");
	}

	@Test
	public void theOpponentsMoveReachesTheOpenGameAndTheSocketFollowsTheApp() {
		run = new GameRun("Y", "N").play("E2-E4");
		game = run.open();
		assertEquals("Opponent's turn", status());
		// The move is posted as the opponent through the server rather than through the UI, so the
		// socket is the only way the open screen can learn of it.
		AppRun.post("/jgame/move/" + run.id, run.oppToken, "move", "E7-E5", "gac", 1);
		notice("Your move against " + run.opp + ".");
		AppRun.waitFor(() -> status().equals("Your turn"));

		// in the background the socket closes, and its close handshake ends, before the app returns
		long closes = closes();
		run.game.pause().stop();
		// All three conditions are needed. inBackground shows the app noticed the stop, !isOpen
		// shows the socket dropped, and the larger close count shows the close ran rather than the
		// socket never having been open.
		AppRun.waitFor(() -> ((MainApplication) app).inBackground && !socket.isOpen() && closes() > closes);
		run.game.restart().resume();
		AppRun.waitFor(socket::isOpen);
		chat();
	}

	/** Sets the device's network and tells the app, as the platform does. */
	private void network(boolean up) {
		// A null active network is how "no network" is given. The up case builds a connected Wi-Fi
		// network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		// Changing the shadow alone tells the app nothing. The CONNECTIVITY_ACTION broadcast is
		// what it reacts to.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.settle();
	}

	@Test
	public void theSocketClosesWhenTheNetworkGoesAndReconnectsWhenItComesBack() {
		run = new GameRun("Y", "N");
		game = run.open();
		AppRun.waitFor(socket::isOpen);
		network(false);
		AppRun.waitFor(() -> !socket.isOpen());

		// the manager leaves five seconds between attempts to connect
		long until = System.currentTimeMillis() + 5000;
		// This waits on the wall clock, so the test really takes over five seconds. Bringing the
		// network back sooner would fall inside the manager's pause between attempts.
		AppRun.waitFor(() -> System.currentTimeMillis() > until);
		network(true);
		AppRun.waitFor(socket::isOpen);
		chat();
	}
}
