/*
 * Tests of push handling. FcmListenerService receives messages built as RemoteMessage data maps,
 * and FCMListener's onTokenRefresh takes a token set on FirebaseInstanceId. Results are read from
 * the list, toasts, the shadow NotificationManager and the user record ChessServer keeps. The
 * first test checks a message with the list in front and then with no screen in front; the second
 * checks when the token reaches the server.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renrotra.chesstime.pro.FCMListener;
import com.renrotra.chesstime.pro.FcmListenerService;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.dns.DnsManager;
import com.weldania.chesstime.game.Placeholder;
import com.weldania.resources.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * Push messages and the push token, delivered as the platform delivers them to the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static int run = 0;
	private String me;
	private String opp;
	private String oppToken;
	private ActivityController<ChessTimeMain> main;

	@Before
	public void players() {
		AppRun.server();
		AppUtils.resetAccount();
		// Names follow GamesListTest's scheme; the opponent's name is mine plus "o".
		me = "pu" + System.nanoTime() % 100000 + run++;
		opp = me + "o";
		AppRun.player(me);
		oppToken = AppRun.player(opp);
	}

	@After
	public void stop() {
		main.pause();
	}

	private static void push(Map<String, String> data) {
		// Each message gets a new service instance, created and never destroyed. settle waits for
		// any reload the message starts.
		Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
		AppRun.settle();
	}

	private ListView list() {
		return main.get().findViewById(Ids.gameList);
	}

	@Test
	public void aPushIsShownInFrontOrAsANotificationWhoseTapReloadsTheList() {
		long first = AppRun.invite(oppToken, me, "Y", "N"), second = AppRun.invite(oppToken, me, "Y", "N");
		main = AppRun.logIn(me);
		assertEquals(2, list().getAdapter().getCount());

		// with the list in front: the localized text is shown there and the list reloads
		AppRun.post("/juser/invite/delete/" + first, oppToken);
		push(Collections.singletonMap("msg", "message from " + opp));
		// The shown text starts with a capital: "message from x" appears as "Message from x".
		assertEquals("Message from " + opp, ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getAdapter().getCount());

		// with no screen in front: a notification as the preferences ask, none for a message without text
		main.pause().stop();
		Application app = RuntimeEnvironment.getApplication();
		// The preferences are written before the push, giving the asserted notification: no sound,
		// vibration on, and a red light.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("playNotificationClick", false)
				.putBoolean("vibratePhone", true).putString("flashLightsColor", "ZRED").commit();
		NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
		// A data map with no "msg" key posts no notification.
		push(Collections.singletonMap("other", "x"));
		assertEquals(0, shadowOf(notifications).size());
		AppRun.post("/juser/invite/delete/" + second, oppToken);
		push(Collections.singletonMap("msg", "message from " + opp + "."));
		// The notification is looked up under id 1.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals("Message from " + opp + ".", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		assertNull(shown.sound);
		// The pattern alternates off and on times in milliseconds: no delay, then two 200 ms
		// pulses with 200 ms between them.
		assertArrayEquals(new long[]{0, 200, 200, 200}, shown.vibrate);
		assertEquals(Color.RED, shown.ledARGB);

		// its tap brings the list back, which reloads and clears the notification
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(ChessTimeMain.class.getName(), tap.getComponent().getClassName());
		// newIntent delivers the tap's intent to the existing list rather than building a new
		// activity.
		main.restart().newIntent(tap).resume();
		AppRun.settle();
		assertTrue(((ListEntry) list().getAdapter().getItem(0)).getGame() instanceof Placeholder);
		// Both invitations are gone on the server, and once the list is back in front its
		// notification has been cleared.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void aNewTokenIsSentOnceLoggedInAndAgainOnlyWhenItChanges() throws Exception {
		// as in a new process, there is no registrar before the first token (an earlier test's login made one)
		Field registrar = GcmRegistrar.class.getDeclaredField("instance");
		registrar.setAccessible(true);
		// For a static field the first argument of set is ignored, so this clears the shared
		// instance.
		registrar.set(null, null);
		FirebaseInstanceId.setToken("first-" + me);
		// The token arrives before login, and it is the login that brings it to the server.
		Robolectric.buildService(FCMListener.class).create().get().onTokenRefresh();
		main = AppRun.logIn(me);
		assertEquals("first-" + me, AppRun.server().getUser(me).pushToken);

		// Clearing the server's copy shows whether the next load resends the token: an unchanged
		// token refreshed again is not sent.
		AppRun.server().getUser(me).pushToken = null;
		Robolectric.buildService(FCMListener.class).create().get().onTokenRefresh();
		main.get().loadData(false);
		AppRun.settle();
		assertNull(AppRun.server().getUser(me).pushToken);

		FirebaseInstanceId.setToken("second-" + me);
		Robolectric.buildService(FCMListener.class).create().get().onTokenRefresh();
		main.get().loadData(false);
		AppRun.settle();
		assertEquals("second-" + me, AppRun.server().getUser(me).pushToken);

		// a load of the server data, as after an access error, registers the push service's token too
		FirebaseInstanceId.setToken("third-" + me);
		// After DnsManager.reset, the next load sends the token FirebaseInstanceId now holds, even
		// though no onTokenRefresh came.
		DnsManager.getInstance().reset();
		main.get().loadData(false);
		AppRun.settle();
		assertEquals("third-" + me, AppRun.server().getUser(me).pushToken);
	}
}
