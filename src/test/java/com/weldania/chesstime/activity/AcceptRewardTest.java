/*
 * Logs a new player in, waits for the reward banner on the games list and opens the reward screen
 * from it. Checks the amount and the expiry text, that the expiry is refreshed while the screen is
 * in front, and that refusing closes the screen.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AcceptRewardTest {

	@Test
	public void theBannerOpensTheRewardWithItsAmountAndExpiry() {
		AppRun.server();
		AppUtils.resetAccount();
		String me = "rw" + System.nanoTime() % 100000;
		AppRun.player(me);
		ActivityController<ChessTimeMain> main = AppRun.logIn(me);
		View banner = main.get().findViewById(Ids.rewardBanner);
		AppRun.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		// The list is paused before the reward screen opens, the order a device would give.
		main.pause();

		AcceptRewardActivity reward = AppRun.next(main.get(), AcceptRewardActivity.class);
		assertEquals("1 hour !!!", ((TextView) reward.findViewById(Ids.rewardAmountText)).getText().toString());
		TextView expiry = reward.findViewById(Ids.rewardExpiryText);
		// A reward just created has under a day left. Allowing any minute from 50 to 59 absorbs
		// the time the test takes to get here.
		assertTrue(expiry.getText().toString(), expiry.getText().toString().matches("Your reward expires in 23h 5\\dm"));
		// the poller keeps the expiry current while the screen is in front
		expiry.setText("");
		AppRun.waitFor(() -> expiry.getText().length() > 0);

		AppRun.click(reward, "No, thanks");
		assertTrue(reward.isFinishing());
	}
}
