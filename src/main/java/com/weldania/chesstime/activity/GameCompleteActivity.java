/*
 * Shows the outcome of a finished game passed in the launching intent under "game": players, final
 * ratings, rating changes or a not-rated note, result image and draw reason. onCreate reads the
 * game and attaches a banner ad. onResume fills every view from the game each time the screen
 * returns.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.app.resources.Drawables;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Game;

public class GameCompleteActivity extends BaseActivity {
	private Game game;
	private boolean viewed = false;

	/**
	 * Adds a plus sign to positive values only: 12 gives "+12", -8 gives "-8", and 0 gives "0".
	 */
	private String formatSigned(int i) {
		return (i > 0) ? ("+" + i) : ("" + i);
	}

	public void gamesAgainst(View v) {
		// Opens the list of games against this game's opponent, passing the opponent's id and name
		// under "uid" and "uname".
		Intent intent = new Intent(this, GamesAgainstActivity.class);
		intent.putExtra("uid", game.getOpponentId());
		intent.putExtra("uname", game.getOpponentName());
		startActivity(intent);
	}

	@Override
	public boolean showAccountMenu() {
		return false;
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.gameCompleteTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.gameComplete);
		// The intent must carry extras holding a Game under "game", which onResume reads.
		game = (Game) getIntent().getExtras().getSerializable("game");

		LinearLayout main = (LinearLayout) findViewById(Ids.adContainer);
		AdProvider.getInstance(this).attachBanner(this, main);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String name = game.getCompleteString();
		TextView tv = (TextView) findViewById(Ids.completeText);
		tv.setText(name);

		ImageView iv = (ImageView) findViewById(Ids.resultImage);
		// Cleared first, so that when no image is set below, none is shown.
		iv.setImageBitmap(null);
		int res = game.getResultTitleRes(this);
		// -1 means there is no result image. A placeholder is then shown only when it is the
		// user's turn; otherwise the image stays empty.
		if (res == -1) {
			if (game.isMyTurn()) {
				iv.setImageResource(Drawables.resultUnknown);
			}
		} else {
			iv.setImageResource(res);
		}

		((TextView) findViewById(Ids.drawReason)).setText(game.getDrawReason());
		((TextView) findViewById(Ids.whiteName)).setText(game.getWhiteName());
		((TextView) findViewById(Ids.blackName)).setText(game.getBlackName());
		((TextView) findViewById(Ids.whiteRating)).setText(""
				+ game.getWhiteResultRating());
		((TextView) findViewById(Ids.blackRating)).setText(""
				+ game.getBlackResultRating());

		if (game.isRated()) {
			((TextView) findViewById(Ids.whiteRatingChange)).setText(formatSigned(game.getWhiteResultRatingChange()));
			((TextView) findViewById(Ids.blackRatingChange)).setText(formatSigned(game.getBlackResultRatingChange()));
		} else {
			((TextView) findViewById(Ids.blackRatingChange)).setText(getString(StringIds.notRated));
			((TextView) findViewById(Ids.whiteRatingChange)).setText(getString(StringIds.notRated));
		}
		
		// When opened with asView set to true, the action controls are hidden.
		boolean asView = getIntent().getExtras().getBoolean("asView", false);
		if (asView) {
			setFieldHidden(Ids.gameActions);
		}

	}

}
