/*
 * Renders an 8x8 chess board on an Android view and turns touches into moves or premoves. onDraw
 * reads display preferences, sizes the squares to the shorter side of the view, and paints the
 * board from colors, tiles or one bitmap. It then layers highlights, hints, coordinates, pieces,
 * the last-move arrow and the premove arrow. Every drawing helper maps a Square to pixels through
 * squareRect, which uses the squareSize and boardOffsetX set by the latest onDraw plus the flipped
 * and rotated flags. applyMove records the last move and any castling rook so those pieces are
 * drawn on top, and while that record is set onTouchEvent ignores normal input until
 * clearMoveHighlights resets it.
 */
package com.weldania.chesstime.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldania.chesstime.activity.GameEventListener;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.resources.ColorRes;
import com.weldania.shared.res.DimenRes;

import java.util.Iterator;
import java.util.List;

/**
 * The lint warning is suppressed because onDraw and its helpers create Paint, Rect, Matrix and
 * Path objects on every frame.
 */
@SuppressLint("DrawAllocation")
public class ChessBoardView extends View
{
	/**
	 * Pixel edge of one square, recomputed in each onDraw as the shorter view side divided by 8;
	 * zero until the first draw.
	 */
	private int squareSize = 0;
	private Game game = null; // current chess game
	/**
	 * -1 highlights the game's latest move, any value above -1 picks that move by index for
	 * drawLastMove, and -900 hides the last-move highlight.
	 */
	private int selectedIndex = -1; // index of move that is selected
	private boolean showLegalMoves, showLastMove, showCoordinates, showClassicMoves;
	private List pieces = null; // pieces on the board
	private boolean flipped = false; // display board from black POV
	private boolean rotated = false; // user toggled board rotation, inverts flipped
	/**
	 * Recomputed on each draw as 7% of squareSize.
	 */
	private float pieceInset = 2; // padding around each piece
	PieceOnSquare selectedPiece = null; // currently selected piece
	List legalMoves = null; // moves for selected piece
	GameEventListener listener = null;
	private PieceOnSquare lastMove = null; // piece on the target square of the last applied move
	private Square lastFromSquare = null; // source square of the last applied move
	private Piece movingPiece = null; // piece that made the last applied move
	private PieceOnSquare castleRookMove = null; // rook move for castling
	/**
	 * Origin of that castling rook; drawStaticPieces and drawCastlingRook test this field, not
	 * castleRookMove, so both must be set or cleared together.
	 */
	private Square castleRookFrom = null;
	private Piece pendingPiece = null;
	private String boardColor = "DEFAULT";
	/**
	 * When false, touches fall through to the default View handling without selecting pieces.
	 */
	private boolean interactive = true;
	/**
	 * Premove mode takes priority over normal move input in onTouchEvent.
	 */
	private boolean premoveEnabled = false;
	private Square premoveFrom = null, premoveTo = null;
	/**
	 * Checked first in onTouchEvent: any touch then opens analysis instead of moving.
	 */
	private boolean inputLocked = false;
	private boolean animate = true;
	/**
	 * Left margin that centers the board horizontally when the view is wider than tall; the board
	 * is always top-aligned.
	 */
	private int boardOffsetX = 0;

