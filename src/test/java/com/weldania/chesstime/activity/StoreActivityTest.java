/*
 * Logs in a fresh player, opens StoreActivity from the games list drawer and checks the monthly
 * and annual price texts. It then checks that buying and restoring leave the drawer header's paid
 * star hidden. Finally it checks that a purchase whose signature the app cannot verify leaves the
 * server account at level 0. startWith replaces the BillingManager and StoreManager singletons by
 * reflection so that their next use reloads products and purchases. star() builds a games list
 * that lets them connect, and reads the header.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.billingclient.api.f;
import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.billing.StoreManager;
import com.weldania.chesstime.billing2.BillingManager;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;
import com.weldania.resources.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	@After
	public void forgetPurchases() {
		f.clearPurchases();
	}

	/** A games list with its drawer open; returns the star of the drawer's header, shown for paid accounts. */
	private static int star() {
		// A new games list is set up on every call, so the header reflects the billing state at
		// that moment. The list is paused before returning.
		ActivityController<ChessTimeMain> main = Robolectric.buildActivity(ChessTimeMain.class).setup();
		// Drawer row 0 is the header, and the visibility of its imageView is the star.
		int star = AppRun.drawerRow(main.get(), 0).findViewById(R.id.imageView).getVisibility();
		main.pause();
		return star;
	}

	/**
	 * The program starts anew (a new process) with a purchase in the store: its billing singletons are made again, and
	 * the games list connects them.
	 */
	private static void startWith(String json, String signature) throws Exception {
		f.clearPurchases();
		f.addPurchase(json, signature);
		// New objects are written into the static fields INSTANCE and instance, since getInstance
		// would otherwise keep handing out the old ones. The field names must match those in the
		// two classes.
		Field billing = BillingManager.class.getDeclaredField("INSTANCE");
		billing.setAccessible(true);
		billing.set(null, new BillingManager());
		Field store = StoreManager.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, new StoreManager());
		// Building the list connects the new managers. The wait afterwards makes the caller's
		// checks run only once products are loaded.
		star();
		AppRun.waitFor(BillingManager.getInstance()::isProductsLoaded);
	}

	@Test
	public void pricesShowAndBuyingRestoringOrAGivenPurchaseLeaveTheAccountStandard() throws Exception {
		AppRun.server();
		AppUtils.resetAccount();
		// The nanosecond clock modulo 100000 gives at most five digits, for example st4217, so
		// repeated runs rarely reuse a player.
		String me = "st" + System.nanoTime() % 100000;
		AppRun.player(me);
		ActivityController<ChessTimeMain> main = AppRun.logIn(me);
		AppRun.waitFor(BillingManager.getInstance()::isProductsLoaded);
		// Drawer row 9 opens the store, in line with DrawerTest, where StoreActivity is the ninth
		// screen after the header.
		AppRun.drawer(main.get(), 9);
		StoreActivity store = AppRun.next(main.pause().get(), StoreActivity.class);
		// Prices arrive after the store opens, so the test waits for a non-empty annual price
		// before comparing texts.
		AppRun.waitFor(() -> AppRun.text(store, Ids.annualPrice).length() > 0);
		assertEquals("1.00 / month\n", AppRun.text(store, Ids.monthlyPrice));
		assertEquals("1.00 / year\nSave 92%", AppRun.text(store, Ids.annualPrice));

		AppRun.click(store, "Buy monthly");
		AppRun.click(store, "Restore purchases");
		AppRun.settle();
		// The store is paused through the instrumentation before star() builds the next games
		// list.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(store);
		assertEquals(View.GONE, star());

		// The purchase token is made unique per player, and the purchase time is the current
		// moment.
		String json = new JSONObject().put("productId", "com.chesstime.premium.m1").put("purchaseToken", "pt-" + me)
				.put("purchaseTime", System.currentTimeMillis()).toString();
		// the app holds no store key, so a purchase that the store stand-in is given is refused and the account stays standard
		startWith(json, Base64.getEncoder().encodeToString("signature".getBytes("UTF-8")));
		assertEquals(View.GONE, star());
		assertEquals(0, AppRun.server().getUser(me).accountLevel);
	}
}
