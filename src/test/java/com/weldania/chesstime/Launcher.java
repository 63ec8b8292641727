/*
 * Command-line entry that runs the app once against ChessServer and prints the last screen it
 * reaches. main starts the server and runs this class's single test through JUnitCore, so the
 * Robolectric runner supplies the app. start follows each started intent in turn, then prints the
 * visible view tree indented two spaces per level.
 */
package com.weldania.chesstime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldania.chesstime.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChessServer;

/**
 * Starts the stand-in game server, then the app's launcher activity under Robolectric, follows
 * each screen it opens and prints what the screen in front shows. Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// Set before JUnitCore runs, so Robolectric reads it when it builds its environment.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		ChessServer.startForApp();
		boolean ok = new JUnitCore().run(Launcher.class).wasSuccessful();
		// The exit code is 0 only when the test passed, so a calling script can check it.
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void start() {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Each pass opens the screen the previous one started; the loop ends at the first screen
		// that starts nothing.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("opens " + next.getComponent().getShortClassName());
			activity = AppRun.open(next);
		}
		System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = "";
		// Only positive ids are looked up, so views with no id (NO_ID is -1) get no name.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// an id made in code
			}
		}
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
