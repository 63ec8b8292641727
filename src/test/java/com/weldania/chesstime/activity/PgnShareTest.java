/*
 * Covers sharing a game as PGN text and e-mailing a picture of the board. shared() reads the
 * chooser the screen started and returns the plain-text send inside it; shareOffered() builds the
 * history board's menu on a RoboMenu to see whether share is visible without opening the menu. The
 * e-mail test first declines and then grants the storage permissions, so the same menu item is
 * exercised both ways.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.weldania.chesstime.AppRun;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PgnShareTest {

	/** What the chooser that the screen started hands on to the app picked. */
	private static Intent shared(Activity from) {
		// Settle first so the work behind the menu item completes before the started chooser is
		// read.
		AppRun.settle();
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		return send;
	}

	private static boolean shareOffered(Activity history) {
		RoboMenu menu = new RoboMenu(history);
		history.onCreateOptionsMenu(menu);
		return menu.findItem(Ids.menu_share).isVisible();
	}

	@Test
	public void theGamesPgnIsDownloadedAndShared() {
		GameRun run = new GameRun("Y", "N").play("E2-E4", "E7-E5", "G1-F3");
		GameActivity game = run.open();
		shadowOf(game).clickMenuItem(Ids.gamePgn);
		Intent send = shared(game);
		assertEquals("Chess game " + run.id, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A game still running ends its PGN with "*" as the result.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("[White \"" + run.me + "\"]\n[Black \"" + run.opp
				+ "\"]\n[Result \"*\"]\n\n1. e2-e4 e7-e5 2. g1-f3 *\n"));
	}

	@Test
	public void theHistoryBoardSharesOnlyAFinishedGame() {
		GameRun run = new GameRun("Y", "N").play("E2-E4", "E7-E5");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		AppRun.next(run.open(), GameCompleteActivity.class);
		MoveHistoryBoardActivity history = run.menu(Ids.gameMoveHistory, MoveHistoryBoardActivity.class);
		// Black resigned, so the history board offers share and the PGN ends "1-0".
		assertTrue(shareOffered(history));
		shadowOf(history).clickMenuItem(Ids.menu_share);
		assertTrue(shared(history).getStringExtra(Intent.EXTRA_TEXT).endsWith("1. e2-e4 e7-e5 1-0\n"));

		// A second game, still running, is opened; its history board hides share.
		GameRun running = new GameRun("Y", "N").play("E2-E4");
		running.open();
		assertFalse(shareOffered(running.menu(Ids.gameMoveHistory, MoveHistoryBoardActivity.class)));
	}

	@Test
	public void theEmailItemSendsAPictureOfTheBoardOnceStorageMayBeUsed() {
		GameRun run = new GameRun("Y", "N").play("E2-E4");
		run.open();
		MoveHistoryBoardActivity history = run.menu(Ids.gameMoveHistory, MoveHistoryBoardActivity.class);
		// Storage must be reported as mounted before the picture can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// asked for the storage permissions, the user declines
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		shadowOf(history).clickMenuItem(Ids.menu_email);
		// The callback below must be sent with the same request code the screen used, or the
		// screen would not treat it as its own answer.
		assertEquals(223, shadowOf(history).getLastRequestedPermission().requestCode);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(history).getNextStartedActivity().getAction());
		history.onRequestPermissionsResult(223, storage, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals("Sorry, This feature requires permissions to attach the pgn or screen to the email.", ShadowToast.getTextOfLatestToast());
		// After the refusal, only a toast is shown and nothing is sent.
		assertNull(shadowOf(history).getNextStartedActivity());

		// once they are granted, the picture goes to the mail app
		shadowOf(history.getApplication()).grantPermissions(storage);
		shadowOf(history).clickMenuItem(Ids.menu_email);
		Intent mail = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " image/jpg Chess Board", mail.getAction() + " " + mail.getType() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("content://com.weldania.chesstime.chesstime/chess_time/ct_an_screen.jpg", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// The picture file named in the stream's URI must exist and not be empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "chess_time/ct_an_screen.jpg").length() > 0);
	}
}
