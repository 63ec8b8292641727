/*
 * Checks the rating graph for each period and in the by-year view, using four finished games, one
 * of them unrated, with the first rated one moved more than a year back on the server. shown()
 * lays the chart out and draws it on a 480 by 600 bitmap, then joins the title, current rating,
 * visible period labels and dot count so each view is a single string. The graph is reached from
 * drawer item 6, the account screen and its "Rating history" button.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RatingGraphTest {

	private RatingGraphActivity graph;

	/** The screen's title, rating, the labels to the periods before and after (blank when hidden) and the dots the chart draws. */
	private String shown() {
		View chart = ((ViewGroup) graph.findViewById(Ids.chartContainer)).getChildAt(0);
		// The chart needs a layout size before it will draw; the dot count is half the arcs drawn
		// on the canvas.
		chart.layout(0, 0, 480, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return ((Toolbar) graph.findViewById(Ids.toolbar)).getTitle() + "|" + label(Ids.currentRatingText) + "|"
				+ label(Ids.previousPeriodLabel) + "|" + label(Ids.nextPeriodLabel) + "|" + shadowOf(canvas).getArcPaintHistoryCount() / 2;
	}

	private String label(int id) {
		TextView view = graph.findViewById(id);
		// A hidden label counts as blank, so "||" in an expected string means no link that way.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void theRatingOfEachRatedGameShowsByPeriodAndByYear() {
		GameRun run = new GameRun("Y", "N");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		AppRun.post("/jgame/resign/" + run.start("N", "N"), run.oppToken);
		AppRun.post("/jgame/resign/" + run.start("Y", "N"), run.oppToken);
		// A rated win, an unrated win, a rated win, and a rated loss in which this player resigns.
		AppRun.post("/jgame/resign/" + run.start("Y", "N"), run.myToken);
		// the first rated game ended more than a year ago
		long longAgo = System.currentTimeMillis() - 400 * 86400000L;
		Map<String, Object> first = AppRun.server().getUser(run.me).ratingHistory.get(0);
		((Map) first.get("game")).put("lastMove", longAgo);
		// The date is set both in the nested game map and under the flat key, since the history
		// entry carries both.
		first.put("game.lastMove", longAgo);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(longAgo);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int firstYear = then.get(Calendar.YEAR);

		ChessTimeMain main = AppRun.logIn(run.me).get();
		AppRun.drawer(main, 6);
		AccountActivity account = AppRun.next(main, AccountActivity.class);
		AppRun.click(account, "Rating history");
		graph = AppRun.next(account, RatingGraphActivity.class);
		// 1200, +16 (won), +15 (won), -19 (lost)
		assertEquals("All|Current rating: 1212|Week|Year|3", shown());

		shadowOf(graph).clickMenuItem(Ids.menuYear);
		// With a year shown, the old game drops out and two dots are left.
		assertEquals("Year|Current rating: 1212|All|6 Months|2", shown());
		// Moving right steps to the shorter period, six months, which still holds the two recent
		// rated games.
		graph.onRight(null);
		assertEquals("6 Months|Current rating: 1212|Year|3 Months|2", shown());

		shadowOf(graph).clickMenuItem(Ids.menuByYear);
		assertEquals("Year: " + year + "|Current rating: 1212|" + (year - 1) + "||2", shown());
		// The old game lies one or two calendar years back depending on today's date, so the loop
		// steps left once for each year down to firstYear.
		for (int y = year - 1; y >= firstYear; y--) {
			graph.onLeft(null);
		}
		// its one game is drawn as a flat line of two dots
		assertEquals("Year: " + firstYear + "|Current rating: 1212||" + (firstYear + 1) + "|2", shown());
	}
}
