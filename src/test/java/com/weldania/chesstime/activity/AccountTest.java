/*
 * Tests of the account screens, reached from the games list menu or the login screen, each driven
 * through its real buttons. Answers are read from alerts, and results are checked on ChessServer:
 * the stored user record, the outbox of mails, and whether a login with given credentials
 * succeeds. Every test starts from a freshly registered player with the account reset, and the
 * account is reset again afterwards so a later test does not start logged in.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.resources.Ids;
import com.weldania.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.ChessServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static int run = 0;
	private ChessServer server;
	private String me;

	@Before
	public void aPlayer() {
		server = AppRun.server();
		AppUtils.resetAccount();
		// Names follow the same scheme as the other tests: a prefix, a nanoTime remainder and the
		// run counter.
		me = "ac" + System.nanoTime() % 100000 + run++;
		AppRun.player(me);
	}

	@After
	public void forget() {
		AppUtils.resetAccount();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The account screen, reached from the games list's menu. */
	private static AccountActivity account(ChessTimeMain list) {
		// clickMenuItem invokes the options-menu handler with that id, and next opens the screen
		// it started.
		shadowOf(list).clickMenuItem(Ids.menu_account);
		return AppRun.next(list, AccountActivity.class);
	}

	private static <T extends Activity> T menu(Activity screen, int item, Class<T> type) {
		shadowOf(screen).clickMenuItem(item);
		return AppRun.next(screen, type);
	}

	private static boolean logsIn(String name, String password) {
		// Logs in through ChessClient directly, without the screens, and reports only whether the
		// server accepted the name and password.
		return ChessClient.getInstance().login(name, password, RuntimeEnvironment.getApplication()).isSuccess();
	}

	private String lastMail() {
		List<String> outbox = server.getOutbox();
		// The newest mail is the last in the outbox; an empty outbox throws.
		return outbox.get(outbox.size() - 1);
	}

	@Test
	public void theAccountScreenShowsTheRecordTheServerKeeps() {
		// The opponent resigns the game, which gives me one win.
		GameRun game = new GameRun("Y", "N");
		AppRun.post("/jgame/resign/" + game.id, game.oppToken);
		AccountActivity account = account(AppRun.logIn(game.me).get());
		// From 1200, one rated win shows as 1216, which is also the peak. Wins are 1, losses 0 and
		// draws 0.
		assertEquals(game.me + "|Standard Account|1216|Class D|1216|1|0|0", AppRun.text(account, Ids.usernameText) + "|"
				+ AppRun.text(account, Ids.accountNameText) + "|" + AppRun.text(account, Ids.ratingText) + "|" + AppRun.text(account, Ids.ratingNameText)
				+ "|" + AppRun.text(account, Ids.peakRatingText) + "|" + AppRun.text(account, Ids.winsText) + "|" + AppRun.text(account, Ids.lossesText)
				+ "|" + AppRun.text(account, Ids.drawsText));
		assertFalse(AppRun.text(account, Ids.createDateText).isEmpty());
	}

	@Test
	public void accountDetailsAreKeptAndAMalformedEmailShowsTheServersError() {
		AccountActivity account = account(AppRun.logIn(me).get());
		AppRun.click(account, "Account details");
		AccountDetailActivity details = AppRun.next(account, AccountDetailActivity.class);
		// The form starts with the address that player registered.
		assertEquals(me + "@mail.test", AppRun.text(details, Ids.email));

		type(details, Ids.email, "no-address");
		AppRun.click(details, "Save");
		// The server's own error text reaches the alert unchanged, and the screen stays open.
		assertEquals("Please enter a valid e-mail address", AppRun.answerAlert());

		type(details, Ids.email, "new-" + me + "@mail.test");
		Spinner country = details.findViewById(Ids.countrySpinner);
		// The spinner position is the index of "FR" in AppUtils.getCountries, and the later read
		// expects "FR" as the selected item.
		country.setSelection(AppUtils.getCountries().indexOf("FR"));
		((CheckBox) details.findViewById(Ids.allowTakeback)).setChecked(true);
		AppRun.click(details, "Save");
		assertEquals("Your account has been updated.", AppRun.answerAlert());

		// a later read shows what the stand-in kept
		AppRun.click(account, "Account details");
		// Reopening the details screen reads the values again from the server.
		details = AppRun.next(account, AccountDetailActivity.class);
		assertEquals("new-" + me + "@mail.test|FR", AppRun.text(details, Ids.email) + "|" + ((Spinner) details.findViewById(Ids.countrySpinner)).getSelectedItem());
		assertTrue(((CheckBox) details.findViewById(Ids.allowTakeback)).isChecked());
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneNoLonger() {
		AccountActivity account = account(AppRun.logIn(me).get());
		ChangePasswordActivity change = menu(account, Ids.changePassword, ChangePasswordActivity.class);
		type(change, Ids.password, "new-pw");
		type(change, Ids.password_confirm, "other-pw");
		AppRun.click(change, "Change password");
		// Mismatched passwords give an alert and leave the screen open for another try.
		assertEquals("The passwords do not match.", AppRun.answerAlert());

		type(change, Ids.password_confirm, "new-pw");
		AppRun.click(change, "Change password");
		assertEquals("Your password has been changed.", AppRun.answerAlert());
		assertTrue(change.isFinishing());
		// After the change, only the new password logs in.
		assertFalse(logsIn(me, "pw-" + me));
		assertTrue(logsIn(me, "new-pw"));
	}

	@Test
	public void aNewUserNameShowsInTheDrawerAndLogsIn() {
		AccountActivity account = account(AppRun.logIn(me).get());
		ChangeUserNameActivity change = menu(account, Ids.changeUserName, ChangeUserNameActivity.class);
		type(change, Ids.username, me + "x");
		type(change, Ids.password, "pw-" + me);
		AppRun.click(change, "Change user name");
		assertEquals("Your account has been updated.", AppRun.answerAlert());
		assertTrue(change.isFinishing());

		// A new list activity reads the stored account, so its drawer header shows the new name.
		ChessTimeMain list = Robolectric.buildActivity(ChessTimeMain.class).setup().get();
		// Row 0 of the drawer is its header.
		View header = AppRun.drawerRow(list, 0);
		assertEquals(me + "x", ((TextView) header.findViewById(R.id.name)).getText().toString());
		assertTrue(logsIn(me + "x", "pw-" + me));
	}

	@Test
	public void aDeletedAccountIsLoggedOutAndCanNoLongerLogIn() {
		AccountActivity account = account(AppRun.logIn(me).get());
		shadowOf(account).clickMenuItem(Ids.deleteAccount);
		assertEquals("Do you want to delete your account?", AppRun.answerAlert());
		// Deletion asks twice. After the first alert is answered, the latest dialog is the second
		// confirmation, whose positive button reads "Delete".
		assertEquals("Delete", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("This cannot be undone. Delete your account and all of your games?", AppRun.answerAlert());
		assertEquals("The account has been deleted.", AppRun.answerAlert());
		assertTrue(account.isFinishing());
		// After deletion the account screen starts the list, which in turn starts the login
		// screen.
		AppRun.next(AppRun.next(account, ChessTimeMain.class), LoginActivity.class);
		assertFalse(logsIn(me, "pw-" + me));
	}

	@Test
	public void aForgottenUserNameIsMailedToItsAddress() {
		// With the account reset, the list opened from the splash screen sends the user on to the
		// login screen.
		LoginActivity login = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class), LoginActivity.class);
		AppRun.click(login, "Forgot user name");
		ForgotUsernameActivity forgot = AppRun.next(login, ForgotUsernameActivity.class);
		type(forgot, Ids.email, "nobody@mail.test");
		AppRun.click(forgot, "Send user name");
		// An address with no account gets an alert naming it, and the screen stays open.
		assertEquals("No account uses the e-mail address nobody@mail.test", AppRun.answerAlert());

		type(forgot, Ids.email, me + "@mail.test");
		AppRun.click(forgot, "Send user name");
		assertEquals("Your user name has been sent to your e-mail address.", AppRun.answerAlert());
		assertTrue(forgot.isFinishing());
		// Each outbox entry reads "address: text", so the recipient and the content are checked in
		// one string.
		assertEquals(me + "@mail.test: Your Chess Time user name: " + me, lastMail());
	}

	@Test
	public void aResetPasswordIsMailedAndLogsIn() {
		LoginActivity login = AppRun.next(AppRun.next(AppRun.open(SplashActivity.class), ChessTimeMain.class), LoginActivity.class);
		AppRun.click(login, "Forgot password");
		PasswordResetActivity reset = AppRun.next(login, PasswordResetActivity.class);
		type(reset, Ids.reset_username, me);
		type(reset, Ids.reset_email, "other@mail.test");
		AppRun.click(reset, "Reset password");
		assertEquals("The user name and the e-mail address do not match", AppRun.answerAlert());

		type(reset, Ids.reset_email, me + "@mail.test");
		AppRun.click(reset, "Reset password");
		assertEquals("A new password has been sent to your e-mail address.", AppRun.answerAlert());
		assertTrue(reset.isFinishing());
		String password = lastMail().substring(lastMail().lastIndexOf(": ") + 2);
		assertFalse(logsIn(me, "pw-" + me));
		assertTrue(logsIn(me, password));
	}

	@Test
	public void pgnMailSettingsOfAStandardAccountLeadToTheStoreAndAreNotSent() {
		AccountActivity account = account(AppRun.logIn(me).get());
		AppRun.click(account, "E-mail PGN settings");
		EMailPgnStep1Activity settings = AppRun.next(account, EMailPgnStep1Activity.class);
		assertEquals(me + "@mail.test", AppRun.text(settings, Ids.email));
		type(settings, Ids.email, "pgn-" + me + "@mail.test");
		AppRun.click(settings, "Save");
		// saving is for premium accounts: a standard one is sent to the store and the server keeps nothing
		AppRun.next(settings, StoreActivity.class);
		// The server's pgnEmail stays empty, so the changed address was never sent.
		assertEquals("", server.getUser(me).pgnEmail);
	}
}
