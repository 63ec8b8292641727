package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherOpensTheGamesList() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChessTimeMain.class.getName(), next.getComponent().getClassName());

		// the first start shows the welcome pages, later starts the list
		ChessTimeMain main = Robolectric.buildActivity(ChessTimeMain.class, next).setup().get();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppUtils.setFirstRun(false);
		main = Robolectric.buildActivity(ChessTimeMain.class, next).setup().get();
		assertNotNull(main.findViewById(Ids.gameList));
	}
}
