/*
 * Checks that turning off keep-screen-on in the analysis board's settings makes the board stop
 * holding a wake lock when it is shown again. tap finds a settings row by its title and clicks it,
 * and fails the test if no row has that title.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.weldania.chesstime.AppRun;
import com.weldania.resources.Ids;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GamePreferenceActivityTest {

	/** Taps the row of the settings list with the given title. */
	private static void tap(GamePreferenceActivity settings, String title) {
		// The settings fragment sits in android.R.id.content, and its rows are in the standard
		// android.R.id.list.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((Preference) list.getItemAtPosition(i)).getTitle())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no setting " + title);
	}

	@Test
	public void aScreenWakeTurnedOffIsKeptAndTheBoardNoLongerHoldsTheScreenOn() {
		GameRun run = new GameRun("Y", "Y");
		run.open();
		ActivityController<AnalyzeGameActivity> analysis = run.screen(Ids.gameAnalyze, AnalyzeGameActivity.class);
		// With the setting at its starting value, the open analysis board holds a wake lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		shadowOf(analysis.get()).clickMenuItem(Ids.menuPreferences);
		// The analysis screen is paused before the settings screen is taken up, as the platform
		// does when one screen opens over another.
		analysis.pause();
		GamePreferenceActivity settings = AppRun.next(analysis.get(), GamePreferenceActivity.class);
		tap(settings, "Keep the screen on during games");
		// Pausing the settings screen stands for leaving it. The analysis screen is then resumed
		// and must give up the lock it held.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
		analysis.resume();
		AppRun.settle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		analysis.pause();
	}
}
