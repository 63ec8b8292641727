/*
 * Game screen. onCreate reads the Game from the intent, and showGame pushes it into the board, the
 * captured-pieces view, the status line, the move timer and the options menu. Every user action,
 * whether a move on the board or a menu choice, goes through send, which runs the request on an
 * ApiRequestThread with this activity as callback. onResult then shows the returned game or
 * reloads it through the ASyncActivity cycle. GameStorage keeps two per-game flags between visits:
 * whether the user sent an open request, and whether the result screen was shown.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.weldania.chesstime.action.AddFriendRequest;
import com.weldania.chesstime.action.AddIgnoreRequest;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.DrawOfferAcceptRequest;
import com.weldania.chesstime.action.DrawOfferDeclineRequest;
import com.weldania.chesstime.action.GameCancelRequest;
import com.weldania.chesstime.action.GameReportRequest;
import com.weldania.chesstime.action.GameRequestAcceptRequest;
import com.weldania.chesstime.action.GameRequestAddRequest;
import com.weldania.chesstime.action.GameRequestDeclineRequest;
import com.weldania.chesstime.action.GameSwapRequest;
import com.weldania.chesstime.action.MoveRequest;
import com.weldania.chesstime.action.MuteRequest;
import com.weldania.chesstime.action.NudgeRequest;
import com.weldania.chesstime.action.OfferDrawRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.action.ResignRequest;
import com.weldania.chesstime.action.RestartRequest;
import com.weldania.chesstime.action.SetMoveAllowedDaysRequest;
import com.weldania.chesstime.action.StarGameRequest;
import com.weldania.chesstime.action.ThreeFoldClaimRequest;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.board.ChessCapPieceView;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.GameAction;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ServerTimeSync;
import com.weldania.chesstime.common.TimeLimit;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.storage.GameStorage;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One game, passed as the Serializable extra "game" and reloaded from /jgame/active whenever the
 * screen starts or a push arrives: the board, which takes a move when it is the user's turn, the
 * captured pieces, whose turn it is, the time left for the move (GameRefreshThread updates it every
 * second), and the actions the game allows in the options menu. With the extra "asView" the game
 * is only shown.
 */
public class GameActivity extends ASyncActivity implements GameEventListener, RequestCallback {

	/**
	 * The two arrays are parallel: the dialog lists REPORT_REASONS, and the chosen index picks the
	 * code from REPORT_CODES. For example, "Stalling" at index 2 sends "STALL". Keep their order
	 * and lengths matched.
	 */
	private static final String[] REPORT_REASONS = { "Offensive chat", "Cheating", "Stalling", "Other" };
	private static final String[] REPORT_CODES = { "CHAT", "CHEAT", "STALL", "OTHER" };
	/** The request codes of GameAction; a takeback asks for one half-move. */
	private static final String[] REQUEST_CODES = { "T", "S" };

