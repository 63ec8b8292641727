/*
 * Checks what a finished game shows on the game-complete screen and the game info screen, and what
 * the info screen shows for a game still running. text returns a text view's string only while the
 * view is visible, and null otherwise, so every equality check also proves the view is shown. One
 * test uses a rated game that the opponent resigns after one move each. The other uses an unrated
 * draw by agreement and a fresh game with no moves.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	private static String text(Activity screen, int id) {
		TextView view = screen.findViewById(id);
		// GONE and INVISIBLE views both give null here.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void aFinishedGameShowsItsResultRatingChangeAndDetails() {
		GameRun run = new GameRun("Y", "N").play("E2-E4", "E7-E5");
		AppRun.post("/jgame/resign/" + run.id, run.oppToken);
		GameActivity game = run.open();

		// Opening a finished game leads straight on to the game-complete screen.
		GameCompleteActivity over = AppRun.next(game, GameCompleteActivity.class);
		assertEquals("Won by resignation", text(over, Ids.completeText));
		assertEquals(DrawableIds.winTitle, shadowOf(((ImageView) over.findViewById(Ids.resultImage)).getDrawable()).getCreatedFromResId());
		// The player who created the game plays white, so the win shows on the white side. 1216
		// less the 16 gained and 1184 plus the 16 lost both give 1200.
		assertEquals(run.me + "|1216|+16", text(over, Ids.whiteName) + "|" + text(over, Ids.whiteRating) + "|" + text(over, Ids.whiteRatingChange));
		assertEquals(run.opp + "|1184|-16", text(over, Ids.blackName) + "|" + text(over, Ids.blackRating) + "|" + text(over, Ids.blackRatingChange));
		AppRun.click(over, "Games against this player");
		GamesAgainstActivity against = AppRun.next(over, GamesAgainstActivity.class);
		ListEntry row = (ListEntry) ((ListView) against.findViewById(Ids.gamesAgainstList)).getAdapter().getItem(0);
		// The first row in the list of games against this opponent is the game just finished.
		assertEquals(run.id, ((Game) row.getGame()).getGameId());

		// The info screen is opened from the game screen kept in the run, which is still there
		// under the game-complete screen.
		GameInfoActivity info = run.menu(Ids.gameInfo, GameInfoActivity.class);
		assertEquals("" + run.id, text(info, Ids.gameIdField));
		assertEquals(run.opp, text(info, Ids.opponentNameText));
		assertEquals("2 days|Complete|Rated|No analysis", text(info, Ids.timeLimitText) + "|" + text(info, Ids.gameStatusText)
				+ "|" + text(info, Ids.ratedText) + "|" + text(info, Ids.analyzedText));
		assertEquals("Won by resignation", text(info, Ids.resultText));
		assertEquals("+16|-16", text(info, Ids.whiteRatingChangeText) + "|" + text(info, Ids.blackRatingChangeText));
	}

	@Test
	public void anUnratedDrawShowsNoRatingChangeAndAGameInProgressNoResult() {
		GameRun run = new GameRun("N", "Y");
		// The opponent offers the draw and the player accepts it, which ends the game.
		AppRun.post("/jgame/offerDraw/" + run.id, run.oppToken);
		AppRun.post("/jgame/offerAccept/" + run.id, run.myToken);
		GameCompleteActivity over = AppRun.next(run.open(), GameCompleteActivity.class);
		assertEquals("Draw|Draw by agreement", text(over, Ids.completeText) + "|" + text(over, Ids.drawReason));
		assertEquals("Not rated|Not rated", text(over, Ids.whiteRatingChange) + "|" + text(over, Ids.blackRatingChange));

		GameRun running = new GameRun("N", "Y");
		running.open();
		GameInfoActivity info = running.menu(Ids.gameInfo, GameInfoActivity.class);
		assertEquals("In progress|Unrated|Analysis", text(info, Ids.gameStatusText) + "|" + text(info, Ids.ratedText) + "|" + text(info, Ids.analyzedText));
		// A game with no moves shows an empty last move that is still visible, since text returned
		// "" and not null.
		assertEquals("", text(info, Ids.lastMoveText));
		// While the game runs, the result row is hidden as a whole.
		assertEquals(View.GONE, info.findViewById(Ids.resultRow).getVisibility());
	}
}
