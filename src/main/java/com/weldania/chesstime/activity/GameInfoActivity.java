/*
 * Shows the details of one game, which arrives as a serialized Game under the "game" extra of the
 * launching intent. onCreate only reads that object, and onResume fills the screen from it each
 * time the activity comes forward. The status text, the result row, the result icon and the
 * rating-change labels are each chosen by whether the game is complete, rated, or waiting on the
 * player's move. The account menu is turned off for this screen.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.TimeLimit;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class GameInfoActivity extends BaseActivity {

	private Game game;
	
	private static int hoursPerDay = 24;
	private static int millisPerDay = hoursPerDay * 60 * 60 * 1000;
	private boolean initialized = false;

	/**
	 * Adds a "+" only to positive values, so 5 shows as "+5", -3 keeps its own minus as "-3", and
	 * 0 stays "0".
	 */
	private String formatSigned(int value)
	{
		return (value > 0 ? "+" : "") + value;
	}
	
	@Override
	public String getActionBarTitle() {
		
		return getString(StringIds.gameInfoTitle);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.gameInfo);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// onResume reads this field without checking it, so it must be set here before the screen
		// is first resumed.
		game = (Game) extras.getSerializable("game");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setFieldNumber(Ids.gameIdField, game.getGameId());
		
		String info = TimeLimit.describeSeconds(game.getSecPerMove(), GameInfoActivity.this);
		setFieldText(Ids.timeLimitText, info);
		
		
		setFieldText(Ids.opponentNameText, game.getOpponentName());
		setFieldText(Ids.opponentCountryText, game.getOpponentCountryCode());
		AppUtils.setFlagImage(this, (ImageView)findViewById(Ids.opponentFlagImage), game.getOpponentCountryCode());
		// For an unfinished game with no moves, this value is overwritten with an empty string
		// further down, so that clearing must stay after this line.
		setFieldText(Ids.lastMoveText, AppUtils.formatDate(game.getLastMove()));
		setFieldText(Ids.createdDateText, AppUtils.formatDate(game.getCreateDate()));
		
		
		if (game.isComplete()) 
			setFieldText(Ids.gameStatusText, getString(StringIds.gameStatusComplete));
		else {
			
			setFieldText(Ids.gameStatusText, getString(StringIds.gameStatusInProgress));
			if (game.getMoveCount()==0) {
				setFieldText(Ids.lastMoveText, "");
			}
		}
		
		setFieldText(Ids.ratedText, AppUtils.getRatedLabel(game.isRated(), this));
		setFieldText(Ids.analyzedText, AppUtils.getAnalyzedLabel(game.isAnalyzed(), this));
		
		if (game.isComplete()) 
			((TextView)findViewById(Ids.resultText)).setText(game.getCompleteString());
		else {
			// Unfinished games have no result, so the whole result row is hidden instead of
			// showing an empty label.
			setFieldHidden(Ids.resultRow);
		}
		
		
		ImageView image = (ImageView)findViewById(Ids.resultImage);
		// Clears any earlier image first, so a game with no result icon that is not the player's
		// turn ends with an empty view.
		image.setImageBitmap(null);
		int resTitle = game.getResultTitleRes(this);
		// A value of -1 means there is no result icon. In that case the my-turn icon is shown only
		// when it is the player's move; otherwise the view stays empty.
		if (resTitle == -1) {
			if (game.isMyTurn()) {
	        	resTitle = DrawableIds.myTurnIcon;
	        	image.setImageResource(resTitle);
	        }
		} else
			image.setImageResource(resTitle);
			
		
	       // UI for draw info
        
       ((TextView)findViewById(Ids.drawReasonText))
       		.setText(game.getDrawReason());
		
	
       ((TextView)findViewById(Ids.whiteNameText)).setText(game.getWhiteName());
	       ((TextView)findViewById(Ids.blackNameText)).setText(game.getBlackName());
	
	      ((TextView)findViewById(Ids.whiteRatingText)).setText("" + game.getWhiteResultRating());
	      ((TextView)findViewById(Ids.blackRatingText)).setText("" + game.getBlackResultRating());
	      // Rated games show each side's change signed, for example "+12" and "-12". Unrated games
	      // show the not-rated label on both sides.
	      if (game.isRated())
		      {
		      ((TextView)findViewById(Ids.whiteRatingChangeText)).setText(formatSigned(game.getWhiteResultRatingChange()));
		      ((TextView)findViewById(Ids.blackRatingChangeText)).setText(formatSigned(game.getBlackResultRatingChange()));
		      }
		 else
		      {
		    	  ((TextView)findViewById(Ids.blackRatingChangeText)).setText(getString(StringIds.notRated));
		    	  ((TextView)findViewById(Ids.whiteRatingChangeText)).setText(getString(StringIds.notRated));
		      }

	}
	
	@Override
	public boolean showAccountMenu() {
		
		// Keeps the account menu off this screen.
		return false;
	}

	
	
}