	public ChessBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Rotation is loaded once here; onDraw does not re-read the stored preference.
		loadRotationPref();
	}

	public ChessBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadRotationPref();
	}

	// square under the given point, or null
	private Square squareAt(float x, float y)
	{
		// Bounds are inclusive and neighbouring rects share an edge, so a point on a border goes
		// to whichever square comes first in Square.getAll().
		java.util.List squares = Square.getAll();

		for (Object o : squares) {
			Square sqr = (Square) o;
			Rect r = squareRect(sqr);
			if (r.left <= x && r.right >= x) {
				if (r.top <= y && r.bottom >= y)
					return sqr;
			}
		}
		// Touches outside the board, including the margin left by boardOffsetX, give null.
		return null;
	}

	private void drawArrow(Canvas canvas)
	{
		// lastMove is set together with lastFromSquare in applyMove and cleared with it in
		// clearMoveHighlights, so testing one is enough.
		if (getLastFromSquare() == null) return;
		Paint p = new Paint();
		p.setColor(getContext().getResources().getColor(
				ColorRes.arrowLine));
		Rect fromRect = squareRect(getLastFromSquare());
		Rect toRect = squareRect(getLastMove().getSquare());

		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(3.0f);

		// Centers are the rect corner plus half a square, so the line runs center to center; with
		// squareSize 60 and no offset, row 0 column 0 gives (31, 31).
		canvas.drawLine(
				fromRect.left + squareSize / 2,
				fromRect.top + squareSize / 2,
				toRect.left + squareSize / 2,
				toRect.top + squareSize / 2, p);

		// Drawn after the line so the moved piece sits above it; drawStaticPieces skipped this
		// square.
		drawPiece(canvas, getLastMove());
	}

	private final void drawCircleInRect(Canvas c, Rect r, Paint p)
	{
		// The radius comes from the width alone, so callers pass square rects.
		int radius = (r.right - r.left) / 2;
		c.drawCircle(r.left + radius, r.top + radius, radius, p);
	}
	
	private void drawPiece(Canvas canvas, PieceOnSquare piece)
	{
		Square sqr = piece.getSquare();
		Piece p = piece.getPiece();
		Rect sr = squareRect(sqr);

		Bitmap pic = p.getImage();
		float inset = pieceInset;

		// scale bitmap to square size and draw
		Matrix matrix = new Matrix();
		if (selectedPiece != null && selectedPiece.equals(piece)) {
			// A selected piece gets a negative inset of twice the normal one and is drawn larger
			// than its square: at squareSize 60, pieceInset is 4.2, a normal piece is 51.6 px
			// wide, and a selected one is 76.8 px wide and starts 8.4 px outside the square.
			inset = -(inset * 2f);
		}
		float imgSize = squareSize - (inset * 2);
		// Scaling each axis separately fits a bitmap of any aspect exactly into the square.
		matrix.setScale(imgSize / pic.getWidth(), imgSize / pic.getHeight());
		matrix.postTranslate(sr.left + inset, sr.top + inset);
		canvas.drawBitmap(pic, matrix, null);
	}
	
	private void drawSquareRing(Canvas canvas, Square square) 
	{
		Rect sr = squareRect(square);

		// inner
		Paint innerPaint = new Paint();
		innerPaint.setColor(getContext().getResources().getColor(ColorRes.ringInner));
		innerPaint.setAlpha(200);

		// outer 
		Paint outerPaint = new Paint();
		outerPaint.setColor(getContext().getResources().getColor(ColorRes.circleOutline));
		outerPaint.setAlpha(150);

		// The circle spans the middle third of the square; a 60 px rect is inset 20 on each side,
		// giving a 20 px outer circle.
		int inset = (sr.bottom - sr.top) / 3;

		sr.top += inset;
		sr.left += inset;
		sr.right -= inset;
		sr.bottom -= inset;

		drawCircleInRect(canvas, sr, outerPaint);

		// Shrinking by 2 before the inner circle leaves a 2 px outline of the outer paint, so the
		// inner circle is 16 px in that example.
		sr.top += 2;
		sr.left += 2;
		sr.right -= 2;
		sr.bottom -= 2;

		drawCircleInRect(canvas, sr, innerPaint);
	}

	private void drawInsetSquare(Canvas canvas, Square square, Paint p, int inset)
	{
		Rect sr = squareRect(square);
		sr.top += inset;
		sr.left += inset;
		sr.right -= inset;
		sr.bottom -= inset;
		canvas.drawRect(sr, p);
	}

	/**
	 * Static so other code can read the same stored flag that toggleBoardRotation writes.
	 */
	public static boolean isBoardRotated(Context c)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		return settings.getBoolean("boardRotate", false);
	}

	private boolean isLegalTarget(Square sqr)
	{
		Iterator iter = legalMoves.iterator();

		while (iter.hasNext()) {
			Move m = (Move) iter.next();
			// Targets are compared by reference, so Move.getTo() must return the same Square
			// instances that squareAt takes from Square.getAll(). This is only reached with a
			// selected piece, which implies legalMoves was set.
			if (m.getTo() == sqr) {
				return true;
			}
		}
		return false;
	}
	
	private Rect squareRect(Square sqr)
	{
		// The screen orientation is flipped XOR rotated: a black player's board is turned, and the
		// user's rotation toggle turns it back.
		boolean flip = (flipped);
		if (rotated == true)
			flip = !flip;

		// Unflipped, row 0 is the top edge and column 0 the left; flipped, both are mirrored, e.g.
		// row 2 column 3 at squareSize 60 moves from top 120 left 180 to top 300 left 240.
		int top = sqr.row * squareSize;
		int left = sqr.column * squareSize;

		if (flip) {
			top = (7 - sqr.row) * squareSize;
			left = (7 - sqr.column) * squareSize;
		}

		// Every rect is shifted one pixel right and down, and boardOffsetX moves it horizontally;
		// width and height stay exactly squareSize.
		int plus = 1;
        return new Rect(boardOffsetX + left + plus, top + plus, boardOffsetX + left + squareSize + plus, top + squareSize + plus);
	}

	private void drawCastlingRook(Canvas canvas)
	{
		// Only the rook at its destination is drawn; its origin square stays empty because
		// drawStaticPieces skips it.
		if (getCastleRookFrom() == null) return;
		drawPiece(canvas, getCastleRookMove());
	}
	
	private void drawPremoveArrow(Canvas canvas, Paint darkSquare)
	{
		if (premoveEnabled == false)
			return;

		// no moves entered yet
		if (premoveTo == null || premoveFrom == null)
			return;

		// The arrow color follows the dark squares, except on tile themes, where it is white.
		Paint p = AppUtils.copyPaint(darkSquare);

		if (BoardTheme.isBoardTile(boardColor)) {
			p.setColor(getContext().getResources().getColor(
					android.R.color.white));
		}

		Rect fromRect = squareRect(premoveFrom);
		Rect toRect = squareRect(premoveTo);

		Paint line = new Paint(p);
		line.setAntiAlias(true);
		// Integer division: with squareSize 60 the line is 6 px wide.
		line.setStrokeWidth(squareSize / 10);
		canvas.drawLine(fromRect.left + squareSize / 2, fromRect.top
				+ squareSize / 2, toRect.left + squareSize / 2, toRect.top
				+ squareSize / 2, line);

		Path p2 = new Path();
		p2.moveTo(fromRect.left + squareSize / 2, fromRect.top + squareSize / 2);
		p2.lineTo(toRect.left + squareSize / 2, toRect.top + squareSize / 2);

		// Taking the matrix at the full length of the from-to path gives the end point and the
		// direction of travel, so the head can be built pointing along +x and then moved and
		// rotated onto the target center.
		PathMeasure measure = new PathMeasure(p2, false);
		Matrix matrix = new Matrix();
		measure.getMatrix(measure.getLength(), matrix,
				(PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG));

		// The head half-width a and back length x scale with the square, e.g. 15 and 21 px at
		// squareSize 60; the tip is a fixed 10 px past the end point.
		int a = (int) (squareSize * 0.25);
		int x = (int) (squareSize * 0.35);

		// Drawing the arrowhead path
		Path ap = new Path();
		ap.moveTo(-x, -a);
		ap.lineTo(10, 0);
		ap.lineTo(-x, a);
		ap.transform(matrix);
		p2.addPath(ap);

		canvas.drawPath(ap, p);
	}
	
	private void drawInsetOutline(Canvas canvas, Square square, Paint p, int inset)
	{
		Rect sr = squareRect(square);
		sr.top += inset;
		sr.left += inset;
		sr.right -= inset;
		sr.bottom -= inset;
		canvas.drawRect(sr, p);
	}

	private void drawCoordinates(Canvas canvas)
	{
		if (showCoordinates == false) return;
		Paint p = new Paint();
		p.setARGB(255, 51, 0, 204);
		p.setTextSize(getResources()
				.getDimension(DimenRes.coordinateText));
		p.setTypeface(Typeface.DEFAULT_BOLD);

        List<Square> squares = Square.getAll();
		for (Square sq : squares) {
			// Only row 7 and column 0 get labels; since squareRect applies flipping, the labels
			// stay on those squares and move to the top or right when the board is turned.
			if (sq.row == 7 || sq.column == 0) {
				Rect r = squareRect(sq);
                // The text baseline sits a third of the way down the square, 10% in from its left
                // edge.
                r.top += squareSize / 3;
				r.left += (int) (squareSize * .1);
				String name = sq.toString();

				// Row 7 squares show only their first character, column 0 squares show everything
				// after it, and the square in both keeps its full name.
				if (sq.row == 7 && sq.column != 0)
					name = name.substring(0, 1);
				if (sq.row != 7 && sq.column == 0)
					name = name.substring(1);

				canvas.drawText(name, r.left, r.top + 2, p);
			}
		}
	}
	
	private void drawLastMove(Canvas canvas)
	{
		// -900 switches the highlight off whatever the showLastMove preference says.
		if (selectedIndex == -900) return;
		if (showLastMove == false) return;
		Move target = game.getLatestMove();

		// Any non-negative index shows that move from the game history instead of the latest one.
		if (this.selectedIndex > -1) {
			target = game.getMove(selectedIndex);
		}

		if (target != null) {
			Square src = target.getFrom();
			Square tgt = target.getTo();

			// Dot style marks the source with a ring and fills the target; classic style fills
			// both squares, inset 2 px.
			if (showClassicMoves == false) {
				drawSquareRing(canvas, src);
			}

			Paint p = new Paint();
			p.setColor(getContext().getResources().getColor(ColorRes.lastMoveHighlight));
			if (showClassicMoves) {
				drawInsetSquare(canvas, src, p, 2);
			}
			drawInsetSquare(canvas, tgt, p, 2);
		}
	}

	private void drawLegalMoves(Canvas canvas)
	{
		if (showLegalMoves == false)
			return;

		// Classic style fills each target square, inset 2 px; drawMoveHints calls this before the
		// pieces are drawn, so the pieces stay on top.
		if (legalMoves != null) {
			Paint p = new Paint();
			p.setColor(getContext().getResources().getColor(
					ColorRes.legalMoveOutline));
			Iterator iter = legalMoves.iterator();

			while (iter.hasNext()) {
				Move m = (Move) iter.next();
				drawInsetOutline(canvas, m.getTo(), p, 2);
			}
		}
	}

	/**
	 * Classic hints go under the pieces and dot hints over them, which is why onDraw calls this at
	 * one of two points depending on showClassicMoves.
	 */
	private final void drawMoveHints(Canvas canvas)
	{
		if (showLegalMoves == false) return;
		if (showClassicMoves) {
			drawLegalMoves(canvas);
			return;
		}

		if (legalMoves != null) {
			Paint p = new Paint();
			p.setColor(getContext().getResources().getColor(
					ColorRes.legalMoveDot));
			p.setAlpha(200);

			// outer
			Paint outerPaint = new Paint();
			outerPaint.setColor(getContext().getResources().getColor(ColorRes.circleOutline));
			outerPaint.setAlpha(150);

			Iterator iter = legalMoves.iterator();
			while (iter.hasNext()) {
				// circle
				Move m = (Move) iter.next();
				Rect sr = squareRect(m.getTo());

				// Same ring geometry as drawSquareRing: an outer circle over the middle third and
				// an inner circle 2 px smaller.
				int inset = (sr.bottom - sr.top) / 3;

				sr.top += inset;
				sr.left += inset;
				sr.right -= inset;
				sr.bottom -= inset;

				drawCircleInRect(canvas, sr, outerPaint);

				sr.top += 2;
				sr.left += 2;
				sr.right -= 2;
				sr.bottom -= 2;

				drawCircleInRect(canvas, sr, p);
			}
		}
	}

    private void drawStaticPieces(Canvas canvas)
    {
        if (pieces == null) return;
        for (Object piece : pieces) {
            // do not draw the pieces that are in motion
            PieceOnSquare pos = (PieceOnSquare) piece;

            // Pieces on the last move's source and target, and on the castling rook's source and
            // target, are skipped; drawArrow and drawCastlingRook draw the moved pieces afterwards
            // at their targets, so they are neither painted twice nor shown on their old squares.
            if (getLastFromSquare() != null && getLastFromSquare().equals(pos.getSquare()))
                continue;

            // This guard tests lastFromSquare but reads lastMove, relying on applyMove and
            // clearMoveHighlights to set and clear them together; the rook checks rely on the same
            // pairing.
            if (getLastFromSquare() != null && getLastMove().getSquare().equals(pos.getSquare()))
                continue;

            if (getCastleRookFrom() != null && getCastleRookFrom().equals(pos.getSquare()))
                continue;

            if (getCastleRookFrom() != null && getCastleRookMove().getSquare().equals(pos.getSquare()))
                continue;

            drawPiece(canvas, pos);
        }
    }

	private void loadRotationPref()
	{
		rotated = isBoardRotated(this.getContext());
	}

	public void clearMoveHighlights()
	{
		// Clearing lastFromSquare also re-enables normal touch input, which onTouchEvent blocks
		// while it is set.
		lastFromSquare = null;
		lastMove = null;
		this.castleRookFrom = null;
		this.castleRookMove = null;
		invalidate();
	}

	public void setSelectedIndex(int value)
	{
		// No redraw is requested; callers must invalidate for the change to show.
		this.selectedIndex = value;
	}
	
	protected void drawBoardGrid(Canvas canvas, Paint p)
	{
		// Draws only the outer border, 1 px thick on tablet layouts and 2 px otherwise; with
		// squareSize 60 the horizontal lines lie at y 0, 1, 479 and 478.
		int boardSize = (squareSize * 8);
		int lastPixel = boardSize - 1;
		boolean isTablet = AppUtils.isTabletLayout(getContext());
		int lineCount = (isTablet ? 1 : 2);
		for (int i=0; i<lineCount; i++) {
			canvas.drawLine(boardOffsetX, i, boardOffsetX + lastPixel + 1, i, p);
			canvas.drawLine(boardOffsetX, lastPixel - i, boardOffsetX + lastPixel + 1, lastPixel - i, p);
		}
		for (int i=0; i<lineCount; i++) {
			canvas.drawLine(boardOffsetX + i, 0, boardOffsetX + i, lastPixel + 1, p);
			canvas.drawLine(boardOffsetX + lastPixel - i, 0, boardOffsetX + lastPixel - i, lastPixel + 1, p);
		}
	}
	
	/**
	 * Load and draw a full board bitmap at the required size (square).
	 */
	protected final void drawNamedBitmap(Canvas canvas, String name, int size) {
		Bitmap bmp = BoardTheme.loadAsset(getContext(), name);
		Matrix matrix = new Matrix();
		float scale = size;
		// The bitmap is stretched to size by size with its top-left at boardOffsetX, 0.
		matrix.setScale(scale / bmp.getWidth(), scale / bmp.getHeight());
		matrix.postTranslate(boardOffsetX, 0f);
		canvas.drawBitmap(bmp, matrix, null);
	}
	
	protected final void drawSquareTexture(Canvas canvas, String name, boolean darkSquare, int x, int y, int sqSize) 
	{
		// The theme picks the bitmap from darkSquare alone; it is scaled to one square using the
		// squareSize field and placed at pixel origin x, y inside the board.
		Bitmap bmp = BoardTheme.getBoardBitmap(darkSquare);
		Matrix matrix = new Matrix();
		float scale = squareSize;
		matrix.setScale(scale / bmp.getWidth(), scale / bmp.getHeight());
		matrix.postTranslate(boardOffsetX + x, y);
		canvas.drawBitmap(bmp, matrix, null);
	}

	public void setListener(GameEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Apply the move to the view and re-draw.
	 */
	public void applyMove(Piece p, Square from, Square to, Piece promoteTo)
	{
		// Clearing the selection also drops the enlarged drawing of the selected piece.
		selectedPiece = null;
		// The piece is read from the game's board at from, so this must run while the game still
		// holds a piece there.
		PieceOnSquare oldPiece = game.getBoardPiece(from);
		Piece piece = oldPiece.getPiece();
		// A promotion shows the new piece on the target instead of the moving one.
		if (promoteTo != null)
			piece = promoteTo;
		lastMove = new PieceOnSquare(piece, to);

		lastFromSquare = oldPiece.getSquare();
		movingPiece = p;

		// castling moves to record
		if (p.type == PieceType.KING) {
			// A king moving from column 4 to column 6 records a rook going from H to F on the same
			// rank; from 4 to 2 records A to D.
			if (from.column == 4 && to.column == 6) {
				castleRookFrom = Square.findByName("H" + from.getRank());
				castleRookMove = new PieceOnSquare(Piece.of(
						PieceType.ROOK, p.side), Square.findByName("F"
						+ from.getRank()));
			}
			if (from.column == 4 && to.column == 2) {
				castleRookFrom = Square.findByName("A" + from.getRank());
				castleRookMove = new PieceOnSquare(Piece.of(
						PieceType.ROOK, p.side), Square.findByName("D"
						+ from.getRank()));
			}
		}

		invalidate();
	}

	public void setGame(Game game)
	{
		this.game = game;
		// Playing as black flips the board; the user's rotation still applies on top.
		this.flipped = (game.getMyColor() == Side.BLACK);
		selectedPiece = null;
		legalMoves = null;
		pieces = game.getBoard();
		// Highlights from an earlier applyMove survive a game change; only when none is recorded
		// does this clear them and request a redraw.
		if (getLastMove() == null) {
			clearMoveHighlights();
		}
	}

	public void setPositionFromString(String positions)
	{
		// Replaces the drawn pieces without changing game; nothing is drawn while game is null,
		// and no redraw is requested here.
		pieces = Game.parsePieces(positions);
	}

	public void setInteractive(boolean value)
	{
		this.interactive = value;
	}

	public PieceOnSquare getLastMove() {
		return lastMove;
	}

	public void setPremoveEnabled(boolean premoveEnabled) {
		this.premoveEnabled = premoveEnabled;
	}

	public Square getLastFromSquare() {
		return lastFromSquare;
	}

	public void setInputLocked(boolean inputLocked) {
		this.inputLocked = inputLocked;
	}

	public Piece getMovingPiece() {
		return movingPiece;
	}

	public Square getCastleRookFrom() {
		return castleRookFrom;
	}

	public PieceOnSquare getCastleRookMove() {
		return castleRookMove;
	}

	public void toggleBoardRotation()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor ed = settings.edit();
		rotated = !rotated;
		ed.putBoolean("boardRotate", rotated);
		// commit writes synchronously, so the stored value matches the view before it redraws.
		ed.commit();
		invalidate();
	}

	public void clearPremove()
	{
		// Does not redraw; the arrow disappears at the next invalidate.
		premoveFrom = premoveTo = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (game == null) return;
		// Preferences are re-read on every draw, so settings changes apply at the next redraw
		// without notifying the view.
		showLegalMoves = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showLegalMoves", true);
		showLastMove = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showLastMove", true);
		showCoordinates = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showCoordinates", false);
		boardColor = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("boardColor", "DEFAULT");
		showClassicMoves = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showClassicMoves", true);
		BoardTheme.loadBoardColor(getContext());

		int widthPixels, heightPixels;
		Rect drawingRect = new Rect();
		this.getDrawingRect(drawingRect);
		widthPixels = drawingRect.right - drawingRect.left;
		heightPixels = drawingRect.bottom - drawingRect.top;
		// The board is a square on the shorter side, and integer division can leave up to 7 px
		// unused: 500 by 480 gives squareSize 60 and boardOffsetX (500 - 480) / 2 = 10, while a
		// 480 by 700 portrait view gives offset 0.
		int size = widthPixels;
		if (widthPixels > heightPixels) size = heightPixels;
		squareSize = widthPixels / 8;
		if (widthPixels > heightPixels) squareSize = heightPixels / 8;
		boardOffsetX = widthPixels - (squareSize * 8);
		boardOffsetX = Math.abs(boardOffsetX) / 2;
		pieceInset = (float) (squareSize * .07);
		boolean customBoardColors = false;
		boolean canHaveCustomColors = AppUtils.hasCustomBoardColors(getContext());

		Paint p = new Paint();
		p.setColor(getContext().getResources().getColor(
				ColorRes.lightSquare));
		Paint darkSquare = new Paint();
		darkSquare.setColor(getContext().getResources().getColor(
				ColorRes.darkSquare));
		// Named themes replace the default colors; any other name keeps them unless a Ferm or
		// custom setting overrides them.
		if (boardColor.equals("GRAY")) {
			darkSquare.setColor(getContext().getResources().getColor(
					ColorRes.grayDark));
			p.setColor(getContext().getResources().getColor(
					ColorRes.grayLight));
		}
		else if (boardColor.equals("BLUE")) {
			darkSquare.setColor(getContext().getResources()
					.getColor(
							ColorRes.blueDark));
			p.setColor(getContext().getResources().getColor(
					ColorRes.blueLight));
		}
		else if (boardColor.equals("ORANGE")) {
			darkSquare.setColor(getContext().getResources().getColor(
					ColorRes.orangeDark));
			p.setColor(getContext().getResources().getColor(
					ColorRes.orangeLight));
		}
		else if (boardColor.equals("GREEN")) {
			darkSquare.setColor(getContext().getResources().getColor(
					ColorRes.greenDark));
			p.setColor(getContext().getResources().getColor(
					ColorRes.greenLight));
		}

		if (boardColor.startsWith("Ferm")) {
			if(boardColor.endsWith("Blue")) {
				darkSquare.setColor(getContext().getResources().getColor(ColorRes.fermBlueDark));
				p.setColor(getContext().getResources().getColor(ColorRes.fermBlueLight));
			}
			// Order matters: a name ending in LBlue also ends in Blue, so this later check
			// overrides the blue colors.
			if(boardColor.endsWith("LBlue")) {
				darkSquare.setColor(getContext().getResources().getColor(ColorRes.fermLightBlueDark));
				p.setColor(getContext().getResources().getColor(ColorRes.fermLightBlueLight));
			}
			if(boardColor.endsWith("Brown")) {
				darkSquare.setColor(getContext().getResources().getColor(ColorRes.fermBrownDark));
				p.setColor(getContext().getResources().getColor(ColorRes.fermBrownLight));
			}
			if(boardColor.endsWith("Gray")) {
				darkSquare.setColor(getContext().getResources().getColor(ColorRes.fermGrayDark));
				p.setColor(getContext().getResources().getColor(ColorRes.fermGrayLight));
			}
		}

		// Custom colors override every theme and, through customBoardColors, also force plain
		// squares instead of a full-board bitmap.
		if (canHaveCustomColors) {
			darkSquare.setColor(AppUtils.getCustomDarkSquareColor(getContext()));
			p.setColor(AppUtils.getCustomLightSquareColor(getContext()));
			customBoardColors = true;
		}

		if (BoardTheme.isFullBoard(boardColor) && !customBoardColors) {
			drawNamedBitmap(canvas, boardColor, size);
		}
		else {
			// i is the screen column and j the screen row; an odd i + j is dark, so the top-left
			// square is light whatever the flip.
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					int x = i * squareSize;
					int y = j * squareSize;

					if (BoardTheme.isBoardTile(boardColor) && !AppUtils.hasCustomBoardColors(getContext())) {
						boolean isDark = ((i + j) & 1) == 1;
						drawSquareTexture(canvas, boardColor, isDark, x, y, squareSize);
					}
					else {
						Paint sq = p;
						int c = (i + j) & 1;
						if (c == 1) sq = darkSquare;
						canvas.drawRect(new Rect(boardOffsetX + x, y, boardOffsetX + x + squareSize, y + squareSize), sq);
					}
				}
			}
		}

		Paint gridPaint = new Paint();
		gridPaint.setColor(getContext().getResources().getColor(ColorRes.boardBorder));
		drawBoardGrid(canvas, gridPaint);
		
		drawLastMove(canvas);

		if (showClassicMoves) {
			drawMoveHints(canvas);
		}
		drawCoordinates(canvas);
		drawStaticPieces(canvas);
		if (showClassicMoves == false) {
			drawMoveHints(canvas);
		}
		drawArrow(canvas);
		drawCastlingRook(canvas);
		drawPremoveArrow(canvas, darkSquare);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (inputLocked) {
			listener.openAnalysis();
			// Returning false means the view does not consume the event.
			return false;
		}

		// In premove mode a drag from one square to another stores an arrow instead of selecting a
		// piece; returning true keeps the rest of the gesture coming to this view.
		if (premoveEnabled) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					premoveTo = null;
					premoveFrom = squareAt(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					premoveTo = squareAt(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					// squareAt returns the shared Square instances, so reference equality works;
					// lifting on the start square cancels the premove, and a tap without a move
					// leaves premoveTo null, which drawPremoveArrow skips.
					if (premoveTo == premoveFrom) {
						premoveFrom = premoveTo = null;
					}
					break;
			}
			invalidate();

			return true;
		}

		if (interactive == false) {
			return super.onTouchEvent(event);
		}

		// A recorded last move blocks selection until clearMoveHighlights runs.
		if (getLastFromSquare() != null) {
			return super.onTouchEvent(event);
		}

		if (this.game == null) {
			return super.onTouchEvent(event);
		}

		if (this.game.isMyTurn() == false) {
			return super.onTouchEvent(event);
		}

		final Square clicked = squareAt(event.getX(), event.getY());
		// With a piece selected, touching one of its targets sends the move; any other touch
		// selects again.
		if (selectedPiece != null && isLegalTarget(clicked) == true) {
			// valid click; the thread sends the piece selected now, whatever the UI thread selects next
			final PieceOnSquare moved = selectedPiece;
			// The listener runs off the UI thread, so any view change it makes must go back to the
			// UI thread; the selection stays until applyMove clears it.
			new Thread(new Runnable() {
				public void run() {
					try {
						listener.onMove(moved.getPiece(), moved.getSquare(), clicked);
					}
					catch (Exception e) {
						Logger.logError("ChessBoardView", "Error in onTouchEvent: " + moved, e);
					}
				}
			}).start();

			return super.onTouchEvent(event);
		}

		selectedPiece = null;
		if (clicked != null) {
			// get legal moves for clicked piece
			legalMoves = game.getLegMovesFor(clicked);
			if (legalMoves.size() > 0) {
				selectedPiece = game.getBoardPiece(clicked);
			}
		}

		invalidate();

		return super.onTouchEvent(event);
	}

}
