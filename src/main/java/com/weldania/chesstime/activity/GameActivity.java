package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;

import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerTimeSync;
import com.weldania.chesstime.game.Game;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

/**
 * One game, passed as the Serializable extra "game": its board, shown read-only, and the time
 * left for the next move, which GameRefreshThread updates every second.
 */
public class GameActivity extends ASyncActivity implements GameEventListener {

	private Game game = null;
	private GameRefreshThread refreshThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.game);
		game = (Game) getIntent().getExtras().getSerializable("game");

		ChessBoardView boardView = (ChessBoardView) findViewById(Ids.board_view);
		boardView.setGame(game);
		boardView.setInteractive(false);
		boardView.setListener(this);

		setActionBarTitle(game.getOpponentName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMoveTimer();
		// setGameActivity must come before start.
		refreshThread = new GameRefreshThread(this);
		refreshThread.setGameActivity(this);
		refreshThread.start();
	}

	@Override
	protected void onPause() {
		refreshThread.setStopRequested(true);
		super.onPause();
	}

	/**
	 * Time left for the next move, from the server's clock as in the games list; empty once the
	 * game is over or when it has no move deadline.
	 */
	public void updateMoveTimer() {
		String timeLeft = "";
		if (!game.isComplete() && game.getNextMoveTimeout() > 0) {
			timeLeft = AppUtils.formatTimeLeft(ServerTimeSync.getServerNow(), game.getNextMoveTimeoutDate(), game.getSecPerMove());
		}
		setFieldText(Ids.timeRemaining, timeLeft);
	}

	/**
	 * The board here is not interactive, so it reports no moves.
	 */
	@Override
	public void onMove(Piece piece, Square from, Square to) {
	}

	/**
	 * As on the move history screens: only finished games, or games marked analyzed, open in
	 * analysis.
	 */
	@Override
	public void openAnalysis() {
		if (!game.isComplete() && !game.isAnalyzed()) {
			AppUtils.showMessage(this, getString(StringIds.analysis_unavailable));
			return;
		}
		Intent intent = new Intent(this, AnalyzeGameActivity.class);
		intent.putExtra("game", game);
		startActivity(intent);
	}

	@Override
	public void onBoardChanged() {
	}
}
