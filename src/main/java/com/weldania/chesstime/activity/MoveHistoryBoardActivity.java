/*
 * Shows one position at a time from the loaded move history on a read-only board, with
 * first/prior/next/last buttons and a seek bar to step through it. All navigation funnels through
 * currentIndex. Each control changes it, then updateNavigation enables the buttons.
 * updateBoardView then draws the position and calls updateMoveInfo for the move number, notation,
 * check label and captured-piece image. refreshContent runs once the history has loaded and jumps
 * to the latest move. onResume decides whether the captured-pieces panel or its placeholder is
 * visible.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.weldania.resources.AttrResources;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.board.ChessCapPieceView;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.Square;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MoveHistoryBoardActivity extends MoveHistoryAbstractActivity  implements SeekBar.OnSeekBarChangeListener, GameEventListener {

    /**
     * Reads the showCapturedPieces preference, defaulting to true when unset; on tablets the
     * preference is ignored and the result is true.
     */
    private boolean isCapturedPiecesShown() {
        boolean pref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCapturedPieces", true);

        if (AppUtils.isTablet(this)) {
            pref = true;
        }

        return pref;
    }

    /**
     * Index into the game's moves of the position shown: -1 is the starting position, 0 the
     * position after the first move, up to moves.size() - 1 for the latest. The seek bar mirrors
     * it as progress = currentIndex + 1.
     */
    private int currentIndex = 0;

    /**
     * Set the proper forward/back enabled state on the historical move browser
     */
    private void updateNavigation() {

        List moves = getGame().getMoves();

        // With 10 moves, next is enabled for indices -1 to 8 and prior for 0 to 9, so the buttons
        // cannot step outside -1..9.
        setFieldEnabled(Ids.next_button, currentIndex < moves.size() - 1);
        setFieldEnabled(Ids.prior_button, currentIndex > -1);
    }

    private void updateBoardView() {
        try {
            ChessBoardView boardView = (ChessBoardView) findViewById(Ids.board_view);
            boardView.setClickable(false);
            boardView.setGame(getGame());

            // Used only when currentIndex is -1, since the move list holds positions after moves
            // and has no entry for the opening setup.
            String boardBefore = "A8=BR,B8=BN,C8=BB,D8=BQ,E8=BK,F8=BB,G8=BN,H8=BR," +
                    "A7=BP,B7=BP,C7=BP,D7=BP,E7=BP,F7=BP,G7=BP,H7=BP,A2=WP,B2=WP,C2=WP,D2=WP,E2=WP,F2=WP,G2=WP,H2=WP," +
                    "A1=WR,B1=WN,C1=WB,D1=WQ,E1=WK,F1=WB,G1=WN,H1=WR";

            if (currentIndex >= 0) {
                // The stored board list is read with the same index as the game's moves, so it
                // needs at least as many entries; an out-of-range index throws and is logged by
                // the catch below.
                boardBefore = ((String) getMoveList().get(currentIndex));
            }

            boardView.setPositionFromString(boardBefore);
            if (currentIndex < 0) {
                boardView.setSelectedIndex(-900);
            } else {
                boardView.setSelectedIndex(currentIndex + 1); // currentIndex is 0-based, the selected index considers start position as 0 and first move is 1
            }
            boardView.setInteractive(false);
            boardView.clearPremove();
            boardView.setPremoveEnabled(true);

            updateMoveInfo();
        } catch (Exception tr) {
            Logger.logError("MoveHistoryBoard", "Error showing the position: " + tr.getMessage(), tr);
        }
    }

    /**
     * Update the move number box, move notation, and move icon
     */
    private void updateMoveInfo() {
        Game g = getGame();
        // Receives the number of moves played up to the shown position: 0 at the start, 5 when
        // index 4 is shown.
        capturedPieceView.setMaxCount(currentIndex + 1);

        String moveNotation = "";
        Bitmap moveImage = null;
        if (currentIndex >= 0) {
            String moveNum = "" + AppUtils.formatMoveNumber(currentIndex);
            Move m = (Move) g.getMoves().get(currentIndex);

            setFieldText(Ids.move_number, moveNum);
            // A special move shows the check label in the themed check colour; any other move
            // clears the label.
            if (m.isSpecial()) {
                setFieldText(Ids.check_label, "Check!!");
                setFieldTextColorByStyleAttr(Ids.check_label, AttrResources.check_text_color);
            } else {
                setFieldText(Ids.check_label, "");
            }

            if (m != null) {
                moveNotation = m.toNotation();
                Piece captured = m.getCaptured();

                if (captured != null)
                    moveImage = captured.getImage();
            }
        } else {
            setFieldText(Ids.move_number, "");
            setFieldText(Ids.check_label, "");
        }

        setFieldText(Ids.move_notation, moveNotation);
        // A null bitmap clears the image when the shown move captured nothing or the starting
        // position is shown.
        this.moveImage.setImageBitmap(moveImage);
    }

    private ImageView moveImage;
    private ChessCapPieceView capturedPieceView;

    @Override
    public void onBoardChanged() {
    }

    @Override
    protected int getBoardViewId() {
        return Ids.board_view;
    }

    @Override
    String getBoardPosition() {
        return ((String) getMoveList().get(currentIndex));
    }

    @Override
    public void refreshContent() {
        final List list = getGame().getMoves();
        // Jumps to the latest move and sizes the seek bar to the move count, so its range 0..size
        // covers the starting position plus every move.
        currentIndex = list.size() - 1;
        capturedPieceView.setGame(getGame());
        capturedPieceView.invalidate();

        seekBar.setMax(list.size());

        updateNavigation();
        updateBoardView();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        seekBar.setProgress(list.size());
                    }
                });
            }
        })).start();
    }

    @Override
    public void onMove(Piece p, Square from, Square to) {

    }

    /**
     * Each navigation method sets the index, redraws, then moves the seek bar to match; if that
     * changes the progress, onProgressChanged redraws once more with the same index.
     */
    public void first(View view) {
        currentIndex = -1;
        updateNavigation();
        updateBoardView();
        seekBar.setProgress(currentIndex + 1);
    }

    public void last(View view) {
        currentIndex = getGame().getMoves().size() - 1;
        updateNavigation();
        updateBoardView();
        seekBar.setProgress(currentIndex + 1);
    }

    public void next(View view) {
        // next and prior do no bounds check of their own; they rely on updateNavigation having
        // disabled the button at each end.
        currentIndex++;
        updateNavigation();
        updateBoardView();
        seekBar.setProgress(currentIndex + 1);
    }

    public void prior(View view) {
        currentIndex--;
        updateNavigation();
        updateBoardView();
        seekBar.setProgress(currentIndex + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the game is taken from the intent before the layout is
        // inflated here.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.move_history_board);
        AppUtils.applyScreenSettings(this);

        // The handler names given here must match the public methods first, prior, next and last
        // below.
        setFieldOnClick(Ids.first_button, "first");
        setFieldOnClick(Ids.prior_button, "prior");
        setFieldOnClick(Ids.next_button, "next");
        setFieldOnClick(Ids.last_button, "last");
        LinearLayout bannerSpace = (LinearLayout) findViewById(Ids.board_ad_space);

        AdProvider.getInstance(this).attachBanner(this, bannerSpace);
        // seekBar, moveImage and capturedPieceView are looked up here and used by refreshContent
        // and updateMoveInfo, so they need to be set before content is refreshed.
        this.seekBar = (SeekBar) findViewById(Ids.move_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        moveImage = (ImageView) findViewById(Ids.captured_image);

        capturedPieceView = (ChessCapPieceView) findViewById(Ids.captured_pieces_view);

        capturedPieceView.setActivity(this);

        setActionBarTitle(getString(StringIds.move_history_title));
    }

    public void pageclick(View view) {
        // empty handler
    }

    SeekBar seekBar = null;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to index -1 (the starting position) and progress n to index n - 1, the
        // inverse of the progress set by the navigation methods.
        currentIndex = progress - 1;
        updateNavigation();
        updateBoardView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // empty
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // empty
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyScreenSettings(this);

        // The placeholder is hidden first; on phones it is then shown instead of the captured
        // pieces when the preference turns them off, while on tablets it stays hidden.
        setFieldVisibility(Ids.captured_pieces_placeholder, false);

        boolean capturedShown = isCapturedPiecesShown();

        if (!(AppUtils.isTablet(this))) { // tablet always shows captured pieces
            setFieldVisibility(Ids.captured_pieces_placeholder, !capturedShown);
        }

    }
}