	/**
	 * Replaced by showGame with each newer copy; requests, the timer and the menu all read this
	 * field.
	 */
	private Game game = null;
	/**
	 * Comes from the "asView" extra. When true the board never takes input and the menu hides the
	 * user's actions.
	 */
	private boolean asView = false;
	private ChessBoardView boardView = null;
	private ChessCapPieceView capturedView = null;
	/**
	 * Created anew on each onResume because a finished Thread cannot be restarted.
	 */
	private GameRefreshThread refreshThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.game);
		// The intent must carry extras with a "game" entry. ChessTimeMain and open() both put the
		// game under that key.
		game = (Game) getIntent().getExtras().getSerializable("game");
		asView = getIntent().getExtras().getBoolean("asView", false);
		// The piece set is loaded before showGame first draws the board.
		Piece.loadPieceSet(this);

		boardView = (ChessBoardView) findViewById(Ids.board_view);
		boardView.setListener(this);
		capturedView = (ChessCapPieceView) findViewById(Ids.capturedPieces);
		capturedView.setActivity(this);
		// Tablets always show the captured pieces.
		boolean showCaptured = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCapturedPieces", true);
		setFieldVisibility(Ids.capturedPieces, !showCaptured && !AppUtils.isTablet(this));

		// Called last because showGame needs boardView and capturedView already set.
		showGame(game);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the timer text at once rather than waiting for the first GameRefreshThread
		// tick.
		updateMoveTimer();
		// setGameActivity must come before start.
		refreshThread = new GameRefreshThread(this);
		refreshThread.setGameActivity(this);
		refreshThread.start();
	}

	@Override
	protected void onPause() {
		// onResume always assigns refreshThread before onPause can run, so it is not null here.
		refreshThread.setStopRequested(true);
		super.onPause();
	}

	@Override
	public ServerResponse getResponse() {
		// Fetches all active games; onResponse picks this one out by id.
		return ChessClient.getInstance().get("/jgame/active?cv=1");
	}

	/**
	 * The list holds all of the user's games; one that is not among them stays as passed.
	 */
	@Override
	public void onResponse(ServerResponse response) {
		List games = response.getResultList("games");
		for (Iterator iter = games.iterator(); iter.hasNext();) {
			Game loaded = new Game((Map) iter.next());
			// Games are matched by id, and every match is shown, so a repeated id would leave the
			// last copy on screen.
			if (loaded.getGameId() == game.getGameId()) {
				showGame(loaded);
			}
		}
	}

	@Override
	public boolean shouldLoadOnStart() {
		// Returning true makes ASyncActivity clear loaded in onStart, so the game reloads each
		// time the screen returns.
		return true;
	}

	@Override
	public boolean wantsScreenWake() {
		return true;
	}

	/**
	 * Shows the game on the board and in the status line. The board takes moves only on the user's
	 * turn; a finished game's board opens the analysis, and its result screen opens once.
	 */
	private void showGame(Game g) {
		// The field is replaced first because updateMoveTimer and the menu read game, not g.
		game = g;
		boardView.setGame(g);
		// The last move entered stays marked until the user is to move again.
		if (g.isMyTurn()) {
			boardView.clearMoveHighlights();
		}
		// Example: an open game on the opponent's move gives false, so the board ignores touches
		// until a newer copy shows the user's turn.
		boardView.setInteractive(!asView && !g.isComplete() && g.isMyTurn());
		boardView.setInputLocked(g.isComplete());
		boardView.invalidate();
		capturedView.setGame(g);
		capturedView.invalidate();
		setActionBarTitle(g.getOpponentName());

		String status = g.isComplete() ? g.getCompleteString() : g.getTurnLabel();
		// A draw line is added only for an open game whose pending offer came from the opponent;
		// the user's own offer adds nothing.
		if (!g.isComplete() && g.getPendingOfferUserId() == g.getOpponentId()) {
			status += "\n" + getString(StringIds.msgOfferedDraw, g.getOpponentName());
		}
		GameStorage storage = g.getGameStorage(this);
		// A pending request is shown by its localized name, or by the raw result type when
		// GameAction knows no such code.
		if (g.hasResultDetail()) {
			GameAction action = GameAction.findByCode(g.getResultType());
			status += "\n" + (action == null ? g.getResultType() : Localizer.localizeGameStatus(action, this));
		} else if (storage.isOfferRequest()) {
			storage.setOfferRequest(false);
			storage.save(this);
		}
		setFieldText(Ids.statusText, status);
		updateMoveTimer();
		// Makes Android call onPrepareOptionsMenu again with the new game.
		invalidateOptionsMenu();

		// Opened once for each ending: a restarted game may end again.
		if (g.isComplete() != storage.isGameOver()) {
			storage.setGameOver(g.isComplete());
			storage.save(this);
			if (g.isComplete()) {
				Intent intent = new Intent(this, GameCompleteActivity.class);
				intent.putExtra("game", g);
				intent.putExtra("asView", asView);
				startActivity(intent);
			}
		}
	}

	/**
	 * Time left for the next move, from the server's clock as in the games list; empty once the
	 * game is over or when it has no move deadline.
	 */
	public void updateMoveTimer() {
		String timeLeft = "";
		// A move timeout of 0 or less means no deadline, and the text is cleared.
		if (!game.isComplete() && game.getNextMoveTimeout() > 0) {
			// The time left is measured from ServerTimeSync's current server time, not the device
			// clock, to the move deadline.
			timeLeft = AppUtils.formatTimeLeft(ServerTimeSync.getServerNow(), game.getNextMoveTimeoutDate(), game.getSecPerMove());
		}
		setFieldText(Ids.timeRemaining, timeLeft);
	}

	/**
	 * Called on a background thread with a move from the server's legal list. A pawn reaching the
	 * last rank asks for its new piece first.
	 */
	@Override
	public void onMove(final Piece piece, final Square from, final Square to) {
		// Moves to the UI thread because the dialog and the board changes must happen there.
		runOnUiThread(new Runnable() {
			public void run() {
				// Rows 0 and 7 are the two last ranks. A move by any other piece, or a pawn move
				// ending elsewhere, is sent at once with no promotion.
				if (piece.type != PieceType.PAWN || (to.row != 0 && to.row != 7)) {
					sendMove(piece, from, to, null);
					return;
				}
				// items and types are parallel, so the chosen index maps a label to its piece
				// type; for example, which = 2 picks KNIGHT.
				final String[] items = { "Queen", "Rook", "Knight", "Bishop" };
				final PieceType[] types = { PieceType.QUEEN, PieceType.ROOK, PieceType.KNIGHT, PieceType.BISHOP };
				choose("Promote Pawn", items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The new piece keeps the pawn's side.
						sendMove(piece, from, to, Piece.of(types[which], piece.side));
					}
				});
			}
		});
	}

	private void sendMove(Piece piece, Square from, Square to, Piece promoted) {
		// The board shows the move before any reply arrives; onResult decides whether it stands.
		boardView.applyMove(piece, from, to, promoted);
		Move move = new Move(from, to);
		// Null for an ordinary move.
		move.setPromotedPiece(promoted);
		send(new MoveRequest(game, move));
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
		open(AnalyzeGameActivity.class);
	}

	@Override
	public void onBoardChanged() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(Menus.game, menu);
		return true;
	}

	/**
	 * Offers the actions the game allows; a game shown "asView" offers none.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// mine means the user may act on the game at all, and active also needs it unfinished.
		// Restart needs only mine, so it can appear on a finished game.
		boolean mine = !asView;
		boolean active = mine && !game.isComplete();
		// An offer counts as one to answer only when it came from the opponent. Offering a draw is
		// shown only when no offer is pending, which is id 0.
		boolean drawOffered = game.getPendingOfferUserId() == game.getOpponentId();
		boolean requested = game.hasResultDetail();
		setMenuVisible(menu, Ids.gameResign, active);
		setMenuVisible(menu, Ids.gameOfferDraw, active && game.getPendingOfferUserId() == 0);
		setMenuVisible(menu, Ids.gameAcceptDraw, active && drawOffered);
		setMenuVisible(menu, Ids.gameDeclineDraw, active && drawOffered);
		setMenuVisible(menu, Ids.gameCancel, active && game.isCanCancel());
		setMenuVisible(menu, Ids.gameThreeFold, active && game.isThreeFold());
		setMenuVisible(menu, Ids.gameRestart, mine && game.isReStartable());
		// Swapping sides is offered only before the first move.
		setMenuVisible(menu, Ids.gameSwap, active && game.getMoveCount() == 0);
		setMenuVisible(menu, Ids.gameRequest, active && !requested);
		// Accept and decline show only for a request the user did not send. offerRequest is set
		// after the user's own GameRequestAddRequest succeeds.
		boolean toAnswer = active && requested && !game.getGameStorage(this).isOfferRequest();
		setMenuVisible(menu, Ids.gameRequestAccept, toAnswer);
		setMenuVisible(menu, Ids.gameRequestDecline, toAnswer);
		// Changing the days per move is offered only while the opponent is to move.
		setMenuVisible(menu, Ids.gameMoveDays, active && !game.isMyTurn());
		setMenuVisible(menu, Ids.gameNudge, active && game.isNudgeable()
				&& PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allowNudge", true));
		setMenuVisible(menu, Ids.gameMute, mine);
		menu.findItem(Ids.gameMute).setChecked(game.isOpponentMuted());
		setMenuVisible(menu, Ids.gameStar, mine);
		// The checked state mirrors the game, and the star action sends the opposite of
		// isOpponentStarred.
		menu.findItem(Ids.gameStar).setChecked(game.isOpponentStarred());
		setMenuVisible(menu, Ids.gameReport, mine);
		setMenuVisible(menu, Ids.gameAddFriend, mine);
		setMenuVisible(menu, Ids.gameIgnore, mine);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == Ids.gameChat) {
			open(ChatActivity.class);
		} else if (id == Ids.gameNotes) {
			open(NoteActivity.class);
		} else if (id == Ids.gameMoveList) {
			open(MoveListActivity.class);
		} else if (id == Ids.gameMoveHistory) {
			open(MoveHistoryBoardActivity.class);
		} else if (id == Ids.gameAnalyze) {
			openAnalysis();
		} else if (id == Ids.gameInfo) {
			open(GameInfoActivity.class);
		} else if (id == Ids.gameBoardSetup) {
			open(GameBoardSetupActivity.class);
		} else if (id == Ids.gamePgn) {
			AppUtils.shareGame(this, game);
		} else if (id == Ids.gameRotate) {
			boardView.toggleBoardRotation();
		} else if (id == Ids.gameResign) {
			send(new ResignRequest(game));
		} else if (id == Ids.gameOfferDraw) {
			send(new OfferDrawRequest(game));
		} else if (id == Ids.gameAcceptDraw) {
			send(new DrawOfferAcceptRequest(game));
		} else if (id == Ids.gameDeclineDraw) {
			send(new DrawOfferDeclineRequest(game));
		} else if (id == Ids.gameCancel) {
			send(new GameCancelRequest(game));
		} else if (id == Ids.gameThreeFold) {
			send(new ThreeFoldClaimRequest(game));
		} else if (id == Ids.gameRestart) {
			send(new RestartRequest(game));
		} else if (id == Ids.gameSwap) {
			send(new GameSwapRequest(game));
		} else if (id == Ids.gameRequest) {
			// Labels come from GameAction; a code it does not know is shown raw.
			String[] items = new String[REQUEST_CODES.length];
			for (int i = 0; i < items.length; i++) {
				GameAction action = GameAction.findByCode(REQUEST_CODES[i]);
				items[i] = action == null ? REQUEST_CODES[i] : action.getRequestString();
			}
			choose(item.getTitle(), items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes REQUEST_CODES because the labels were built in the same order.
					String code = REQUEST_CODES[which];
					send(new GameRequestAddRequest(game, code, code.equals("T") ? 1 : 0));
				}
			});
		} else if (id == Ids.gameRequestAccept) {
			send(new GameRequestAcceptRequest(game));
		} else if (id == Ids.gameRequestDecline) {
			send(new GameRequestDeclineRequest(game));
		} else if (id == Ids.gameMoveDays) {
			// Declared final so that the click listener reads the same list the labels were built
			// from.
			final List limits = TimeLimit.getEnabledOptions(false);
			String[] items = new String[limits.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = ((TimeLimit) limits.get(i)).getName(this);
			}
			choose(item.getTitle(), items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Converts seconds to whole days by integer division; for example, 259200
					// gives 3, and anything under 86400 gives 0.
					send(new SetMoveAllowedDaysRequest(game, ((TimeLimit) limits.get(which)).getSeconds() / 86400));
				}
			});
		} else if (id == Ids.gameNudge) {
			send(new NudgeRequest(game));
		} else if (id == Ids.gameMute) {
			send(new MuteRequest(game));
		} else if (id == Ids.gameStar) {
			// Sends the opposite of the current star state, so the item works as a toggle.
			send(new StarGameRequest(game, !game.isOpponentStarred()));
		} else if (id == Ids.gameReport) {
			choose(item.getTitle(), REPORT_REASONS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					send(new GameReportRequest(game, REPORT_CODES[which]));
				}
			});
		} else if (id == Ids.gameAddFriend) {
			send(new AddFriendRequest(game.getOpponentId()));
		} else if (id == Ids.gameIgnore) {
			send(new AddIgnoreRequest(game.getOpponentId()));
		} else {
			// Unknown ids go to the base class; every handled branch returns true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The screens the game opens all read it from the extra "game".
	 */
	private void open(Class screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("game", game);
		startActivity(intent);
	}

	private void choose(CharSequence title, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, listener);
		builder.show();
	}

	private void send(Request request) {
		// This activity is both the context and the callback, so every reply comes back to
		// onResult.
		new ApiRequestThread(this, request, this).start();
	}

	/**
	 * After a move or an action: the game answered shows at once, otherwise it is reloaded (which
	 * also puts back a move the server refused). The games list is marked for reload.
	 */
	@Override
	public void onResult(ServerResponse response, Request request) {
		// Any action may change the games list, so ChessTimeMain reloads the next time it is
		// shown.
		ScreenHistory.getInstance().remove("GameList");
		// The flag is saved only on success. It hides the accept and decline items for the user's
		// own request until the request is gone.
		if (response.isSuccess() && request instanceof GameRequestAddRequest) {
			GameStorage storage = game.getGameStorage(this);
			storage.setOfferRequest(true);
			storage.save(this);
		}
		// The Map test comes first so that getResultMap is read only when the result really is a
		// map. Without a "gameData" key, including a refused move, the game is reloaded from the
		// server.
		if (response.isSuccess() && response.getResult() instanceof Map && response.getResultMap().containsKey("gameData")) {
			showGame(new Game(response.getResultMap()));
		} else {
			loadData(false);
		}
	}
}
