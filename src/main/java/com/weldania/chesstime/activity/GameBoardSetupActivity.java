/*
 * Lets the user pick how the chess board looks, and previews each choice on a board set to the
 * starting position. Each control handler writes one setting (a preference, or the piece set or
 * board colour through Piece and BoardTheme), clears any selection on the board view, and then
 * calls refreshSettings. refreshSettings reloads the settings and syncs the checkboxes, which
 * controls are visible, and the hint panel. onCreate wires the handlers and finds where the saved
 * board colour sits in the list of names. onResume loads the piece set and board colour, then
 * gives the board view a fresh preview game.
 */
package com.weldania.chesstime.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.board.AnalyzeChessBoardView;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Square;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class GameBoardSetupActivity extends BaseActivity implements
		GameDataSource {

	/**
	 * Tapping a piece on the preview board does nothing.
	 */
	@Override
	public void onPieceSelected(PieceOnSquare m) {
	}

	public void doBlendBackground(View v) {
		// Stores the checkbox's current state under darken_background. apply updates the in-memory
		// preferences at once, so the loadSettings call in refreshSettings already sees the new
		// value.
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("darken_background", getFieldBool(Ids.blendBackground));
		editor.apply();
		this.boardView.clearSelection();
		refreshSettings();
	}

	public void doDarkView(View v) {
		// The picker opens on the colour saved now, so cancelling leaves the setting as it was.
		int initialColor = AppUtils.getCustomDarkColor(this);

		// Kept because inside the listener, this would refer to the listener rather than the
		// activity.
		final Context _this = this;
		// the callback received when user "ok" the dialog
		AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// Only confirming the dialog writes the chosen colour; refreshSettings then
				// reloads the settings.
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(_this);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putInt("custom_colors_dark", color);
				editor.apply();
				boardView.clearSelection();
				refreshSettings();
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

			}
		};

		final AmbilWarnaDialog warnaDialog = new AmbilWarnaDialog(
				this, initialColor, listener);

		// finally call method show() for display the color picker dialog
		warnaDialog.show();
	}

	public void doLightView(View v) {
		int initialColor = AppUtils.getCustomLightColor(this);

		final Context _this = this;
		// the callback received when user "ok" the dialog
		AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// Same flow as the dark picker, but writing the light colour key.
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(_this);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putInt("custom_colors_light", color);
				editor.apply();
				boardView.clearSelection();
				refreshSettings();
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

			}
		};

		final AmbilWarnaDialog warnaDialog = new AmbilWarnaDialog(
				this, initialColor, listener);

		// finally call method show() for display the color picker dialog
		warnaDialog.show();
	}

	public void doPieceView(View v) {
		// Advances the stored piece set and then loads its images. The label is rebuilt from
		// Piece.getPieceSet after the change, so it names the new set.
		Piece.nextPieceSet(this);
		Piece.loadPieceSet(this);
		this.boardView.clearSelection();
		setFieldText(Ids.pieceSetName, getString(StringIds.pieceSetLabel,
				Piece.getPieceSet(this))
				+ " ");
		refreshSettings();

	}

	public void doPriorPieceView(View v) {
		Logger.logVerbose("BOARDTILE", "doPriorPieceView clicked");
		// Same as doPieceView, but stepping backwards through the piece sets.
		Piece.previousPieceSet(this);
		Piece.loadPieceSet(this);
		this.boardView.clearSelection();
		setFieldText(Ids.pieceSetName, getString(StringIds.pieceSetLabel,
				Piece.getPieceSet(this))
				+ " ");
		refreshSettings();
	}

	public void sungshim(View v) {
		openActivity(AboutFossActivity.class);
	}

	/**
	 * Board colour names from BoardTheme.listBoardColors, filled in onCreate. tileIndex is the
	 * position of the saved name and moves as the arrows are pressed.
	 */
	private List tileNames = new ArrayList<>();
	private int tileIndex = 0;

	public void doTileViewNext(View v) {
		// Wraps around: with five names, index 4 plus one gives 5, which resets to 0. The list
		// must hold at least one name, since get is called on the resulting index.
		tileIndex = tileIndex + 1;
		if (tileIndex >= tileNames.size()) {
			tileIndex = 0;
		}
		// The name is saved first, and loadBoardColor is then called with only the context, so it
		// takes the choice from what was saved.
		BoardTheme.saveBoardColor(this, (String) tileNames.get(tileIndex));
		BoardTheme.loadBoardColor(this);
		this.boardView.clearSelection();
		refreshSettings();
	}

	public void doTileViewPrior(View v) {
		// Stepping back from 0 gives -1, which wraps to the last index, for example 4 with five
		// names.
		tileIndex = tileIndex - 1;
		if (tileIndex < 0) {
			tileIndex = tileNames.size() - 1;
		}
		BoardTheme.saveBoardColor(this, (String) tileNames.get(tileIndex));
		BoardTheme.loadBoardColor(this);
		this.boardView.clearSelection();
		refreshSettings();
	}

	public void doUseCustom(View v) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mPrefs.edit();
		// Turning custom colours on or off changes which controls refreshSettings shows.
		editor.putBoolean("show_custom_colors", getFieldBool(Ids.useCustomColors));
		editor.apply();
		this.boardView.clearSelection();
		refreshSettings();
	}

	/**
	 * Called after every change and at the end of onResume. It reloads settings through AppUtils
	 * before reading them, so the checkboxes match the stored values.
	 */
	final void refreshSettings() {
		AppUtils.loadSettings(this);
		setFieldChecked(Ids.blendBackground, AppUtils.isDarkenBackground(this));
		setFieldChecked(Ids.useCustomColors, AppUtils.isCustomColors(this));

		// With custom colours on, the tile arrows are hidden and the light/dark pickers shown (true
		// hides); with them off, the reverse applies.
		if (AppUtils.isCustomColors(this)) {
			setFieldVisibility(Ids.tileNext, true);
			setFieldVisibility(Ids.tilePrior, true);
			setFieldVisibility(Ids.tileControls, true);
			setFieldVisibility(Ids.lightColor, false);
			setFieldVisibility(Ids.darkColor, false);
		} else {
			setFieldVisibility(Ids.tileNext, false);
			setFieldVisibility(Ids.tilePrior, false);
			setFieldVisibility(Ids.tileControls, false);
			setFieldVisibility(Ids.lightColor, true);
			setFieldVisibility(Ids.darkColor, true);
		}

		// Read straight from preferences, with the defaults "2" and "DEFAULT" when nothing is
		// stored.
		String ps = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pieceset", "2");
		String tc = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("boardColor", "DEFAULT");

		// piece sets 4, 5 and 6 are skins
		boolean psIsSkin = (("456".indexOf(ps)) > -1);
		// A board colour whose name starts with boardTile counts only while custom colours are
		// off.
		boolean tcIsTile = tc.startsWith("boardTile") && !AppUtils.isCustomColors(this);

		// Either case shows the panel (false, as in the visibility calls above); with neither, the
		// panel is hidden.
		if (psIsSkin || tcIsTile) {
			setFieldVisibility(Ids.hintPanel, false);
		} else {
			setFieldHidden(Ids.hintPanel);
		}

		// Later assignments win: both cases give the combined hint, one case gives its own hint,
		// and neither gives an empty string.
		String hintMessage = psIsSkin ? getString(StringIds.hintPieceSkin) : "";
		hintMessage = tcIsTile ? getString(StringIds.hintBoardTile) : hintMessage;
		hintMessage = (psIsSkin && tcIsTile) ? getString(
				StringIds.hintSkinAndTile) : hintMessage;
		setFieldText(Ids.hintText, hintMessage);

	}

	/**
	 * Set in onCreate and used by every handler, so the handlers rely on the layout holding this
	 * view.
	 */
	AnalyzeChessBoardView boardView;

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.boardSetupTitle);
	}

	@Override
	public List getPositionHistory() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.gameBoardSetup);

		// Each string matches the name of a public handler method in this class, so renaming a
		// handler means changing its string here.
		setFieldOnClick(Ids.lightColor, "doLightView");
		setFieldOnClick(Ids.darkColor, "doDarkView");
		setFieldOnClick(Ids.useCustomColors, "doUseCustom");

		setFieldOnClick(Ids.tilePrior, "doTileViewPrior");
		setFieldOnClick(Ids.tileNext, "doTileViewNext");
		setFieldOnClick(Ids.piecePrior, "doPriorPieceView");
		setFieldOnClick(Ids.pieceNext, "doPieceView");
		setFieldOnClick(Ids.aboutFoss, "sungshim");
		setFieldOnClick(Ids.blendBackground, "doBlendBackground");

		boardView = (AnalyzeChessBoardView) findViewById(Ids.boardView);

		AppUtils.loadSettings(this);
		tileNames = BoardTheme.listBoardColors(this);
		System.out.println("All: " + tileNames);
		String boardTile = BoardTheme.getBoardColor(this);
		// indexOf gives -1 when the saved colour is not in the list, and the index then falls back
		// to the first name.
		tileIndex = tileNames.indexOf(boardTile);
		if (tileIndex < 0) {
			tileIndex = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume, with the activity as the board's listener.
		boardView.setListener(this);
		// The Game is built from an empty property map and then filled by hand: move 0, the
		// current user as white, and the 32 pieces of the standard starting position.
		HashMap map = new HashMap<>();

		setFieldText(Ids.pieceNext, ">>");
		setFieldText(Ids.piecePrior, "<<");
		setFieldText(Ids.tileNext, ">>");
		setFieldText(Ids.tilePrior, "<<");
		setFieldText(Ids.pieceSetName, getString(StringIds.pieceSetLabel,
				Piece.getPieceSet(this))
				+ " ");

		// Piece images and the board colour are loaded before the game is handed to the board
		// view.
		Piece.loadPieceSet(this);
		BoardTheme.loadBoardColor(this);

		// preview game showing the starting position
		Game game = new Game(map);

		game.setMoveCount(0);
		game.setWhiteId(ChessClient.getInstance().getUserId());

		List board = new ArrayList<>();
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("A7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("B7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("C7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("D7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("E7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("F7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("G7")));
		board.add(new PieceOnSquare(Piece.BLACK_PAWN, Square.fromName("H7")));
		board.add(new PieceOnSquare(Piece.BLACK_ROOK, Square.fromName("A8")));
		board.add(new PieceOnSquare(Piece.BLACK_ROOK, Square.fromName("H8")));
		board.add(new PieceOnSquare(Piece.BLACK_KNIGHT, Square.fromName("G8")));
		board.add(new PieceOnSquare(Piece.BLACK_KNIGHT, Square.fromName("B8")));
		board.add(new PieceOnSquare(Piece.BLACK_BISHOP, Square.fromName("F8")));
		board.add(new PieceOnSquare(Piece.BLACK_BISHOP, Square.fromName("C8")));
		board.add(new PieceOnSquare(Piece.BLACK_QUEEN, Square.fromName("D8")));
		board.add(new PieceOnSquare(Piece.BLACK_KING, Square.fromName("E8")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("A2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("B2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("C2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("D2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("E2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("F2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("G2")));
		board.add(new PieceOnSquare(Piece.WHITE_PAWN, Square.fromName("H2")));
		board.add(new PieceOnSquare(Piece.WHITE_ROOK, Square.fromName("A1")));
		board.add(new PieceOnSquare(Piece.WHITE_ROOK, Square.fromName("H1")));
		board.add(new PieceOnSquare(Piece.WHITE_KNIGHT, Square.fromName("G1")));
		board.add(new PieceOnSquare(Piece.WHITE_KNIGHT, Square.fromName("B1")));
		board.add(new PieceOnSquare(Piece.WHITE_BISHOP, Square.fromName("F1")));
		board.add(new PieceOnSquare(Piece.WHITE_BISHOP, Square.fromName("C1")));
		board.add(new PieceOnSquare(Piece.WHITE_QUEEN, Square.fromName("D1")));
		board.add(new PieceOnSquare(Piece.WHITE_KING, Square.fromName("E1")));
		game.setBoard(board);

		boardView.setGame(game);
		// Syncs the controls and the hint with the saved settings once the preview game is in
		// place.
		refreshSettings();
	}

	/**
	 * Returns null, since the preview offers no moves; the remaining callbacks are empty.
	 */
	@Override
	public List getLegalMovesFrom(Square currentSquare) {
		return null;
	}

	@Override
	public void askForPiece(Square currentSquare, Piece currentPiece) {
	}

	@Override
	public void onPositionChanged(List pieceList, Piece currentPiece) {
	}

	@Override
	public void refresh() {
	}
}
