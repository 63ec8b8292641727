/*
 * Opens CheeseDoodle by itself and checks that the refused licence ends the run: the activity is
 * finishing, the licence toast is the latest one shown, and no further screen was started.
 */
package com.renrotra.chesstime.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldania.chesstime.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheeseDoodleTest {

	/** The pro launcher that SplashActivity opens in the pro build: the licence is refused, and the app goes no further. */
	@Test
	public void aRefusedLicenceStopsTheProgram() {
		// AppRun.open skips start and resume for an activity that is already finishing after
		// onCreate, so the checks below see what onCreate left behind.
		CheeseDoodle start = AppRun.open(CheeseDoodle.class);
		assertTrue(start.isFinishing());
		assertEquals("The licence for this app could not be verified.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
