/*
 * Shows a game's moves newest first, one row per move. getView maps the list position back to a
 * move index and puts the notation and captured-piece bitmap under the white or black column by
 * parity. It then sets the row's ChessBoardView to the stored position after that move, with the
 * move selected.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

/**
 * One row per move, each with a small board. positions holds the position string after each move,
 * in the same order as the items.
 */
public class MoveHistoryAdapter extends ArrayAdapter {
  List positions;

  private LayoutInflater inflater;
  Game game;

  public MoveHistoryAdapter(Context context, List objects, List positions, Game game) {
    super(context, LayoutIds.moveHistoryRow, Ids.opponentName, objects);
    this.positions = positions;
    this.game = game;
    inflater =
      (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are listed newest move first
    int index = this.getCount() - position - 1;
    // With 5 moves, position 0 gives index 4 (the latest move) and position 4 gives index 0.
    Move move = (Move)getItem(index);
    int number = index + 1;
    // Odd half-move numbers are white's. Number 5 is white and shown as move 3, since (5+1)/2 = 3;
    // number 4 is black and shows no number.
    boolean whiteMove = (number % 2 == 1);
    int numberDisplay = (number + 1) / 2;

    // Any recycled view is reused, because every field below is overwritten for both colours.
    if (convertView == null)
      convertView =
        inflater.inflate(LayoutIds.moveHistoryRow, parent, false);


    TextView num = (TextView) convertView.findViewById(Ids.moveNumber);
    TextView whiteText = (TextView) convertView.findViewById(Ids.whiteMove);
    TextView blackText = (TextView) convertView.findViewById(Ids.blackMove);

    ImageView whiteImage = (ImageView) convertView.findViewById(Ids.whiteCaptureImage);
    ImageView blackImage = (ImageView) convertView.findViewById(Ids.blackCaptureImage);

    if (whiteMove) {

      num.setText((numberDisplay) + ".");
      blackText.setText("");

      blackImage.setImageBitmap(null);
      whiteImage.setImageBitmap(move.getCapturedBitmap());

      whiteText.setText(move.toNotation());


    } else {
      num.setText("");
      whiteText.setText(" ... ");

      blackText.setText(move.toNotation());

      whiteImage.setImageBitmap(null);
      blackImage.setImageBitmap(move.getCapturedBitmap());

    }

    ChessBoardView chessBoardView = (ChessBoardView) convertView.findViewById(Ids.chessBoard);
    // The small board ignores taps so they reach the list row.
    chessBoardView.setClickable(false);

    chessBoardView.setGame(game);
    // positions needs at least getCount() entries, because item index number - 1 is read.
    // setSelectedIndex takes the 1-based half-move.
    chessBoardView.setPositionFromString((String)positions.get(number - 1));
    chessBoardView.setSelectedIndex(number);
    return convertView;
  }
}
