/*
 * Renders the game list from ListEntry items, mixing four kinds of row: section headers,
 * placeholders, challenges and games. getView picks a layout by the entry's kind and reuses a
 * recycled view only when its tag names that same kind. Challenge rows are filled by bindInvite.
 * Game rows show a result or my-turn icon, unread-message and offer markers, the time left and a
 * nudge button. The nudge button asks through the activity, then sends a NudgeRequest on an
 * ApiRequestThread. A game counts as unread when its message count differs from the count in
 * MessageIndexStorage.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.NudgeRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ServerTimeSync;
import com.weldania.chesstime.common.TimeLimit;
import com.weldania.chesstime.game.Challenge;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.game.Placeholder;
import com.weldania.chesstime.storage.MessageIndexStorage;
import com.weldania.resources.AttrResources;
import com.weldania.app.resources.Drawables;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.List;

public class GameListAdapter extends ArrayAdapter {
  /**
   * Kept for the yes/no nudge dialog and as the owner passed to ApiRequestThread.
   */
  BaseActivity activity = null;

  private LayoutInflater inflater;

  public GameListAdapter(BaseActivity activity, List objects) {
    super(activity, LayoutIds.gameListRow, Ids.opponentName, objects);
    this.activity = activity;
    inflater =
      (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Returns the formatted move number with a trailing space so it can prefix the status line. A
   * game with 0 moves gives "", so the status then starts straight with the rated label.
   */
  private String formatMoveCount(Game game) {
    if (game.getMoveCount() < 1)
      return "";
    else
      return AppUtils.formatMoveNumber(game.getMoveCount()) + " ";
  }

  /**
   * isFlagged chooses which side of the challenge the row shows. When it is set, the row names the
   * recipient and shows the recipient's flag; an open challenge gets only the label plus an
   * optional rating name in brackets. Otherwise the row shows the sender's name and rating, the
   * sender's rating name on the second line and the sender's flag.
   */
  private void bindInvite(View gameRow, Challenge invite)  {
    TextView nameText = (TextView) gameRow.findViewById(Ids.inviteName);
    TextView statusLine2 = (TextView) gameRow.findViewById(Ids.secondaryStatus);
    TextView status = (TextView) gameRow.findViewById(Ids.inviteStatus);
    String nameLine = null;

    if (invite.isFlagged()) {
      // Cleared because a reused invite row may still hold the previous sender's rating name.
      statusLine2.setText("");
      String record = "";
      if (invite.isOpenChallenge()) {
        // The rating name is appended only when it is non-null, so the row never reads "(null)".
        if (invite.getRatingDisplayName(getContext()) != null)
          record = " (" + invite.getRatingDisplayName(getContext()) + ")";
      } else {
        record = "  (" + invite.getToUserRating() + ") " + invite.getToUserRatingDisplayName(getContext());
      }
      nameLine = invite.getToUserLabel() + record;
    } else {
      statusLine2.setText(invite.getFromUserRatingDisplayName(getContext()));
      nameLine = invite.getFromUserName() + " (" + invite.getFromUserRating() + ") ";
    }
    nameText.setText(nameLine);

    // The status line reads rated label, analyzed label, then the time-per-move label followed by
    // the seconds as text from TimeLimit.
    status.setText(AppUtils.ratedLabel(invite.isMatchRated()) + " " +
      AppUtils.analyzedLabel(invite.isMatchAnalyzed()) + " " +
      getContext().getString(StringIds.timePerMoveLabel) + formatDuration(invite.getSecPerMove(), getContext()));

    Context context;
    ImageView flag;
    String countryCode;
    if (invite.isFlagged()) {
      context = getContext();
      flag = (ImageView)gameRow.findViewById(Ids.flagImage);
      countryCode = invite.getToUserCountryCode();
    } else {
      context = getContext();
      flag = (ImageView)gameRow.findViewById(Ids.flagImage);
      countryCode = invite.getFromUserCountryCode();
    }
    AppUtils.loadImage(context, flag, countryCode);
  }
  
  /**
   * Turns seconds per move into readable text through TimeLimit.describeSeconds; used for the
   * invite status line.
   */
  public String formatDuration(int secPerMove, Context context)
  {
    return TimeLimit.describeSeconds(secPerMove, context);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View gameRow;
    // The tag stays "" when there is no recycled view, and becomes "null" when the view is
    // untagged. Neither matches a row tag, so both cases inflate a new row.
    String tag = "";
    if (convertView != null)
      tag = "" + convertView.getTag();

    ListEntry listEntry =  (ListEntry)getItem(position);
    if (listEntry.isHeader()) {

      // Theme colours are applied only when a header is newly inflated. A reused header already
      // carries them, so only its text is reset.
      if (!tag.equals("GAME_LIST_HEADER")) {
        gameRow =
          inflater.inflate(LayoutIds.gameListHeader, parent,
            false);
        gameRow.setTag("GAME_LIST_HEADER");
        // Index 0 is the background colour and index 1 the text colour; each falls back to 0 if
        // the theme lacks it. The array is recycled after reading and must not be used after that.
        TypedArray aa = getContext().getTheme().obtainStyledAttributes(new int[]{
            AttrResources.headerBackgroundColor, AttrResources.headerTextColor});
        TextView headerText=((TextView)gameRow.findViewById(Ids.headerText));
        headerText.setBackgroundColor(aa.getColor(0, 0));
        headerText.setTextColor(aa.getColor(1, 0));
        aa.recycle();

      } else
        gameRow = convertView;

      TextView headerText=((TextView)gameRow.findViewById(Ids.headerText));
      headerText.setText(listEntry.getHeader()); 
    }
    else if (listEntry.getGame() instanceof Placeholder) {
      // Placeholder rows are always inflated fresh and left untagged, so no branch ever reuses
      // them.
      gameRow =
        inflater.inflate(LayoutIds.placeholderRow, parent, false);
      AppUtils.setThemeBackground(getContext(),
        gameRow.findViewById(Ids.rowBackground),
        AttrResources.rowBackground);
    }
    else if (listEntry.getGame() instanceof Challenge) {
      if (!tag.equals("INVITE_LIST_ENTRY")) {
        gameRow =
          inflater.inflate(LayoutIds.inviteListRow, parent,
            false);
        gameRow.setTag("INVITE_LIST_ENTRY");
      } else
        gameRow = convertView;

      // The themed background is set again on every bind, whether the row is new or reused.
      AppUtils.setThemeBackground(getContext(),
        gameRow.findViewById(Ids.rowBackground),
        AttrResources.rowBackground);
      bindInvite(gameRow, (Challenge)listEntry.getGame());
    }
    else {
      if (!tag.equals("GAME_LIST_ENTRY")) {
        gameRow =
          inflater.inflate(LayoutIds.gameListRow, parent,
            false);
        gameRow.setTag("GAME_LIST_ENTRY");
      } else
        gameRow = convertView;


      AppUtils.setThemeBackground(getContext(),
        gameRow.findViewById(Ids.rowBackground),
        AttrResources.rowBackground);

      TextView status = (TextView) gameRow.findViewById(Ids.gameStatus);
      TextView nameText = (TextView) gameRow.findViewById(Ids.opponentName);
      TextView statusLine2 = (TextView) gameRow.findViewById(Ids.secondaryStatus);
      TextView timeRemaining =
        (TextView) gameRow.findViewById(Ids.timeRemaining);
      // Cleared first because only unfinished games with a timeout fill it. Otherwise a reused row
      // would keep the previous game's countdown.
      if (timeRemaining != null)
        timeRemaining.setText("");

      TextView dateLine =
        (TextView) gameRow.findViewById(Ids.dateLine);

      final Game game = (Game) listEntry.getGame();

      ImageView resultImage=(ImageView) gameRow.findViewById(Ids.resultImage);
      // Cleared so that a reused row with no result and not the user's turn shows no icon.
      resultImage.setImageBitmap(null);
      int resultIcon = game.getResultTitleRes(this.getContext());

      // A value of -1 means the game has no result icon. Then the my-turn icon appears only on the
      // user's turn, picked from two drawables by AppUtils.resolveThemeRes.
      if (resultIcon == -1) {
        if (game.isMyTurn()) {
          int id = AppUtils.resolveThemeRes(this.getContext(), Drawables.myTurnIcon, Drawables.myTurnIconAlternate);
          resultImage.setImageResource(id);
        }
      } else
        resultImage.setImageResource(resultIcon);


      // Called before the opponent and status values below are read.
      game.clearCache();
      statusLine2.setText(game.getOpponentRatingDisplayName(
        getContext()));

      ImageView imageNew=(ImageView) gameRow.findViewById(Ids.newMessageImage);
      MessageIndexStorage messageIndexStorage = MessageIndexStorage
          .getInstance(getContext());      
      // Any difference counts as unread. For example, 7 messages against a stored 5 shows the
      // icon. Muted games never show it.
      int messageCount = game.getNumMessages();
      boolean unreadMail = messageCount != messageIndexStorage
				.getCount(game.getGameId());
      if (unreadMail && !game.isMuted()) {
      	int id = AppUtils.resolveThemeRes(this.getContext(), Drawables.newMessageIcon, Drawables.newMessageIconAlternate);
     		imageNew.setImageResource(id);
     		imageNew.setVisibility(View.VISIBLE);
     	} else {
     		imageNew.setImageBitmap(null);
     	}

      // An offer user id of 0 or less means no offer. An offer made by the current user carries
      // their own id and shows no icon.
      ImageView offerImage=(ImageView) gameRow.findViewById(Ids.offerImage);
   
      // Pending offer from the opponent, or a result detail to show
      if ((game.getPendingOfferUserId() > 0 && game
          .getPendingOfferUserId() != ChessClient
          .getInstance().getUserId())
          || game.hasResultDetail())
      {
      	int id = AppUtils.resolveThemeRes(this.getContext(), Drawables.offerIcon, Drawables.offerIconAlternate);
   	 	  offerImage.setImageResource(id);   
      	offerImage.setVisibility(View.VISIBLE);	
      }
      else {
      	offerImage.setVisibility(View.GONE);
      }

      final Button nudgeButton = (Button)gameRow.findViewById(Ids.nudgeButton);
      SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getContext());
      // Nudging stays allowed when the preference was never set.
      boolean allowNudge =
        prefs.getBoolean("allowNudge", true);
      
      // The button and the second status line take turns: only one is visible. Clearing the
      // listener stops a reused row from nudging the game it showed before.
      if (!game.isNudgeable() || !allowNudge) {
        statusLine2.setVisibility(View.VISIBLE);
        nudgeButton.setVisibility(View.GONE);        
        nudgeButton.setOnClickListener(null);
      } else {
        nudgeButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v)  {
            // Checked again at click time, because the captured game may have changed since the
            // row was bound.
            if (!game.isNudgeable()) {
              return;
            }
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            };
            // Hides the button and clears canNudge at once so a second nudge cannot be sent while
            // the first is running. The callback sets canNudge back only when the server reports
            // failure.
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogInterface, int i) {
                nudgeButton.setVisibility(View.GONE);
                game.setCanNudge(false);
                NudgeRequest nudgeRequest = new NudgeRequest(game);
                RequestCallback callback = new RequestCallback() {
                  @Override
                  public void onResult(ServerResponse result, Request originalRequest) {
                    game.setCanNudge(
                      !result.isSuccess());
                  }
                };
                // The request runs on its own thread through ApiRequestThread, with the activity
                // passed along.
                ApiRequestThread nudge = new ApiRequestThread(activity,
                  nudgeRequest, callback);
                nudge.start();
              }
            };            
            activity.showQuestionMessageYesNo("Send a nudge to " + game.getOpponentName() + "?",
              yesListener, noListener);          
          }
        });

        nudgeButton.setVisibility(View.VISIBLE);
        statusLine2.setVisibility(View.GONE);
      }






      ImageView accountLevel = (ImageView)gameRow.findViewById(Ids.accountLevelImage);
      AppUtils.loadAccountIcon(game.getOpponentAccountLevel(), accountLevel);

      // The opponent's name is shown with the rating in brackets; a rating of 1500 gives "<name>
      // (1500)".
      String record = game.getOpponentName() + " (" + game.getOpponentRating() + ")";
      nameText.setText(record);

      // Finished games show the completion text and the last-move date. Unfinished games hide the
      // date and show the move count and whose turn it is.
      if (game.isComplete()) {
        status.setText(AppUtils.ratedLabel(game.isRated()) + " " + AppUtils.analyzedLabel(game.isAnalyzed()) + " " +
          game.getCompleteString());

        dateLine.setVisibility(View.VISIBLE);
        dateLine.setText(getContext().getString(
          StringIds.lastMoveLabel)
          + " "
          + AppUtils
          .formatTime(game.getLastMove()));
      } else {
        dateLine.setVisibility(View.GONE);
        status.setText(formatMoveCount(game) + AppUtils.ratedLabel(game.isRated()) + " " + AppUtils.analyzedLabel(game.isAnalyzed()) + " " +
          game.getTurnLabel());

        // Time left appears only for a positive timeout and is measured from the server time given
        // by ServerTimeSync, not the device clock.
        if (game.getNextMoveTimeout() > 0) {
          String timeLeft = AppUtils.formatTimeLeft(ServerTimeSync.getServerNow(),
            game.getNextMoveTimeoutDate(),
            game.getSecPerMove());
          timeRemaining.setText(timeLeft);
        }
      }

      ImageView flag = (ImageView)gameRow.findViewById(Ids.flagImage);

      AppUtils.loadImage(getContext(), flag, game.getOpponentCountryCode());
    }
    return gameRow;
  }
}
